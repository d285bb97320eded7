/*
 * Adds empty onResumeSon and onPauseSon hooks for subclasses, which run after BaseActivity's
 * resume and pause work. tipsMessage shows a server-error toast once per set "netError" preference
 * flag.
 */
package com.privitia.expresstrade.activitys.base;

import android.widget.Toast;

import com.privitia.expresstrade.utils.SharedPreferencesUtils;

public abstract class MobClickAgentActivity extends BaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        onResumeSon();
    }

    protected void onResumeSon() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseSon();
    }

    protected void onPauseSon() {

    }

    /**
     * activitys需要的请求数据的错误提示
     */
    protected void tipsMessage() {
        boolean netError = SharedPreferencesUtils.getBoolean(this, "netError", false);
        if (netError) {
            Toast.makeText(this, "服务器连接失败，请重试", Toast.LENGTH_SHORT).show();
            // Resetting the flag means the toast is shown only once for each time the flag is set
            // to true.
            SharedPreferencesUtils.setBoolean(this, "netError", false);
        }
    }
}
