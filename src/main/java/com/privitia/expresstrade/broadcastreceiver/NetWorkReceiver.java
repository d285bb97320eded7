/*
 * Reacts to each connectivity broadcast that comes with an active network: it makes sure the
 * device has a client registration and keeps the stored user token current. onReceive loads
 * tokens, timestamps, password and interval from SharedPreferences into fields and calls getClient
 * to register the client and fetch the interval. It then starts a thread that picks
 * refreshAnonymous, refreshUserToken or requestUserToken from the login status and the elapsed
 * time. Rejected refreshes fall back to requestUserToken, and each success writes the token, login
 * status and timestamp back to SharedPreferences.
 */
package com.privitia.expresstrade.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;
import com.privitia.expresstrade.model.AnonymousBean;
import com.privitia.expresstrade.model.ClientIDBean;
import com.privitia.expresstrade.model.InitParameterBean;
import com.privitia.expresstrade.model.UpdataUserTokenBean;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络状态监听类
 */
public class NetWorkReceiver extends BroadcastReceiver {

	/**
	 * Context of the current broadcast; it is set first in onReceive because getClient and
	 * initParameter read it from their threads.
	 */
	private Context context;
	/**
	 * Rebuilt on every onReceive from the broadcast's context.
	 */
	private PersonalApi personalApi;
	/** 虚拟用户标记 */
	private String anonymous;
	/** 真实用户标记 */
	private String userToken;
	/** 客户端id */
	private String clientId;

	/**
	 * Milliseconds at which the anonymous token was last stored; it defaults to 1 when never
	 * saved, so the first check treats the token as long expired and refreshes.
	 */
	private long anonymousLastTime;
	private long lastTime;

	/** 密码 */
	private String password;

	/**
	 * Refresh interval in seconds, kept as a string; initParameter overwrites the stored value
	 * with the server's.
	 */
	private String updateTokenInterval;

	/**
	 * Example: a stored "600" gives 600000 ms and the default "1" gives 1000 ms; the
	 * multiplication is int arithmetic.
	 */
	private int updateIntervalMillis;

