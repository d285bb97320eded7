/*
 * Receives the pay-password time broadcast and takes no action, since onReceive has an empty body.
 */
package com.privitia.expresstrade.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 支付密码时间广播
 */
public class PayPasswordTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
