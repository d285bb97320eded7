/*
 * Lists promotion records as rows of a short date and time plus an account name, read from string
 * maps keyed "time" and "account". setData must be called before the list is displayed.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitia.expresstrade.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class SellerPromotionAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Activity activity;

	public SellerPromotionAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the reference only; the caller must notify the list view of changes.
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
		// Returns the position itself, not the row's map, so callers that need the data must read
		// it from their own list.
		return position;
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
			convertView = View.inflate(activity, R.layout.item_seller_promotion,
					null);
			viewHolder.tvItemSellerPromotionTime = (TextView) convertView
					.findViewById(R.id.item_seller_promotion_time);
			viewHolder.tvItemSellerPromotionUser = (TextView) convertView
					.findViewById(R.id.item_seller_promotion_user);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		// "time" must be decimal epoch milliseconds. It is formatted in the device's default time
		// zone, so 0 would show as "01-01 00:00" in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String time = list.get(position).get("time");
		viewHolder.tvItemSellerPromotionTime
				.setText(sdf.format(Long.parseLong(time)));
		viewHolder.tvItemSellerPromotionUser.setText(list.get(position).get(
				"account"));
		return convertView;
	}

	private static class ViewHolder {
		public TextView tvItemSellerPromotionTime;
		public TextView tvItemSellerPromotionUser;
	}

}
