/*
 * Shows the settings screen, which opens the login-password and pay-password change screens or
 * signs the user out. Both change screens are opened with a "password" extra that says which kind
 * of password is meant. Sign-out waits for confirmation in a dialog. After that, the UI thread
 * marks the user logged out, opens the login screen and closes the collected activities. A worker
 * thread then calls the sign-out API, clears cached image keys and posts the reply to a
 * main-thread handler. The handler stores the new anonymous token from that reply.
 */
package com.privitia.expresstrade.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.utils.ActivityCollector;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends MobClickAgentActivity {

    /**
     * These view fields stay null until findViews runs, and findViewById only finds them once
     * setLayout has set the content view.
     */
    protected LinearLayout llFragmentSettingLoginChangePassword;
    protected LinearLayout llFragmentSettingPayChangePassword;
    protected Button btnFragmentSettingSignOut;

    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void findViews() {
        llFragmentSettingLoginChangePassword = (LinearLayout) findViewById(R.id.ll_fragment_setting_change_login_password);
        llFragmentSettingPayChangePassword = (LinearLayout) findViewById(R.id.ll_fragment_setting_change_pay_password);
        btnFragmentSettingSignOut = (Button) findViewById(R.id.btn_fragment_setting_sign_out);

        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("设置");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        llFragmentSettingLoginChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ssss", "修改运力交易登录密码");
                Bundle bundle = new Bundle();
                // The value "login" tells the opened screen which password it is changing; the pay
                // entry below sends "pay" under the same key.
                bundle.putString("password", "login");
                toActivity(ModifyLoginPasswordActivity.class, bundle);
            }
        });
        llFragmentSettingPayChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ssss", "cho");
                Bundle bundle = new Bundle();
                bundle.putString("password", "pay");
                toActivity(ModifyPayPasswordActivity.class, bundle);
            }
        });

        btnFragmentSettingSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ssss", "退出登录");
                // Nothing changes on this click; all sign-out work waits for the confirm button in
                // the dialog.
                dialog();
            }
        });
    }

    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");

        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // SplashActivity.jumpActivity opens MainActivity only when loginStatus is "1", so
                // writing "0" sends the next launch to LoginActivity.
                SharedPreferencesUtils.setString(SettingActivity.this, "loginStatus", "0");
                toActivity(LoginActivity.class);
                // The login screen is started before the collected activities are finished, so the
                // task always has a screen to show.
                ActivityCollector.finishAll();
                // The sign-out request blocks, so it runs off the UI thread. It reads the stored
                // anonymous token before any reply can replace it.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("anonymous", SharedPreferencesUtils.getString(SettingActivity.this, "anonymous", ""));
                        String signOut = personalApi.signOut(map);
                        // A null reply leaves the cached image keys in place and posts nothing, so
                        // the handler never runs for it.
                        if (signOut != null) {
                            SharedPreferencesUtils.setString(SettingActivity.this, "UserHeadPortrait", "");
                            SharedPreferencesUtils.setString(SettingActivity.this, "BusinessCardFront", "");
                            SharedPreferencesUtils.setString(SettingActivity.this, "BusinessLicenceFront", "");
                            SharedPreferencesUtils.setString(SettingActivity.this, "IdentityCardFront", "");
                            SharedPreferencesUtils.setString(SettingActivity.this, "DrivingLicenceFront", "");
                            SharedPreferencesUtils.setString(SettingActivity.this, "VehicleLicenceFront", "");
                            SharedPreferencesUtils.setString(SettingActivity.this, "CompanyOfficeSnapshot", "");
                            // The handler ignores what; it parses obj as JSON whatever the code.
                            Message msg = new Message();
                            msg.obj = signOut;
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();


            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may show a Toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String signOut = (String) msg.obj;
            JSONObject jsonObject;
            try {
                // A reply that is not valid JSON, or that lacks "code", ends in the catch block
                // with only a stack trace.
                jsonObject = new JSONObject(signOut);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // Code 0 carries a new anonymous token in "value". Storing it matters because
                    // SplashActivity.getUserToken skips its token request while "anonymous" is
                    // non-empty.
                    String anonymous = jsonObject.getString("value");
                    SharedPreferencesUtils.setString(SettingActivity.this, "anonymous", anonymous);

                } else {
                    Toast.makeText(SettingActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };

    @Override
    protected void fetchData() {

    }

    /**
     * Back navigation is delegated to onBackPressed, so the toolbar button behaves like the system
     * back key.
     */
    public void goBack(View v) {
        onBackPressed();
    }

}
