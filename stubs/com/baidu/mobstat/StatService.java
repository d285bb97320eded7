/*
 * Each method returns at once with an empty body and ignores its arguments, whereas the Baidu SDK
 * collects and sends these page and session statistics.
 */
package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu mobile statistics SDK's StatService: it records nothing.
 */
public class StatService {

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy,
                                          int intervalHours, boolean onlyWifi) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
