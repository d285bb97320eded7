/*
 * Shows the top-up screen. A tappable row opens a dropdown list of bank cards; choosing one copies
 * its name and icon into the row. The confirm button opens a PaymentPopupWindow at the bottom of
 * the screen. The dropdown and its list are built lazily on the first tap and then reused. The
 * payment popup gets the local handler, which acts on no message.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.adapters.SpinnerAdapter;
import com.privitia.expresstrade.utils.BackList;
import com.privitia.expresstrade.view.pupopwindow.PaymentPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardPaymentActivity extends MobClickAgentActivity {


	protected ImageButton imgbtnToolbarLeft;
	protected TextView tvToolbarTitle;
	protected LinearLayout llActivityBankCardPupWindow;
	protected ImageView imgActivityBankCardBackIcon;
	protected TextView tvActivityBankCardBackName;
	protected Button btnActivityBackCardWithdraw;

	/**
	 * Stays null until the first tap on the card row. That null check is what decides whether
	 * initListView and the popup setup run.
	 */
	protected PopupWindow popupWindow;
	protected ListView lv;
	protected SpinnerAdapter spinnerAdapter;
	protected PaymentPopupWindow menuWindow;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_bank_card_payment);
	}

	@Override
	protected void findViews() {
		imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
		tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
		llActivityBankCardPupWindow = (LinearLayout) findViewById(R.id.ll_activity_back_card_pupwindow);
		imgActivityBankCardBackIcon = (ImageView) findViewById(R.id.img_activity_back_card_back_icon);
		tvActivityBankCardBackName = (TextView) findViewById(R.id.tv_activity_back_card_back_name);
		btnActivityBackCardWithdraw = (Button) findViewById(R.id.btn_activity_back_card_withdraw);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		imgbtnToolbarLeft.setVisibility(View.VISIBLE);
		tvToolbarTitle.setText("运价宝充值");
	}

	@Override
	protected void setListener() {
		llActivityBankCardPupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the dropdown. The first tap builds it as wide as the row and 570 px
				// tall, later taps close it while it is showing, and reopen it when it is not.
				// Since popupWindow is only null once, initListView runs a single time for each
				// activity instance.
				if (popupWindow == null) {
					initListView();
					popupWindow = new PopupWindow(BankCardPaymentActivity.this);
					popupWindow.setContentView(lv);
					popupWindow.setWidth(llActivityBankCardPupWindow.getWidth());
					popupWindow.setHeight(570);
					popupWindow.showAsDropDown(llActivityBankCardPupWindow, 0, 0);
					// Focusable is set after the window is shown, and update() then applies it to
					// the window already on screen.
					popupWindow.setFocusable(true);
					popupWindow.update();
				} else if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else if (popupWindow != null && !popupWindow.isShowing()) {
					popupWindow.showAsDropDown(llActivityBankCardPupWindow);
				}

			}
		});
		btnActivityBackCardWithdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A fresh popup is built on every tap, with the title 充值 and the handler below,
				// which does nothing with the messages it receives.
				menuWindow = new PaymentPopupWindow(BankCardPaymentActivity.this,handler,"充值","");
				// Anchored to the activity's root view by its id, so it sits at the bottom centre
				// of the whole screen.
				menuWindow.showAtLocation((View) BankCardPaymentActivity.this.findViewById(R.id.activity_bank_card_payment),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	@Override
	protected void fetchData() {

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				default:
					break;
			}
		};
	};
	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// Ten sample entries whose names end in 0590 to 0599, and all use the icon key "nongye".
		final List<Map<String, String>> list = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			Map<String, String> map = new HashMap<>();
			map.put("name", "农业银行储蓄卡(059" + i + ")");
			map.put("icon", "nongye");
			list.add(map);
		}
		lv = new ListView(this);
		lv.setFocusable(true);

		// The adapter receives its data only when it is first created, and is then attached to the
		// new ListView.
		if (spinnerAdapter == null) {
			spinnerAdapter = new SpinnerAdapter(this);
			spinnerAdapter.setData(list);
			lv.setAdapter(spinnerAdapter);
		} else {
			spinnerAdapter.notifyDataSetChanged();
		}
		lv.setDividerHeight(2);
		lv.setVerticalScrollBarEnabled(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// BackList maps icon keys to drawable resource ids. Example: position 3 sets the
				// name "农业银行储蓄卡(0593)" and the background resource mapped to "nongye".
				Map<String, Integer> map = BackList.getBackList();
				tvActivityBankCardBackName.setText(list.get(position).get("name"));
				imgActivityBankCardBackIcon.setBackgroundResource(map.get(list.get(position).get("icon")));
				// Closing the window here means the next tap on the row goes to the reopen branch.
				popupWindow.dismiss();
			}
		});
	}
	public void goBack(View view) {
		onBackPressed();
	}
}
