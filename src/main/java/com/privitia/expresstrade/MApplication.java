/*
 * Sets up process-wide state when the app starts: it builds the trade, personal and payment API
 * objects, reads the stored client id and starts UpdateUserTokenService. It also starts a worker
 * thread that, every five seconds, sends message 5 to handler. Because handler is created while
 * the Application object is constructed, its messages run on that thread, where checkNetwork may
 * show a network Toast. Every message also sets payPasswordState, which is shared with anything
 * reading the field. getUserToken picks the saved user token, then the anonymous token, then an
 * empty string.
 */
package com.privitia.expresstrade;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.privitia.expresstrade.api.url.PaymentApi;
import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.api.url.TradeApi;
import com.privitia.expresstrade.api.urlImpl.PaymentApiImpl;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;
import com.privitia.expresstrade.service.UpdateUserTokenService;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import java.util.List;

public class MApplication extends Application {

	/**
	 * Loaded from SharedPreferences in onCreate and is an empty string when nothing was saved.
	 */
	protected String clientId;
	protected PaymentApi paymentApi;
	protected  TradeApi tradeApi;
	protected  PersonalApi personalApi;

	/**
	 * Set to true by handler on every message, whatever its what value. Nothing in this class sets
	 * it back to false.
	 */
	protected boolean payPasswordState = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The API objects are built first, so getTradeApi returns them once onCreate has run.
		tradeApi = new TradeApiImpl(MApplication.this);
		personalApi = new PersonalApiImpl(MApplication.this);
		paymentApi = new PaymentApiImpl(MApplication.this);
		clientId = SharedPreferencesUtils.getString(this, "clientId", "");
		Intent serviceIntent = new Intent(MApplication.this, UpdateUserTokenService.class);
		startService(serviceIntent);// 启动更新tokenService
		startNetworkCheck();
		getTradeApi();


	}

	private void bindService(Intent service, int bindType) {
	}

	public TradeApi getTradeApi() {
		return tradeApi;
	}

	/**
	 * Example: with userToken "" and anonymous "abc" this returns "abc". When both are empty it
	 * returns "". A non-empty userToken always wins.
	 */
	public String getUserToken() {
		String userToken = SharedPreferencesUtils.getString(this, "userToken", "");
		String anonymous = SharedPreferencesUtils.getString(this, "anonymous", "");
		if (userToken.isEmpty()) {
			if (!anonymous.isEmpty()) {
				userToken = anonymous;
			} else {
				userToken = "";
			}
		}
		return userToken;
	}

	private void checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// When another package's activity is on top, this asks whether any network is CONNECTED.
		// Otherwise it only checks that an active network exists. Either failure shows the same
		// Toast.
		if (isApplicationBroughtToBackground()) {
			if (!isNetworkAvailable()) {
				Toast.makeText(this, "当前网络不可用，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (networkInfo == null) {
				Toast.makeText(this, "当前网络不可用，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkAvailable() {
		Context context = getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			// Returns on the first CONNECTED entry. A null or empty array falls through to false.
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					// 如果为连接状态就返回true
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 检测app是否在前台还是后台
	 */
	public boolean isApplicationBroughtToBackground() {
		Log.e("前台还是后台", "dasdas");
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most the top task. An empty list is treated as foreground,
		// so the method returns false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every 5 seconds this posts message 5 to handler, so checkNetwork and its Toast run on the
	 * thread that created handler, not on this worker thread. An interrupt is only printed and the
	 * loop keeps going.
	 */
	public void startNetworkCheck() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				while (true) {
					try {
						Thread.sleep(5000);
						handler.sendEmptyMessage(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that constructs
	 * this Application. Message 2 stores payState in preferences, message 5 runs checkNetwork, and
	 * any other value only sets payPasswordState.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			payPasswordState = true;
			switch (msg.what) {
			case 2:
				SharedPreferencesUtils.setBoolean(MApplication.this, "payState", true);
				break;

			case 5:
				checkNetwork();
				break;
			default:
				break;
			}
		};
	};

	private void timer() {
		Log.e("进来了", "sss");
		// The second argument is an absolute SystemClock.uptimeMillis time, not a delay. Once the
		// device has been up for more than 6000 ms, message 2 is delivered straight away.
		handler.sendEmptyMessageAtTime(2, 6000);
	}
}
