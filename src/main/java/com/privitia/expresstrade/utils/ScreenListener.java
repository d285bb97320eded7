/*
 * Turns the system's screen broadcasts into calls on a ScreenStateListener. begin stores the
 * listener in a field and registers a new receiver. The receiver reads that field each time a
 * broadcast arrives, so a later call to begin also redirects receivers registered earlier. Each
 * call to begin registers one more receiver.
 */
package com.privitia.expresstrade.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the screen turning on or off and the user unlocking the device. The receiver is
 * registered on the application context, so it outlives the screen that started it.
 */
public class ScreenListener {
    private Context context;
    private ScreenStateListener screenStateListener;

    public ScreenListener(Context context) {
        // The application context is stored, so registration does not tie the receiver to the
        // caller's lifetime.
        this.context = context.getApplicationContext();
    }

    /**
     * 开始监听屏幕状态
     */
    public void begin(ScreenStateListener listener) {
        // Set before registering, so the first broadcast already finds a listener; passing null
        // makes onReceive throw NullPointerException.
        screenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered in code like this one, not
        // those declared in the manifest.
        context.registerReceiver(new ScreenBroadcastReceiver(), filter);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions in the filter arrive here, so the final else-if is the last
            // case and any other action does nothing.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenStateListener.onUserPresent();
            }
        }
    }

    /**
     * 屏幕状态回调
     */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
