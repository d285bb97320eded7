/*
 * Drives account registration. Tapping the code link asks InSginCore to request a verification
 * code for the phone field, and the reply returns to handler. Handler keeps the reply only when
 * its code is 0, then runs a 60 second countdown thread that posts the seconds left back to
 * handler. Once a reply is kept, the register button passes the code, password, phone and that
 * reply to InSginCore. inSginStatus turns the result into stored login preferences and a jump to
 * MainActivity, while the agreement link fetches its text on a worker thread and opens
 * ProtocolActivity with it.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.core.activitycore.InSginCore;
import com.privitia.expresstrade.model.SendSginUpCodeBean;
import com.privitia.expresstrade.model.UserSginUpBean;
import com.privitia.expresstrade.utils.ActivityCollector;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.YUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InSginActivity extends MobClickAgentActivity implements View.OnClickListener {
	protected Button btnInSgin;
	protected EditText etInSginPhone;
	protected EditText etInSginPassword;
	protected EditText etInSginCodes;
	protected TextView tvInSginGetCodes;
	protected TextView tvInSginXieyi;

	protected TextView tvToolbarTitle;
	protected ImageButton imgbtnToolbarLeft;

	protected InSginCore inSginCore;
	/**
	 * Holds the last code response that reported a sent code. The register button does nothing
	 * while this is null, and the same object is passed on to the register call.
	 */
	protected SendSginUpCodeBean sendSginUpCodeBean;

	@Override protected void setLayout() {
		setContentView(R.layout.activity_in_sgin);
	}

	@Override protected void findViews() {
		btnInSgin = (Button) findViewById(R.id.btn_in_sgin);
		etInSginPhone = (EditText) findViewById(R.id.et_in_sgin_phone);
		etInSginPassword = (EditText) findViewById(R.id.et_in_sgin_password);
		etInSginCodes = (EditText) findViewById(R.id.et_in_sgin_codes);
		tvInSginGetCodes = (TextView) findViewById(R.id.tv_in_sgin_get_codes);
		tvInSginXieyi = (TextView) findViewById(R.id.tv_in_sgin_xieyi);
		tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
		imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
	}

	@Override protected void setupViews(Bundle bundle) {
		tvToolbarTitle.setText("注册");
		imgbtnToolbarLeft.setVisibility(View.VISIBLE);
	}

	@Override protected void setListener() {
		btnInSgin.setOnClickListener(this);
		tvInSginGetCodes.setOnClickListener(this);
		tvInSginXieyi.setOnClickListener(this);
	}

	@Override protected void fetchData() {
		// The core comes from a static factory given this activity; onClick calls it without a
		// null check, so fetchData must have run before any click arrives.
		inSginCore = InSginCore.getInSginCore(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_in_sgin_get_codes:
				// The reply comes back to handler as message 2.
				inSginCore.getMessage(etInSginPhone, handler);
				break;
			case R.id.tv_in_sgin_xieyi:
				getProtocol();
				break;
			case R.id.btn_in_sgin:
				// Only a code response with code 0 enables registering.
				if (sendSginUpCodeBean != null) {
					// The reply comes back to handler as message 3.
					inSginCore.userInSgin(etInSginCodes, etInSginPassword, etInSginPhone, sendSginUpCodeBean, handler);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Parses the sign-up reply posted as message 3. Gson returns null for null or empty text,
	 * which goes to tipsMessage; a non-zero code shows the server message and logs the code.
	 */
	private void inSginStatus(String userSginUpData) {
		Gson gson = new Gson();
		UserSginUpBean userSginUpBean = gson.fromJson(userSginUpData, UserSginUpBean.class);

		if (userSginUpBean != null) {
			if (userSginUpBean.getCode() == 0) {
				// On code 0 the token, the login flag "1", the current time in milliseconds and
				// the client-encrypted password are all written before navigating. The password is
				// encrypted with the same function LoginActivity uses for what it stores.
				SharedPreferencesUtils.setString(this, "userToken", userSginUpBean.getValue());
				SharedPreferencesUtils.setString(this, "loginStatus", "1");
				SharedPreferencesUtils.setLong(this, "lastTime", System.currentTimeMillis());
				SharedPreferencesUtils.setString(this, "password", YUtils.clientEncryptPassword(etInSginPassword.getText().toString()));
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				// MainActivity is started, this screen is finished, and
				// ActivityCollector.finishAll then closes the screens it holds.
				toActivity(MainActivity.class);
				finish();
				ActivityCollector.finishAll();
			} else {
				Toast.makeText(this, userSginUpBean.getMessage(), Toast.LENGTH_SHORT).show();
				Log.e("userInsginCode", "" + userSginUpBean.getCode());
			}
		} else {
			tipsMessage();
		}
	}

	/**
	 * The network call runs on a new thread because Android does not allow network access on the
	 * main thread, and the request map is empty. On success the text goes to handler as message 1;
	 * otherwise a toast is posted through runOnUiThread.
	 */
	protected void getProtocol() {
		new Thread() {
			@Override public void run() {
				super.run();
				Map<String, String> map = new HashMap<>();
				String protocolContent = personalApi.userProtocol(map);
				Message msg = new Message();
				if (protocolContent != null) {
					msg.obj = protocolContent;
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					// Toast must be shown on the UI thread
					runOnUiThread(new Runnable() {
						@Override public void run() {
							Toast.makeText(InSginActivity.this, "获取协议内容出错,请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();

	}

	/**
	 * Expects a JSON object with string members "key" and "value", used as the title and content
	 * for ProtocolActivity. If either is missing or the text is not JSON, the JSONException is
	 * printed and no screen opens.
	 */
	public void pullProtocol(String protocolContent) {
		try {
			JSONObject jsonObject = new JSONObject(protocolContent);
			String key = jsonObject.getString("key");
			String value = jsonObject.getString("value");
			Bundle bundle = new Bundle();
			bundle.putString("title", key);
			bundle.putString("content", value);
			toActivity(ProtocolActivity.class, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so these cases update views safely. Here what 1 carries protocol
	 * text, 2 the code reply, 3 the sign-up reply and 4 the countdown seconds left.
	 */
	Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String protocolContent = (String) msg.obj;
					pullProtocol(protocolContent);
					break;
				case 2:
					Gson gson = new Gson();
					SendSginUpCodeBean sendReply = gson.fromJson((String) msg.obj, SendSginUpCodeBean.class);
					if (sendReply != null) {
						Log.e("ssss", sendReply.toString());
						// Code 0 means the code was sent, and only then is the reply kept and the 60
						// second countdown started. Other codes show the server's message and leave
						// the button clickable.
						if (sendReply.getCode() == 0) {
							sendSginUpCodeBean = sendReply;
							messageTime();
							Toast.makeText(InSginActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(InSginActivity.this, sendReply.getMessage(), Toast.LENGTH_SHORT).show();
						}
					} else {
						tipsMessage();
					}
					break;
				case 3:
					inSginStatus((String) msg.obj);
					break;
				case 4:
					// msg.obj holds the Integer boxed from i in messageTime, and the cast unboxes
					// it. For example, 60 shows "已发送(60s)", and 0 puts back the original label.
					int time = (int) msg.obj;
					if (time != 0) {
						tvInSginGetCodes.setText("已发送(" + time + "s)");
					} else {
						tvInSginGetCodes.setText("发送验证码");
					}
					break;
			}
		}
	};

	/**
	 * Makes the code link unclickable before the thread starts, so no second request can be sent
	 * during the countdown. The loop sleeps before each post, so 60 appears after one second and 0
	 * after about 61 seconds. Clickability comes back only after the loop ends, and it is set on
	 * the UI thread.
	 */
	private void messageTime() {
		tvInSginGetCodes.setClickable(false);
		new Thread() {
			@Override public void run() {
				super.run();
				for (int i = 60; i >= 0; i--) {
					try {
						Thread.sleep(1000);
						Message msg = new Message();
						msg.obj = i;
						msg.what = 4;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					@Override public void run() {
						tvInSginGetCodes.setClickable(true);
					}
				});
			}
		}.start();
	}

	/**
	 * Has the single View parameter that an android:onClick layout attribute requires, and just
	 * runs the normal back behaviour.
	 */
	public void goBack(View view) {
		onBackPressed();
	}
}
