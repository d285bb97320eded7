/*
 * Renders each held contract as a list row with prices, holdings, side and profit, and connects
 * three row actions. Closing a position and setting stops each open another activity. The
 * one-click transfer first asks for confirmation, then sends an order on a worker thread and
 * passes the server reply back through the handler field, which shows it as a toast. setData must
 * be called before the adapter is attached, because getCount and getView read the list directly.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.FullStopActivity;
import com.privitia.expresstrade.activitys.PrincipalOrderActivity;
import com.privitia.expresstrade.api.url.TradeApi;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;
import com.privitia.expresstrade.model.MyAccountData;
import com.privitia.expresstrade.utils.YUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps no copy of the data; it reads the list passed to setData each time it is asked
 * for a count or a row.
 */
public class MyAccountAdapter extends BaseAdapter {
	/**
	 * Used for inflating rows, starting activities, building the dialog and showing toasts.
	 */
	protected Activity mActivity;
	protected List<MyAccountData.Contracts> list;

	public MyAccountAdapter(Activity context) {
		this.mActivity = context;
	}

	/**
	 * Stores the reference only, so the caller must call notifyDataSetChanged itself after
	 * replacing or changing the list.
	 */
	public void setData(List<MyAccountData.Contracts> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row views are inflated once and reused. The text and all three click listeners are set again
	 * on every bind, so a recycled view always acts on its current position rather than the one it
	 * was first built for.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Lookups happen only for new views; the holder saved as the tag spares later binds from
		// calling findViewById.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.item_my_account,
					null);
			holder.tvItemMyAccountTypeAndId = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_type_and_id);
			holder.tvItemMyAccountCurrentPrice = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_current_price);
			holder.tvItemMyAccountCostPrice = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_cost_price);
			holder.tvItemMyAccountStopLossPrice = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_stop_loss_price);
			holder.tvItemMyAccountStopProfitPrice = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_stop_profit_price);
			holder.tvItemMyAccountContractAmount = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_contract_amount);
			holder.tvItemMyAccountOrderAmount = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_order_amount);
			holder.tvItemMyAccountMyType = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_my_type);
			holder.tvItemMyAccountContractChange = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_contract_change);
			holder.tvItemMyAccountActionClosePosition = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_action_close_position);
			holder.tvItemMyAccountActionTakePosition = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_action_take_position);
			holder.tvItemMyAccountActionSetStop = (TextView) convertView
					.findViewById(R.id.tv_item_my_account_action_set_stop);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvItemMyAccountTypeAndId.setText(list.get(position).getName());
		holder.tvItemMyAccountCurrentPrice.setText("现价:"
				+ YUtils.amputatedString(list.get(position).getPrice(), 2));
		holder.tvItemMyAccountCostPrice.setText("成本价:"
				+ YUtils.amputatedString(list.get(position).getCost(), 2));
		holder.tvItemMyAccountStopLossPrice.setText("止损价:"
				+ YUtils.amputatedString(list.get(position).getLossPrice(), 2));
		holder.tvItemMyAccountStopProfitPrice.setText("止盈价:"
				+ YUtils.amputatedString(list.get(position).getProfitPrice(), 2));
		holder.tvItemMyAccountContractAmount.setText("合约持有数量:"
				+ list.get(position).getHolding());
		holder.tvItemMyAccountOrderAmount.setText("委托挂单数量:"
				+ list.get(position).getEntrust());
		// Any value of getIsSell other than the exact string "false" takes the second label, and a
		// null value would throw here.
		if (list.get(position).getIsSell().equals("false")) {
			holder.tvItemMyAccountMyType.setText("货主(买入)");
		} else {
			holder.tvItemMyAccountMyType.setText("车主(卖出)");
		}

		// Rounded half-up to two places, so 12.345 shows as 12.35 and -1.005 as -1.01.
		BigDecimal profitAmount = new BigDecimal(list.get(position).getProfitAmount());
		profitAmount = profitAmount.setScale(2, BigDecimal.ROUND_HALF_UP);

		BigDecimal profitScale = new BigDecimal(list.get(position).getProfitScale());
		profitScale = profitScale.setScale(2, BigDecimal.ROUND_HALF_UP);

		// The sign is tested after rounding, so a scale of -0.004 becomes 0.00 and is drawn in the
		// red of the else branch, not in green.
		if ((Double.parseDouble(profitScale.toString())) < 0) {
			holder.tvItemMyAccountContractChange.setTextColor(Color.rgb(0, 111,
					55));
		} else {
			holder.tvItemMyAccountContractChange.setTextColor(Color.rgb(239,
					69, 62));
		}

		// For example, an amount of 12.35 and a scale of 3.10 produce "12.35元(3.10%)".
		holder.tvItemMyAccountContractChange.setText(profitAmount.toString() + "元("
				+ profitScale.toString() + "%)");
		// Opens PrincipalOrderActivity with the contract id and name as string extras named "id"
		// and "name".
		holder.tvItemMyAccountActionClosePosition
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("id", list.get(position).getId());
						bundle.putString("name", list.get(position).getName());
						Intent intent = new Intent();
						intent.setClass(mActivity,
								PrincipalOrderActivity.class);
						intent.putExtras(bundle);
						mActivity.startActivity(intent);
					}
				});
		// The transfer does not start at once; it opens the confirmation dialog for this row's
		// contract.
		holder.tvItemMyAccountActionTakePosition
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyAccountData.Contracts contracts = list.get(position);
						dialog(contracts);
					}
				});
		// Opens FullStopActivity for this contract. The toast includes the row position.
		holder.tvItemMyAccountActionSetStop
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(mActivity, "设置止盈止损" + position, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(mActivity, FullStopActivity.class);
						intent.putExtra("contractId", list.get(position).getId());
						intent.putExtra("type", "false".equals(list.get(position).getIsSell()));
						// The contract's price step is passed under the key "multiple".
						intent.putExtra("multiple", list.get(position).getPriceStep());
						mActivity.startActivity(intent);
					}
				});
		return convertView;
	}

	// 提示框，确定转手
	protected void dialog(final MyAccountData.Contracts contracts) {
		// Only the positive button sends anything. The network call runs on a new Thread, so the
		// UI thread never waits on it. A null reply is dropped without any message to the user.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("是否进行一键转手操作？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread() {
							@Override
							public void run() {
								super.run();
								Map<String, String> map = packageParameter(contracts);
								TradeApi tradeApi = new TradeApiImpl(mActivity);
								String serviceReturnData = tradeApi.sendOrder(
										map, mActivity);
								// The reply goes to the handler as message 1, so the toast is
								// shown from the handler's thread rather than from this worker.
								if (serviceReturnData != null) {
									Log.e("ssss", serviceReturnData);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = serviceReturnData;
									handler.sendMessage(msg);
								}
							}
						}.start();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 组装参数
	 */
	private Map<String, String> packageParameter(MyAccountData.Contracts contracts) {
		// type is "2" when getIsSell is "true" and "3" otherwise; MyDelegateAdapter labels these
		// values as sell transfer and buy transfer. price is sent as an empty string and quantity
		// is the whole current holding.
		Map<String, String> map = new HashMap<String, String>();
		map.put("contract", contracts.getId());
		if (contracts.getIsSell().equals("true")) {
			map.put("type", "2");
		} else {
			map.put("type", "3");
		}
		map.put("price", "");
		map.put("quantity", contracts.getHolding());
		Log.e("ssss", map.get("contract") + ":" + map.get("type") + ":"
				+ map.get("price") + ":" + map.get("quantity"));
		return map;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter, and
	 * that is where the messages sent from the worker thread are handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1 is handled. Code 0 shows a success toast. Any other code shows the
			// server's "message" field. A reply that fails to parse, or lacks "code" or "message",
			// only prints a stack trace.
			switch (msg.what) {
			// 一键转手
			case 1:
				String returnData = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(returnData);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						Toast.makeText(mActivity, "转手成功", Toast.LENGTH_SHORT).show();
						break;
					} else {
						String message = jsonObject.getString("message");
						Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Holds the views found in one inflated row so they can be reused on later binds.
	 */
	static class ViewHolder {
		TextView tvItemMyAccountTypeAndId;
		TextView tvItemMyAccountCurrentPrice;
		TextView tvItemMyAccountCostPrice;
		TextView tvItemMyAccountStopLossPrice;
		TextView tvItemMyAccountStopProfitPrice;
		TextView tvItemMyAccountContractAmount;
		TextView tvItemMyAccountOrderAmount;
		TextView tvItemMyAccountMyType;
		TextView tvItemMyAccountContractChange;
		TextView tvItemMyAccountActionClosePosition;
		TextView tvItemMyAccountActionTakePosition;
		TextView tvItemMyAccountActionSetStop;
	}
}