	/**
	 * "0" means an anonymous session and "1" a real user session; empty sends the thread straight
	 * to requestUserToken.
	 */
	private String loginStatus;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		/** 创建个人信息接口对象 */
		personalApi = new PersonalApiImpl(context);
		anonymous = SharedPreferencesUtils.getString(context, "anonymous", "");
		userToken = SharedPreferencesUtils.getString(context, "userToken", "");
		anonymousLastTime = SharedPreferencesUtils.getLong(context,
				"anonymousLastTime", 1);
		lastTime = SharedPreferencesUtils.getLong(context, "lastTime", 1);
		clientId = SharedPreferencesUtils.getString(context, "clientId", "");
		password = SharedPreferencesUtils.getString(context, "password", "");
		updateTokenInterval = SharedPreferencesUtils.getString(context,
				"updateTokenInterval", "1");
		// 转成毫秒
		updateIntervalMillis = Integer.parseInt(updateTokenInterval) * 1000;
		loginStatus = SharedPreferencesUtils.getString(context, "loginStatus",
				"");
		// 得到系统级别的服务
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 调用 manager 对象的获取移动网络连接信息
		manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 调用 manager 对象的获取wifi网络连接信息
		manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 获取当前网络连接状态
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// With no active network networkInfo is null, getTypeName throws NullPointerException, and
		// the empty catch swallows it, so no registration or token work happens offline.
		try {
			if (networkInfo.getTypeName() != null) {

				// Does its network work on its own threads, so it runs at the same time as the
				// token thread below.
				getClient();

				// Network requests run off the broadcast thread; the thread uses the field values
				// loaded above, not values stored later.
				new Thread() {
					public void run() {
						super.run();
						// An empty status requests a token; a status other than "0" or "1" leaves
						// everything unchanged.
						if (!loginStatus.isEmpty()) {

							if (loginStatus.equals("0")) {
								// Anonymous session: refresh only when more than
								// updateIntervalMillis has passed since anonymousLastTime; with no
								// anonymous token yet, request one instead.
								long time = System.currentTimeMillis();
								if (time - anonymousLastTime > updateIntervalMillis) {
									// 判断获取虚拟token还是更新token
									if (!anonymous.isEmpty()) {
										refreshAnonymous(context);
									} else {
										requestUserToken(context);
									}
								}
							} else if (loginStatus.equals("1")) {
								// Real-user session: the same elapsed-time check, measured from
								// lastTime.
								long time = System.currentTimeMillis();
								if (time - lastTime > updateIntervalMillis) {
									if (!userToken.isEmpty()) {
										refreshUserToken(context);
									} else {
										requestUserToken(context);
									}
								}
							}
						} else {
							requestUserToken(context);
						}

					};
				}.start();
			}
		} catch (NullPointerException e) {

		}
	}

	/**
	 * 真实用户token更新
	 */
	private void refreshUserToken(Context context) {
		// Sends no parameters. A code 0 reply stores the key as userToken and the value as
		// loginStatus, and stamps lastTime. Any other code or a ResponseCodeException falls back
		// to requestUserToken, and a null reply changes nothing.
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
		// clientId was read before getClient ran, so a client registered during this same
		// broadcast is used only from the next one.
		map.put("clientId", clientId);
		Log.e("更新虚拟Token", "clientId:" + clientId);
		try {
			String tokenReply = personalApi.updateUserToken(map);
			if (tokenReply != null) {
				Gson gson = new Gson();
				UpdataUserTokenBean updataUserTokenBean = gson.fromJson(
						tokenReply, UpdataUserTokenBean.class);
				// On success it stores the new anonymous key, whatever login status the reply
				// carries, and anonymousLastTime.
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
					// A rejection falls back to a full token request with the password and
					// anonymous token.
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
	private void requestUserToken(Context context) {
		// Requests a token with the password and anonymous token, retrying every 5 s until the
		// server answers code 0 or the reply is null. Reply value 0 stores an anonymous token and
		// anonymousLastTime, 1 stores a real user token and lastTime, and any other value stores
		// nothing.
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
				// An interruption during either sleep leaves again false, so the loop ends without
				// retrying.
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

	/**
	 * 获取clientID
	 */
	private void getClient() {
		// This local clientId hides the field and is only passed on to initParameter.
		String clientId = SharedPreferencesUtils.getString(context, "clientId",
				"");
		String clientCode = SharedPreferencesUtils.getString(context,
				"clientCode", "");
		// An empty clientCode means the client is unregistered. It registers with handset info on
		// a new thread, stores the reply's key as clientId and its value as clientCode, then
		// initialises parameters with them.
		if (clientCode.isEmpty()) {
			new Thread() {
				public void run() {
					super.run();
					Map<String, String> handSetInfo = Utils
							.getHandSetInfo(context);
					try {
						String clientReply = personalApi.registeredClients(handSetInfo);
						// A null reply or a ResponseCodeException leaves clientCode empty, so the
						// next broadcast tries registration again.
						if (clientReply != null) {
							Gson gson = new Gson();
							ClientIDBean clientIDBean = gson.fromJson(clientReply,
									ClientIDBean.class);
							// 存放客户端id
							SharedPreferencesUtils.setString(context,
									"clientId",
									"" + clientIDBean.getValue().getKey());
							// 存放客户端标记码
							SharedPreferencesUtils.setString(context,
									"clientCode", ""
											+ clientIDBean.getValue().getValue());
							Log.e("客户端",
									clientIDBean.getValue().getKey() + ":"
											+ clientIDBean.getValue().getValue());
							initParameter(""+clientIDBean.getValue().getKey(), clientIDBean.getValue().getValue());
						} else {
							Log.e("ssss", "客户端注册获取失败");
						}

					} catch (ResponseCodeException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			initParameter(clientId, clientCode);
		}
	}

	/**
	 * Fetches the token refresh interval for this client on its own thread and stores it as
	 * updateTokenInterval, but only when a value is already stored; a null reply stores nothing.
	 * The new value takes effect on the next broadcast, because onReceive has already parsed the
	 * old one.
	 */
	private void initParameter(final String clientId,
			 final String clientCode) {
		// 获取更新token的时间定
		String storedInterval = SharedPreferencesUtils.getString(context,
				"updateTokenInterval", "");
		if (!storedInterval.isEmpty()) {
			new Thread() {
				public void run() {
					super.run();
					Map<String, String> map = new HashMap<String, String>();
					map.put("clientId", clientId);
					map.put("clientCode", clientCode);
					map.put("systemType", "Android");
					String initData = personalApi
							.initializationParameters(map);
					Gson gson = new Gson();
					if (initData != null) {
						Log.e("initData", initData);
						InitParameterBean initParameterBean = gson.fromJson(
								initData, InitParameterBean.class);
						Log.e("ssss", initParameterBean.toString());
						SharedPreferencesUtils.setString(context,
								"updateTokenInterval", ""
										+ initParameterBean
												.getUpdateTokenInterval());
					}
				};
			}.start();
		}
	}
}
