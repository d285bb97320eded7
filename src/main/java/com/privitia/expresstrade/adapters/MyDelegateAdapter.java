/*
 * Shows the user's pending orders from a list of string maps, one row each, and lets a row be
 * revoked. Tapping a row's fifth field sends a revoke request with that order's id on a new
 * thread. A non-null reply goes to the handler that setData supplied, so the adapter only sends
 * the request and leaves the result to the screen that owns the handler. setData must run before
 * the list is displayed.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.api.url.TradeApi;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的委托
 * 
 **/
public class MyDelegateAdapter extends BaseAdapter {
	/**
	 * Receives revoke results, with what set to 100 and obj set to the server reply.
	 */
	protected Handler handler;
	/**
	 * Used for inflating rows and for constructing TradeApiImpl.
	 */
	protected Activity mActivity;
	/**
	 * Each map must contain the keys id, name, code, newlyPrice, price, quantity and type.
	 */
	protected List<Map<String, String>> list;

	public MyDelegateAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Both values are stored by reference. The handler must be set before any revoke tap, since
	 * the worker thread posts to it.
	 */
	public void setData(List<Map<String, String>> list, Handler handler) {
		this.list = list;
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.item_search, null);
			viewHolder.itemSearchName = (TextView) convertView
					.findViewById(R.id.item_search_name);
			viewHolder.itemSearchTwo = (TextView) convertView
					.findViewById(R.id.item_search_two);
			viewHolder.itemSearchThree = (TextView) convertView
					.findViewById(R.id.item_search_three);
			viewHolder.itemSearchFour = (TextView) convertView
					.findViewById(R.id.item_search_four);
			viewHolder.itemSearchFive = (TextView) convertView
					.findViewById(R.id.item_search_five);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The row shows name and code together in its first field, the latest price, the order
		// price, then a side label with the quantity.
		String id = list.get(position).get("id");
		String name = list.get(position).get("name");
		String code = list.get(position).get("code");
		String newlyPrice = list.get(position).get("newlyPrice");
		String price = list.get(position).get("price");
		String quantity = list.get(position).get("quantity");
		String type = list.get(position).get("type");
		viewHolder.itemSearchName.setText(name + "\n" + code);
		viewHolder.itemSearchTwo.setText(newlyPrice);
		viewHolder.itemSearchThree.setText(price);
		// type must not be null. Values 0 to 3 map to buy-open, sell-open, sell transfer and buy
		// transfer. Any other value leaves the fourth field with whatever text a recycled view
		// last held.
		if (type.equals("0")) {
			viewHolder.itemSearchFour.setText("新开买入\n(数量" + quantity + ")");
		} else if (type.equals("1")) {
			viewHolder.itemSearchFour.setText("新开卖出\n(数量" + quantity + ")");
		} else if (type.equals("2")) {
			viewHolder.itemSearchFour.setText("卖出转手\n(数量" + quantity + ")");
		} else if (type.equals("3")) {
			viewHolder.itemSearchFour.setText("买入转手\n(数量" + quantity + ")");
		}
		// A new map is built on every bind and captured by this row's listener, so a tap always
		// revokes the order whose id the row shows now.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("entrust", id);
		viewHolder.itemSearchFive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						TradeApi tradeApi = new TradeApiImpl(mActivity);
						String data = tradeApi.sendRevokesTheDelegation(map,
								mActivity);
						Message msg = new Message();
						// The reply goes to the handler as message 100, which shows the result and
						// reloads the list from the server.
						if (data != null) {
							msg.obj = data;
							msg.what = 100;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView itemSearchName;
		TextView itemSearchTwo;
		TextView itemSearchThree;
		TextView itemSearchFour;
		TextView itemSearchFive;
	}

}
