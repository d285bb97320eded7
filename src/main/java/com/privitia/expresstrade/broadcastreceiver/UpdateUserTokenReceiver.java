/*
 * On each broadcast, loads the stored tokens, client id and password into fields, then updates the
 * user token on a background thread and starts UpdateUserTokenService. The thread chooses by the
 * login status it reads fresh from SharedPreferences: refreshAnonymous for "0" and
 * refreshUserToken for "1". It uses requestUserToken when the matching token or the status is
 * missing or unknown. It checks no elapsed time, so every broadcast triggers a refresh, and
 * nothing happens until a clientId is stored.
 */
package com.privitia.expresstrade.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;
import com.privitia.expresstrade.model.AnonymousBean;
import com.privitia.expresstrade.model.UpdataUserTokenBean;
import com.privitia.expresstrade.service.UpdateUserTokenService;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 真实更新状态同步广播
 */
public class UpdateUserTokenReceiver extends BroadcastReceiver {

	/** 虚拟用户标记 */
	private String anonymous;
	/** 真实用户标记 */
	private String userToken;
	/** 客户端id */
	private String clientId;
	/** 密码 */
	private String password;

	/**
	 * Only logged; the broadcast alone decides when a refresh happens.
	 */
	private String updateTokenInterval;

	private PersonalApi personalApi;

	@Override
	public void onReceive(Context context, Intent intent) {
		anonymous = SharedPreferencesUtils.getString(context, "anonymous", "");
		userToken = SharedPreferencesUtils.getString(context, "userToken", "");
		clientId = SharedPreferencesUtils.getString(context, "clientId", "");
		password = SharedPreferencesUtils.getString(context, "password", "");
		updateTokenInterval = SharedPreferencesUtils.getString(context,
				"updateTokenInterval", "");
		Log.e("ssss", "客户端id:" + clientId + "更新时间" + updateTokenInterval);
		personalApi = new PersonalApiImpl(context);
		// The service starts right after the token thread is launched, not after it finishes, so
		// it may run before the new token is stored.
		updateUserToken(context);
		Intent i = new Intent(context,UpdateUserTokenService.class);
		context.startService(i);
	}

	private void updateUserToken(final Context context) {
		new Thread() {

			public void run() {
				super.run();
				// Read inside the thread, unlike the other values, which onReceive captured in
				// fields.
				String loginStatus = SharedPreferencesUtils.getString(context,
						"loginStatus", "");
				// With no stored clientId, all token work is skipped for this broadcast.
				if (!clientId.isEmpty()) {
					if (loginStatus.equals("0")) {
						if (!anonymous.isEmpty()) {
							Log.e("ssss", "获取虚拟Token");
							refreshAnonymous(context);
						} else {
							requestUserToken(context);
						}
					} else if (loginStatus.equals("1")) {
						if (!userToken.isEmpty()) {
							Log.e("ssss", "获取真实Token");
							refreshUserToken(context);
						} else {
							requestUserToken(context);
						}
					} else {
						// An empty or unknown status falls back to a full token request.
						requestUserToken(context);
					}
				}
			};
		}.start();
	}

	/**
	 * 真实用户token更新
	 */
	private void refreshUserToken(Context context) {
		// Sends an empty map. On code 0 it stores userToken, loginStatus and lastTime; on any
		// other code or a ResponseCodeException it falls back to requestUserToken; a null reply
		// changes nothing.
		Map<String, String> map = new HashMap<String, String>();
		try {
			String tokenReply = personalApi.updateUserToken(map);
			if (tokenReply != null) {
				Gson gson = new Gson();
				UpdataUserTokenBean updataUserTokenBean = gson.fromJson(
						tokenReply, UpdataUserTokenBean.class);
				if (updataUserTokenBean.getCode() == 0) {
					// 存放真实用户token
					SharedPreferencesUtils.setString(context, "userToken",
							updataUserTokenBean.getValue().getKey());
					// 存放登录状态值
					SharedPreferencesUtils.setString(context, "loginStatus", ""
							+ updataUserTokenBean.getValue().getValue());
					// 获取当前毫秒数
					SharedPreferencesUtils.setLong(context, "lastTime",
							System.currentTimeMillis());
				} else {
					Log.e("获取真实的用户标记失败", updataUserTokenBean.getMessage());
					requestUserToken(context);
				}
			}
		} catch (ResponseCodeException e) {
			Log.e("获取真实的用户标记网络返回码失败", e.getMessage());
			requestUserToken(context);
			e.printStackTrace();
		}
	}

