/*
 * Logs a user in. The login button first asks LoginCore.userLogin to check the two input fields,
 * and only a true result lets areLogin send the account and client-encrypted password from a
 * worker thread. The worker parses the reply into LoginBean, writes the login preferences on
 * success, and reports through handler: 1 opens MainActivity, 2 shows the server message, 3
 * reports no reply. Other controls open registration or password recovery; the WeChat icon shows a
 * toast and opens ContractDetailsActivity.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.core.activitycore.LoginCore;
import com.privitia.expresstrade.model.LoginBean;
import com.privitia.expresstrade.utils.ActivityCollector;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.YUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends MobClickAgentActivity implements View.OnClickListener {
	protected ImageButton btnLoginLogin;
	protected TextView tvLoginInSignNewUser;
	protected EditText etLoginUserName;
	protected EditText etLoginPassword;
	protected TextView tvLoginGetBackPassword;
	protected ImageButton imgLoginWeixinLogin;
	protected LoginCore loginCore;

	@Override protected void setLayout() {
		setContentView(R.layout.activity_login);
		// loginCore is created here with this activity, and onClick skips the login case while it
		// is null.
		loginCore = LoginCore.getLoginCore(this);
	}

	@Override protected void findViews() {
		btnLoginLogin = (ImageButton) findViewById(R.id.btn_login_login);
		tvLoginInSignNewUser = (TextView) findViewById(R.id.tv_login_in_sign_new_user);
		etLoginUserName = (EditText) findViewById(R.id.et_login_username);
		etLoginPassword = (EditText) findViewById(R.id.et_login_password);
		tvLoginGetBackPassword = (TextView) findViewById(R.id.tv_login_get_back_password);
		imgLoginWeixinLogin = (ImageButton) findViewById(R.id.img_login_weixin_login);
	}

	@Override protected void setupViews(Bundle bundle) {

	}

	@Override protected void setListener() {
		btnLoginLogin.setOnClickListener(this);
		tvLoginInSignNewUser.setOnClickListener(this);
		tvLoginGetBackPassword.setOnClickListener(this);
		imgLoginWeixinLogin.setOnClickListener(this);
	}

	@Override protected void fetchData() {

	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login_login:
				if (loginCore != null) {
					boolean loginStatus = loginCore.userLogin(etLoginUserName, etLoginPassword);
					areLogin(loginStatus);
				}
				break;
			case R.id.tv_login_in_sign_new_user:
				toActivity(InSginActivity.class);
				break;
			case R.id.tv_login_get_back_password:
				toActivity(ForgetActivity.class);
				break;
			case R.id.img_login_weixin_login:
				Toast.makeText(LoginActivity.this, "三方登陆之微信", Toast.LENGTH_SHORT).show();
				toActivity(ContractDetailsActivity.class);
				break;
		}
	}

	/**
	 * Does nothing when userLogin returned false or either field is empty; for example, a user
	 * name with an empty password sends no request. The texts are read on the UI thread into final
	 * locals, so the worker uses those copies rather than the views.
	 */
	private void areLogin(boolean loginStatus) {
		if (loginStatus) {
			final String userName = etLoginUserName.getText().toString();  //获取输入的用户名
			final String password = etLoginPassword.getText().toString();  //获取密码
			//另开一条线程去登陆
			if (!userName.isEmpty() && !password.isEmpty()) {
				new Thread() {
					@Override public void run() {
						super.run();
						Map<String, String> map = new HashMap<String, String>();
						map.put("account", userName);
						map.put("password", YUtils.clientEncryptPassword(password));
						// The account is saved before the request, so it stays stored even when
						// the login fails.
						SharedPreferencesUtils.setString(LoginActivity.this, "userAccount", userName);
						String personalMessage = null;
						try {
							personalMessage = personalApi.userLogin(map);
							if (personalMessage != null) {
								YUtils.clientEncryptPassword(password);
								// The stored password is the same encrypted form that was sent in
								// the map, matching what InSginActivity stores after registering.
								SharedPreferencesUtils.setString(LoginActivity.this, "password", YUtils.clientEncryptPassword(password));
								Gson gson = new Gson();
								LoginBean loginBean = gson.fromJson(personalMessage, LoginBean.class);
								// Code 0 stores the login flag, token and lastTime, then the
								// handler opens MainActivity. An empty reply parses to null and
								// shows nothing.
								if (loginBean != null && loginBean.getCode() == 0) {
									SharedPreferencesUtils.setString(LoginActivity.this, "loginStatus", "1");
									SharedPreferencesUtils.setString(LoginActivity.this, "userToken", loginBean.getValue());
									long currentTime = System.currentTimeMillis();
									SharedPreferencesUtils.setLong(LoginActivity.this, "lastTime", currentTime);
									handler.sendEmptyMessage(1);
								} else if (loginBean != null) {
									Message msg = new Message();
									msg.obj = loginBean.getMessage();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} else {
								// No reply: tipsMessage shows the connection failure.
								handler.sendEmptyMessage(3);
							}
						} catch (ResponseCodeException e) {
							// A ResponseCodeException is only printed; no message is posted to
							// handler for this case.
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Created as a field on the main thread, so messages sent from the login worker are handled on
	 * the UI thread, where toasts and navigation may run.
	 */
	Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Toast.makeText(LoginActivity.this, "登入成功", Toast.LENGTH_SHORT).show();
					toActivity(MainActivity.class);
					// MainActivity is started first, and ActivityCollector.finishAll is called
					// afterwards to close the screens it holds.
					ActivityCollector.finishAll();
					break;
				case 2:
					String message = (String) msg.obj;
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					tipsMessage();
					break;
			}
		}
	};

}
