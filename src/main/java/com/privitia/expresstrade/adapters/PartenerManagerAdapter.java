/*
 * Lists partner records as rows with a formatted time and an amount in yuan. Each map must hold
 * "time" as epoch milliseconds in decimal and "money" as text that YUtils.amputatedString can
 * handle. setData must be called before the list is displayed.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.utils.YUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PartenerManagerAdapter extends BaseAdapter {
	protected Activity activity;
	protected List<Map<String, String>> list;

	public PartenerManagerAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the reference only; the caller refreshes the view.
	 */
	public void setData(List<Map<String, String>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_partener_manager,
					null);
			viewHolder.tvItemPartenerManagerTime = (TextView) convertView
					.findViewById(R.id.tv_item_partener_manager_time);
			viewHolder.tvItemPartenerManagerMoney = (TextView) convertView
					.findViewById(R.id.tv_item_partener_manager_money);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		String time = list.get(position).get("time");
		// Long.parseLong throws if "time" is missing or not an integer string. The formatter uses
		// the device's default time zone.
		Date date = new Date(Long.parseLong(time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
		viewHolder.tvItemPartenerManagerTime.setText(sdf.format(date));
		String money = list.get(position).get("money");
		// The amount is passed with a precision of 2 and gets the yuan suffix, so an input of
		// "15.678" goes in as 15.678 with 2 and is shown with "元" appended.
		viewHolder.tvItemPartenerManagerMoney.setText(YUtils.amputatedString(
				money, 2)
				+ "元");
		return convertView;
	}

	private static class ViewHolder {
		TextView tvItemPartenerManagerTime;
		TextView tvItemPartenerManagerMoney;
	}

}