	/**
	 * 虚拟用户标记定时更新
	 */
	private void refreshAnonymous(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		// The anonymous refresh is keyed only by the stored clientId.
		map.put("clientId", clientId);
		Log.e("更新虚拟Token", "clientId:" + clientId);
		try {
			String tokenReply = personalApi.updateUserToken(map);
			if (tokenReply != null) {
				Gson gson = new Gson();
				UpdataUserTokenBean updataUserTokenBean = gson.fromJson(
						tokenReply, UpdataUserTokenBean.class);
				if (updataUserTokenBean.getCode() == 0) {
					// 存放虚拟用户标记
					SharedPreferencesUtils.setString(context, "anonymous",
							updataUserTokenBean.getValue().getKey());
					// 存放登录状态值
					SharedPreferencesUtils.setString(context, "loginStatus", ""
							+ updataUserTokenBean.getValue().getValue());
					long time = System.currentTimeMillis();
					SharedPreferencesUtils.setLong(context, "anonymousLastTime", time);
					Log.e("更新虚拟标记成功", updataUserTokenBean.getValue().getValue()+":::::"+time);
				} else {
					Log.e("虚拟标记更新失败", updataUserTokenBean.getMessage());
					requestUserToken(context);
				}
			}
		} catch (ResponseCodeException e1) {
			Log.e("虚拟标记更新失败", "虚拟标记网络请求码错误" + e1.getMessage());
			requestUserToken(context);
			e1.printStackTrace();
		}
	}

	/**
	 * 获取用户标记
	 */
	private synchronized void requestUserToken(Context context) {
		// synchronized, so calls on the same receiver instance run their retry loops one at a
		// time. Each loop retries every 5 s on a nonzero code or a ResponseCodeException and ends
		// on code 0, a null reply or an interrupted sleep.
		Map<String, String> map = new HashMap<String, String>();
		map.put("password", password);
		map.put("anonymous", anonymous);
		Log.e("请求用户标记", "参数虚拟标记与密码");
		// 被拒绝或返回码出错时，五秒后在本循环中再请求
		boolean again = true;
		while (again) {
			again = false;
			try {
				String tokenReply = personalApi.getUserToken(map);
				if (tokenReply != null) {
					Gson gson = new Gson();
					AnonymousBean anonymousBean = gson.fromJson(tokenReply,
							AnonymousBean.class);
					if (anonymousBean.getCode() == 0) {
						if (anonymousBean.getValue().getValue() == 0) {
							SharedPreferencesUtils.setString(context, "anonymous",
									anonymousBean.getValue().getKey());
							SharedPreferencesUtils.setString(context,
									"loginStatus", ""
											+ anonymousBean.getValue().getValue());
							SharedPreferencesUtils.setLong(context,
									"anonymousLastTime", System.currentTimeMillis());
						} else if (anonymousBean.getValue().getValue() == 1) {
							SharedPreferencesUtils.setString(context, "userToken",
									anonymousBean.getValue().getKey());
							SharedPreferencesUtils.setString(context,
									"loginStatus", ""
											+ anonymousBean.getValue().getValue());
							SharedPreferencesUtils.setLong(context, "lastTime",
									System.currentTimeMillis());
						}
					} else {
						Log.e("虚拟标记更新失败", anonymousBean.getMessage());
						Thread.sleep(5000);
						again = true;
					}
				}
			} catch (ResponseCodeException e1) {
				try {
					Thread.sleep(5000);
					again = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				e1.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
