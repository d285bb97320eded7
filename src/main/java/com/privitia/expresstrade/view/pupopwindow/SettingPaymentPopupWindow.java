/*
 * Shows a full-screen six-digit PIN pad over an Activity and hands the entered digits to a
 * Handler. The constructor hides the soft keyboard, inflates the layout, wires every key to
 * onClick and sets the window options. It does not show the popup, so the caller still has to
 * display it. Each key press edits the shared password buffer and then calls onPasswordChanged.
 * That method redraws six mask slots and, on the sixth digit, posts the digits and dismisses the
 * window.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privitia.expresstrade.R;

public class SettingPaymentPopupWindow extends PopupWindow implements
		OnClickListener {

	/**
	 * Digits typed so far. onClick appends to it or trims it, and onPasswordChanged reads only its
	 * length, so it alone decides what the mask slots show.
	 */
	private StringBuilder password = new StringBuilder();

	private Activity context;

	/**
	 * Receives the finished entry as a message whose what is 100.
	 */
	private Handler handler;

	private View mMenuView;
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
	private ImageView dialogDismiss;

	private TextView tvActionName;
	/**
	 * Six mask slots, filled from the left with one asterisk per entered digit.
	 */
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;
	private TextView tv_6;

	@SuppressWarnings("deprecation")
	public SettingPaymentPopupWindow(Activity context, Handler handler,
			String message) {
		super(context);

		// 隐藏输入用的软键盘
		View view = context.getWindow().peekDecorView();
		// peekDecorView returns null when the window has no decor view yet; in that case there is
		// no window token to hide the keyboard from.
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		this.context = context;
		this.handler = handler;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.pupopwindow_payment_password, null);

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

		// The caller's message becomes the text of the action_name view.
		tvActionName.setText(message);

		// 设置View
		setContentView(mMenuView);
		// 设置弹出窗口的宽
		setWidth(LayoutParams.FILL_PARENT);

		// 设置弹出窗口的高
		setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗口可点击
		setFocusable(true);
		// 刷新状态
		this.update();
		// 设置动画效果
		setAnimationStyle(R.style.PopupAnimation);
		// 设置背景颜色为半透明
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		// Listeners are attached only after every view lookup above, because setListener
		// dereferences each of those fields.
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
		// Dispatch is by view id, and ids not listed here do nothing. Every branch except dismiss
		// ends in onPasswordChanged, so the mask always matches the buffer.
		switch (v.getId()) {
		case R.id.dialog_dismiss:
			dismiss();
			break;
		case R.id.btn_1:
			password.append("1");
			onPasswordChanged();
			break;
		case R.id.btn_2:
			password.append("2");
			onPasswordChanged();
			break;
		case R.id.btn_3:
			password.append("3");
			onPasswordChanged();
			break;
		case R.id.btn_4:
			password.append("4");
			onPasswordChanged();
			break;
		case R.id.btn_5:
			password.append("5");
			onPasswordChanged();
			break;
		case R.id.btn_6:
			password.append("6");
			onPasswordChanged();
			break;
		case R.id.btn_7:
			password.append("7");
			onPasswordChanged();
			break;
		case R.id.btn_8:
			password.append("8");
			onPasswordChanged();
			break;
		case R.id.btn_9:
			password.append("9");
			onPasswordChanged();
			break;
		// The btn_t key adds nothing to the buffer and only redraws the mask.
		case R.id.btn_t:
			onPasswordChanged();
			break;
		case R.id.btn_0:
			password.append("0");
			onPasswordChanged();
			break;

		case R.id.btn_d:
			try {
				// Both branches remove at most one character. For length 1 the clear empties the
				// buffer, and for length 0 delete(0, 0) changes nothing, so deleting on an empty
				// entry leaves it empty.
				if (password.length() > 1) {
					password.delete(password.length() - 1, password.length());
					onPasswordChanged();
				} else {
					password.delete(0, password.length());
					onPasswordChanged();
				}
			} catch (NullPointerException e) {
				Log.e("ssss", e.toString());
				onPasswordChanged();
			}
			break;
		}

	}

	/**
	 * Maps the buffer length to the mask: length n puts an asterisk in tv_1 through tv_n and
	 * blanks the rest. For example, length 3 shows three asterisks and three blanks. A length
	 * above six matches no branch and leaves the slots as they were.
	 */
	private void onPasswordChanged() {

		if (password.length() == 0) {
			tv_1.setText("");
			tv_2.setText("");
			tv_3.setText("");
			tv_4.setText("");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss", "");
		} else if (password.length() == 1) {
			tv_1.setText("*");
			tv_2.setText("");
			tv_3.setText("");
			tv_4.setText("");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss", "* ");
		} else if (password.length() == 2) {
			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("");
			tv_4.setText("");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss", "* * ");
		} else if (password.length() == 3) {
			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("*");
			tv_4.setText("");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss", "* * * ");
		} else if (password.length() == 4) {
			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("*");
			tv_4.setText("*");
			tv_5.setText("");
			tv_6.setText("");
			Log.e("ssss", "* * * * ");
		} else if (password.length() == 5) {
			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("*");
			tv_4.setText("*");
			tv_5.setText("*");
			tv_6.setText("");
			Log.e("ssss", "* * * * * ");
		} else if (password.length() == 6) {

			tv_1.setText("*");
			tv_2.setText("*");
			tv_3.setText("*");
			tv_4.setText("*");
			tv_5.setText("*");
			tv_6.setText("*");
			Log.e("ssss", "* * * * * *");
			// Six digits complete the entry. The handler gets what 100 with the digit string as
			// obj, and then the popup closes. sendMessage only queues the message, so the receiver
			// handles it later on the handler's thread.
			Message msg = new Message();
			msg.what = 100;
			msg.obj = password.toString();
			handler.sendMessage(msg);
			dismiss();
		}
	}
}
