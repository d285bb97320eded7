package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's factory. There is no WeChat here: its API handle answers a payment
 * request the way WeChat's answer reaches the app, by bringing the screen that asked back (the
 * Context given to createWXAPI, started again as single top) with the String extra errCode "-2",
 * cancelled by the user, unpaid; "0", paid, only after a test has called answerNextPaid().
 */
public class WXAPIFactory {
    private static boolean nextPaid = false;

    /**
     * Makes the next payment request answer paid (errCode "0"). Only tests call this.
     */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takeNextPaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Intent answer = new Intent(context, context.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("errCode", takeNextPaid() ? "0" : "-2");
                context.startActivity(answer);
                return true;
            }
        };
    }
}
