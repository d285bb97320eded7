/*
 * Final step of a password reset. It takes "mobile" and "resetKey" from the intent into map,
 * checks that both password fields are non-empty and equal, and adds the YUtils-encrypted
 * password. It then sends map through personalApi.getPhoneNumberResetPassword on a background
 * thread. A response with code 0 saves the login status, the returned token, the current time and
 * the encrypted password to shared preferences and posts message 1, which toasts success, opens
 * MainActivity and finishes the collected activities. Any other code posts message 2 with the
 * server's message, and message 10 is posted after every attempt.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.model.ForGetTwoBean;
import com.privitia.expresstrade.utils.ActivityCollector;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.YUtils;

import java.util.HashMap;
import java.util.Map;

public class ForGetTwoActivity extends MobClickAgentActivity {
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected EditText etForGetTwoNewPassword;
    protected EditText etForGetTwoNewPasswordAgain;
    protected Button btForGetTwoCarryOut;

    /**
     * Request parameters, keyed mobile, resetKey and password; password is overwritten on each
     * tap.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * 设置布局
     */
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_for_get_two);
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            map.put("mobile",extras.getString("mobile"));
            map.put("resetKey",extras.getString("resetKey"));
        }
    }

    /**
     * what codes: 1 means success, 2 means a server error text in obj, and 10 is sent after every
     * request whatever the outcome.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(ForGetTwoActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
                    toActivity(MainActivity.class);
                    finish();
                    ActivityCollector.finishAll();
                    break;
                case 10:
                    tipsMessage();
                    break;
                case 2:
                    String message = (String) msg.obj;
                    Toast.makeText(ForGetTwoActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 查找界面控件
     */
    @Override
    protected void findViews() {
        this.tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        this.imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        this.etForGetTwoNewPassword = (EditText) findViewById(R.id.et_for_get_two_new_password);
        this.etForGetTwoNewPasswordAgain = (EditText) findViewById(R.id.et_for_get_two_new_password_again);
        this.btForGetTwoCarryOut = (Button) findViewById(R.id.bt_for_get_two_carry_out);
    }

    /**
     * 配置界面控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        this.tvToolbarTitle.setText("设置新密码");
        this.imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 监听
     */
    @Override
    protected void setListener() {
        this.btForGetTwoCarryOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = etForGetTwoNewPassword.getText().toString();
                String newPasswordAgain = etForGetTwoNewPasswordAgain.getText().toString();
                // getText().toString() never returns null, so emptiness is the real test. Checks
                // run in order: first field, second field, then equality. For example, "abc" and
                // "abd" show the mismatch toast and send no request.
                if (newPassword != null && !newPassword.isEmpty()) {
                    if (newPasswordAgain != null && !newPasswordAgain.isEmpty()) {
                        if (newPassword.equals(newPasswordAgain)) {
                            // Only the encrypted form is sent and stored in preferences.
                            String encryptPassword = YUtils.clientEncryptPassword(newPassword);
                            map.put("password",encryptPassword);
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        String data = personalApi.getPhoneNumberResetPassword(map);
                                        if (data != null) {
                                            Gson gson = new Gson();
                                            ForGetTwoBean forGetTwoBean = gson.fromJson(data, ForGetTwoBean.class);
                                            // Code 0 means success, and getValue() carries the new
                                            // user token.
                                            if (forGetTwoBean.getCode() == 0) {
                                                SharedPreferencesUtils.setString(ForGetTwoActivity.this, "loginStatus", "1");
                                                SharedPreferencesUtils.setString(ForGetTwoActivity.this,"userToken",forGetTwoBean.getValue());
                                                long timeStamp = System.currentTimeMillis();
                                                SharedPreferencesUtils.setLong(ForGetTwoActivity.this, "lastTime",timeStamp);
                                                SharedPreferencesUtils.setString(ForGetTwoActivity.this, "password", map.get("password"));
                                                handler.sendEmptyMessage(1);
                                            } else {
                                                Message message = new Message();
                                                message.what = 2;
                                                message.obj = forGetTwoBean.getMessage();
                                                handler.sendMessage(message);
                                            }
                                        }
                                    } catch (ResponseCodeException e) {
                                        e.printStackTrace();
                                    }
                                    // This runs after both success and failure. On success,
                                    // message 1 is queued before 10 on the same handler, so it is
                                    // handled first.
                                    handler.sendEmptyMessage(10);
                                }
                            }.start();
                        } else {
                            Toast.makeText(ForGetTwoActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ForGetTwoActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForGetTwoActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 逻辑功能
     */
    @Override
    protected void fetchData() {

    }

    /**
     * Behaves the same as pressing Back.
     */
    public void goBack(View view) {
        onBackPressed();
    }
}
