/*
 * Lists recent trades of a contract, showing each trade's age, integer price, quantity, position
 * difference and trade-type label. setData supplies the trades together with a reference time in
 * milliseconds. getView uses that time to measure each trade's age, so ages stay consistent even
 * when the phone clock differs from that time.
 */
package com.privitia.expresstrade.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.model.ContractDetailsBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实时成交
 */
public class RealTimeTradeAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, so getCount returns 0 before setData is called.
	 */
	List<ContractDetailsBean.Turnovers> dataSet = new ArrayList<ContractDetailsBean.Turnovers>();
	/**
	 * Maps a trade's type code to its label; it is filled in setData, so before that every lookup
	 * returns null.
	 */
	Map<String, String> map = new HashMap<String, String>();
	String currentTime;

	/**
	 * currentTime must be a millisecond timestamp string; getView parses it for every row. The
	 * type labels are re-put on each call, which leaves the map unchanged.
	 */
	public void setData(List<ContractDetailsBean.Turnovers> list,
			String currentTime) {
		map.put("0", "多开");
		map.put("1", "空开");
		map.put("2", "空平");
		map.put("3", "多平");
		this.currentTime = currentTime;
		dataSet = list;
	}

	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null root, so root layout parameters from the item XML are not
			// applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_real_time_trade, null);
			holder.tvRealTimeTrade = (TextView) convertView
					.findViewById(R.id.tv_real_time_trade_time);
			holder.tvRealTimeTradePrice = (TextView) convertView
					.findViewById(R.id.tv_real_time_trade_price);
			holder.tvRealTimeTradeCurrentAmount = (TextView) convertView
					.findViewById(R.id.tv_real_time_trade_current_amount);
			holder.tvRealTimeTradeWarehouseDifference = (TextView) convertView
					.findViewById(R.id.tv_real_time_trade_warehouse_difference);
			holder.tvRealTimeTradeKind = (TextView) convertView
					.findViewById(R.id.tv_real_time_trade_kind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the part before the first dot is shown, so "1234.56" shows as "1234" and "1234" is
		// unchanged.
		holder.tvRealTimeTradePrice.setText(dataSet.get(position).getPrice()
				.split("\\.")[0]);
		holder.tvRealTimeTradeCurrentAmount.setText(dataSet.get(position)
				.getQuantity());
		holder.tvRealTimeTradeWarehouseDifference.setText(dataSet
				.get(position).getDisparity());

		// phoneTime and now are two separate clock reads, taken a moment apart, so diff works out
		// to about the given time minus the trade time.
		Date date1 = new Date();
		long phoneTime = date1.getTime();
		// clockOffset is the phone clock minus the given time. Subtracting it measures a trade's
		// age against that time instead of the phone clock. Example: phone 1,000,000, given
		// 990,000 and trade 980,000 give diff 1,000,000 - 980,000 - 10,000 = 10,000 ms, shown as
		// "10秒前".
		long clockOffset = phoneTime - Long.parseLong(currentTime);
		Date date = new Date();
		long now = date.getTime();
		long time = Long.parseLong(dataSet.get(position).getTime());

		// The age is split into whole days, hours, minutes and seconds. For example, 3,725,000 ms
		// gives 0 days, 1 hour, 2 minutes and 5 seconds, and the row shows "1小时前".
		long diff = now - time - clockOffset;
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = (diff - days * (1000 * 60 * 60 * 24))
				/ (1000 * 60 * 60);

		long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
				* (1000 * 60 * 60))
				/ (1000 * 60);
		long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours
				* (1000 * 60 * 60) - minutes * (1000 * 60))
				/ 1000;
		// Only the largest nonzero unit is shown. A trade stamped later than the given time gives
		// a negative diff, and that falls through to the seconds branch, for example "-5秒前".
		if (days > 0) {
			holder.tvRealTimeTrade.setText("" + days + "天前");
		} else if (hours > 0) {
			holder.tvRealTimeTrade.setText("" + hours + "小时前");
		} else if (minutes > 0) {
			holder.tvRealTimeTrade.setText("" + minutes + "分前");
		} else {
			holder.tvRealTimeTrade.setText("" + seconds + "秒前");
		}
		// A type outside "0" to "3" gets null from the map.
		holder.tvRealTimeTradeKind.setText(map.get(dataSet.get(position)
				.getType()));
		return convertView;
	}

	static class ViewHolder {
		TextView tvRealTimeTradeKind;
		TextView tvRealTimeTrade;
		TextView tvRealTimeTradePrice;
		TextView tvRealTimeTradeCurrentAmount;
		TextView tvRealTimeTradeWarehouseDifference;
	}
}
