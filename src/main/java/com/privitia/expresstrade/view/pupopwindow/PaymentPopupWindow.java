/*
 * Collects a six-digit payment password from an on-screen keypad in a full-screen popup. The
 * constructor first hides the soft keyboard, fills in the action title and amount, and wires every
 * key to onClick. Each digit key appends to the shared password buffer, and delete trims it.
 * onPasswordChanged then redraws six masked slots. When the sixth digit lands, the popup dismisses
 * itself and sends the password to the caller's Handler with what 100.
 */
package com.privitia.expresstrade.view.pupopwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.utils.TextIsNullUtils;

public class PaymentPopupWindow extends PopupWindow implements View.OnClickListener {
	private View mMenuView;
	private Activity context;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btnDot;
	private ImageButton btnDelete;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;
	private TextView tv_6;
	private Handler handler;
	/**
	 * Holds the digits typed so far. Its length drives how many of the six slots show "*".
	 */
	private StringBuilder password = new StringBuilder();
	private TextView tvActionName;
	private TextView tvActionMoney;
	private ImageView dialogDismiss;
	public PaymentPopupWindow(Activity context , Handler handler, String actionName, String actionMoney) {
		super(context);
		// peekDecorView is null when the activity has no window view yet. In that case there is no
		// token, so nothing is hidden.
		View view = context.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		this.context = context;
		this.handler = handler;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pupopwindow_payment_password, null);
		btn0 = (Button) mMenuView.findViewById(R.id.btn_0);
		btn1 = (Button) mMenuView.findViewById(R.id.btn_1);
		btn2 = (Button) mMenuView.findViewById(R.id.btn_2);
		btn3 = (Button) mMenuView.findViewById(R.id.btn_3);
		btn4 = (Button) mMenuView.findViewById(R.id.btn_4);
		btn5 = (Button) mMenuView.findViewById(R.id.btn_5);
		btn6 = (Button) mMenuView.findViewById(R.id.btn_6);
		btn7 = (Button) mMenuView.findViewById(R.id.btn_7);
		btn8 = (Button) mMenuView.findViewById(R.id.btn_8);
		btn9 = (Button) mMenuView.findViewById(R.id.btn_9);
		btnDot = (Button) mMenuView.findViewById(R.id.btn_t);
		btnDelete = (ImageButton) mMenuView.findViewById(R.id.btn_d);
		dialogDismiss = (ImageView) mMenuView.findViewById(R.id.dialog_dismiss);

		tv_1 = (TextView) mMenuView.findViewById(R.id.tv_1);
		tv_2 = (TextView) mMenuView.findViewById(R.id.tv_2);
		tv_3 = (TextView) mMenuView.findViewById(R.id.tv_3);
		tv_4 = (TextView) mMenuView.findViewById(R.id.tv_4);
		tv_5 = (TextView) mMenuView.findViewById(R.id.tv_5);
		tv_6 = (TextView) mMenuView.findViewById(R.id.tv_6);
		tvActionName = (TextView) mMenuView.findViewById(R.id.action_name);
		tvActionMoney = (TextView) mMenuView.findViewById(R.id.action_money);

		// The name and the amount are each set only when textISNull returns true. The amount gets
		// a "￥" prefix.
		if(TextIsNullUtils.textISNull(actionName)){
			tvActionName.setText(actionName);
		}
		if(TextIsNullUtils.textISNull(actionMoney)) {
			tvActionMoney.setText("￥" + actionMoney);
		}

		// For this exact title the amount is blanked and the close icon hidden, so the close icon
		// can't dismiss the popup.
		if(actionName.equals("请输入支付密码")) {
			tvActionMoney.setText("");
			dialogDismiss.setVisibility(View.GONE);
		} else {
			dialogDismiss.setVisibility(View.VISIBLE);
		}
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Called after the size and focus are set, so that a popup already showing picks up the
		// changes.
		this.update();
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 设置弹出窗体的背景为半透明
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		 setListener();
	}
	private void setListener() {

		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btnDot.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		dialogDismiss.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// The digit keys all follow one pattern: append a digit, then redraw the slots.
		switch (v.getId()) {
			case R.id.dialog_dismiss:
				dismiss();
				break;
			case R.id.btn_1:
				password.append("1");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_2:
				password.append("2");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_3:
				password.append("3");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_4:
				password.append("4");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_5:
				password.append("5");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_6:
				password.append("6");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_7:
				password.append("7");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_8:
				password.append("8");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_9:
				password.append("9");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_t:
				//暂时空着
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_0:
				password.append("0");
				onPasswordChanged();
				Log.e("ssss", String.valueOf(password.length()));
				break;
			case R.id.btn_d://清除密码
				try {
					// With two or more digits, only the last is removed, for example "123" becomes
					// "12". With one digit or none, the buffer is emptied.
					if (password.length() > 1) {
						password.delete(password.length() - 1, password.length());
						onPasswordChanged();
					} else {
						password.delete(0, password.length());
						onPasswordChanged();
					}
				} catch (NullPointerException e){
					onPasswordChanged();
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Each branch fills the first n slots with "*" and blanks the rest, where n is the password
	 * length. A length above six matches no branch and changes nothing.
	 */
	private void onPasswordChanged(){
		if(password.length() == 0){
			tv_1.setText("");
			tv_2.setText("");
			tv_3.setText("");
			tv_4.setText("");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss","");
		}else if(password.length() == 1) {
			tv_1.setText("*");
			tv_2.setText("");
			tv_3.setText("");
			tv_4.setText("");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss","*");
		}else if(password.length() == 2){
			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("");
			tv_4.setText("");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss","* * ");
		}else if(password.length() == 3){
			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("*");
			tv_4.setText("");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss","* * * ");
		}else if(password.length() == 4){
			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("*");
			tv_4.setText("*");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss","* * * * ");
		}else if(password.length() == 5){
			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("*");
			tv_4.setText("*");
			tv_5.setText("*");
			tv_6.setText("");
			Log.e("ssss","* * * * * ");
		}else if(password.length() == 6){
			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("*");
			tv_4.setText("*");
			tv_5.setText("*");
			tv_6.setText("*");
			Log.e("ssss","* * * * * *");
			Message msg = new Message();
			msg.obj = password.toString();
			msg.what = 100;
			// The popup closes before sending, so the Handler gets the password after the keypad
			// is gone.
			dismiss();
			handler.sendMessage(msg);
		}
	}
}
