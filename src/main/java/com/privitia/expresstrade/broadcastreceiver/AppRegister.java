/*
 * Registers the app's WeChat ID with the WeChat SDK each time this receiver gets a broadcast. It
 * uses an IWXAPI created from the receiving context, then logs that it ran.
 */
package com.privitia.expresstrade.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将APP的ID注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		Log.e("启动了广播", "啊哈哈哈哈哈哈哈哈");
	}

}
