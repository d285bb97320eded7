/*
 * Resets a password with a phone verification code, using the stored account as the mobile number.
 * Results come back to one main-thread handler, keyed by message code. Code 0 carries the reply to
 * the code request and stores the code. Code 1 carries the reply to the code check, stores the
 * returned reset key and then calls resetPassword. resetPassword sends the account, the reset key
 * and the encrypted new password on a worker thread, and the final reply arrives as code 2. Each
 * reply is JSON whose "code" of 0 means success; otherwise its "message" is shown as a Toast.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.utils.YUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPasswordActivity extends MobClickAgentActivity {

    private String userAccount;
    private String type;

    protected EditText etActivitySettingPasswordInputCodes;
    protected EditText etActivitySettingPasswordInputNewPassword;
    protected TextView tvActivitySettingPasswordGetCodes;
    protected Button btnActivitySettingPasswordYes;

    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_setting_password);
        // Read once at layout time with an empty default; resetPassword later sends it as
        // "mobile".
        userAccount = SharedPreferencesUtils.getString(SettingPasswordActivity.this, "userAccount", "");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Holds the "password" extra, which SettingActivity sends as "login" or "pay"; it
            // stays null when the intent carries no extras.
            type = bundle.getString("password");
        }
    }

    @Override
    protected void findViews() {
        etActivitySettingPasswordInputCodes = (EditText) findViewById(R.id.et_activity_setting_password_input_codes);
        etActivitySettingPasswordInputNewPassword = (EditText) findViewById(R.id.et_activity_setting_password_input_new_password);
        tvActivitySettingPasswordGetCodes = (TextView) findViewById(R.id.tv_activity_setting_password_get_codes);
        btnActivitySettingPasswordYes = (Button) findViewById(R.id.btn_activity_setting_yes);

        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The title is the same for every type value.
        tvToolbarTitle.setText("重置运力交易登录密码");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        tvActivitySettingPasswordGetCodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ssss", "获取验证码");
                getPhoneCode();
            }
        });

        btnActivitySettingPasswordYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ssss", "点击确定键");
                verificationCode();
            }
        });
    }

    /**
     * Filled only by message 0 from the "value" field of a successful code-request reply.
     */
    private String verifyCode;

    private void getPhoneCode() {
        new Thread() {
            @Override
            public void run() {
                super.run();

            }
        }.start();
    }

    /**
     * Built on the main thread as a field, so every case may touch views and show Toasts. In all
     * three cases a null obj skips the case silently, and malformed JSON only prints a stack
     * trace.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String phoneCodeMessage = (String) msg.obj;
                    JSONObject jsonObject;

                    if (phoneCodeMessage != null) {
                        try {
                            jsonObject = new JSONObject(phoneCodeMessage);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // For example, the reply {"code":0,"value":"X"} stores X here and
                                // shows the success Toast.
                                verifyCode = jsonObject.getString("value");
                                Toast.makeText(SettingPasswordActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(SettingPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    String verificationPhoneCodeMessage = (String) msg.obj;
                    JSONObject jsonObjectYanzheng;
                    if (verificationPhoneCodeMessage != null) {
                        try {
                            jsonObjectYanzheng = new JSONObject(verificationPhoneCodeMessage);
                            int code = jsonObjectYanzheng.getInt("code");
                            if (code == 0) {
                                // The reset key must be stored before resetPassword runs, since
                                // that method reads it into the request map. This is the only
                                // place resetPassword is called.
                                resetKey = jsonObjectYanzheng.getString("value");
                                resetPassword();
                            } else {
                                String message = jsonObjectYanzheng.getString("message");
                                Toast.makeText(SettingPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // This is the last step; success only shows "重置完成", and the screen stays open.
                case 2:
                    String forGetPayPassword = (String) msg.obj;
                    JSONObject jsonObject1;
                    if (forGetPayPassword != null) {
                        try {
                            jsonObject1 = new JSONObject(forGetPayPassword);
                            int code = jsonObject1.getInt("code");
                            if (code == 0) {
                                Toast.makeText(SettingPasswordActivity.this, "重置完成", Toast.LENGTH_SHORT).show();
                            } else {
                                String message = jsonObject1.getString("message");
                                Toast.makeText(SettingPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    };

    private void verificationCode() {
        new Thread() {
            @Override
            public void run() {
                super.run();

            }
        }.start();

    }

    /**
     * Set by message 1 from the "value" field of a successful check; it is sent as "resetKey".
     */
    private String resetKey;

    private void resetPassword() {
        // The input is read here on the main thread, before the worker starts, because views must
        // not be read from other threads.
        String password = etActivitySettingPasswordInputNewPassword.getText().toString();
        // The request is built only when TextIsNullUtils.textISNull returns true for both the
        // account and the new password; otherwise the method returns without any message.
        if (TextIsNullUtils.textISNull(userAccount) && TextIsNullUtils.textISNull(password)) {
            // Declared final so the worker thread below can capture it.
            final Map<String, String> map = new HashMap<String, String>();
            map.put("resetKey", resetKey);
            map.put("mobile", userAccount);
            // Only the output of YUtils.clientEncryptPassword goes into the request, never the raw
            // text from the field.
            map.put("password", YUtils.clientEncryptPassword(password));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // This call blocks on the worker thread. A null reply posts nothing, so no
                    // Toast appears.
                    String forGetPayPassword = paymentApi.forgetPayPassword(map);
                    if (forGetPayPassword != null) {
                        Log.e("payVerificationCode", forGetPayPassword);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = forGetPayPassword;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    @Override
    protected void fetchData() {

    }


    /**
     * Back navigation is delegated to onBackPressed, the same as the system back key.
     */
    public void goBack(View v) {
        onBackPressed();
    }
}
