/*
 * Resets the pay password through phone verification in two round trips. First the mobile number
 * goes to paymentApi.paySendPhoneCode on a worker thread; a code-0 reply supplies the id kept in
 * verifyCode and starts a countdown on the send button. Then the typed code is checked with
 * paymentApi.payValidatePhoneCode, together with that id and the same number. A code-0 reply there
 * yields a reset key, which is passed with the number to ModifyPayPasswordTwoActivity. Every
 * worker thread reports through handler, whose what values 0, 1 and 4 select the kind of reply.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.utils.TextIsNullUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPayPasswordPhoneActivity extends MobClickAgentActivity {
    /**
     * Holds the mobile number, not a code. It is capped at 11 characters and read into userAccount
     * when a code is requested.
     */
    protected EditText etActivitySettingPasswordInputCodes;
    protected TextView tvActivitySettingPasswordGetCodes;
    /**
     * Holds the SMS code: digits only, at most 8, read by verificationCode.
     */
    protected EditText etActivitySettingPasswordInputNewPassword;
    protected Button btnActivitySettingPasswordYes;
    /**
     * Set only inside getPhoneCode, on the worker thread. Verification reuses it, so it is the
     * number from the last send tap even if the field was edited afterwards.
     */
    protected String userAccount;
    /**
     * Id returned by a successful send, later sent as "verifyId" when the code is checked. It
     * stays null until a send succeeds.
     */
    private String verifyCode;
    /**
     * Reset key from a successful check, forwarded to the next screen under "resetKey".
     */
    private String resetKey;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_setting_password);
    }

    @Override
    protected void findViews() {
        etActivitySettingPasswordInputCodes = findViewById(R.id.et_activity_setting_password_input_codes);
        etActivitySettingPasswordInputNewPassword = findViewById(R.id.et_activity_setting_password_input_new_password);
        tvActivitySettingPasswordGetCodes = findViewById(R.id.tv_activity_setting_password_get_codes);
        btnActivitySettingPasswordYes = findViewById(R.id.btn_activity_setting_yes);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("重置支付密码");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);

        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        etActivitySettingPasswordInputCodes.setFilters(filters);

        InputFilter[] filterTwo = {new InputFilter.LengthFilter(8)};
        etActivitySettingPasswordInputNewPassword.setFilters(filterTwo);

        etActivitySettingPasswordInputNewPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void setListener() {
        tvActivitySettingPasswordGetCodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ssss","获取验证码");
                getPhoneCode();
            }
        });
        btnActivitySettingPasswordYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ssss","点击确定键");
                verificationCode();
            }
        });
    }

    private void getPhoneCode() {
        //获取手机验证码接口
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> phoneCodeMap = new HashMap<>();
                userAccount = etActivitySettingPasswordInputCodes.getText().toString();
                // With an empty number no request is made. The toast must go through runOnUiThread
                // because this branch runs on the worker thread.
                if (TextIsNullUtils.textISNull(userAccount)){
                    phoneCodeMap.put("mobile", userAccount);
                    // A null reply posts nothing, so the countdown does not start and the send
                    // label stays usable.
                    String messageCode = paymentApi.paySendPhoneCode(phoneCodeMap);
                    if (messageCode != null) {
                        Log.e("messageCode", messageCode);
                        Message message = new Message();
                        message.what = 0;
                        message.obj = messageCode;
                        handler.sendMessage(message);
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ModifyPayPasswordPhoneActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }
    //验证手机验证码接口
    private void verificationCode() {
        final String phoneCode = etActivitySettingPasswordInputNewPassword.getText().toString();
        // userAccount is null until a send has been tried, so tapping confirm first gets the
        // phone-number toast even when a number is typed. The request starts only when both checks
        // pass.
        if (TextIsNullUtils.textISNull(userAccount)) {

            if (TextIsNullUtils.textISNull(phoneCode)) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Map<String, String> phoneCodeMap = new HashMap<>();
                        phoneCodeMap.put("mobile", userAccount);
                        // Pairs the id from the send reply with the code the user typed. If no
                        // send has succeeded yet, verifyCode is still null here.
                        phoneCodeMap.put("verifyId", verifyCode);
                        phoneCodeMap.put("verifyCode", phoneCode);
                        String payVerificationCode = paymentApi.payValidatePhoneCode(phoneCodeMap);
                        if (payVerificationCode != null) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = payVerificationCode;
                            handler.sendMessage(message);
                        }
                    }
                }.start();
            } else {
                Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void fetchData() {

    }

    /**
     * Built on the main thread, so all three cases may touch views. JSON errors in cases 0 and 1
     * are only printed, leaving the screen unchanged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://获取手机验证码接口成功调用的方法
                    String phoneCodeMessage = (String) msg.obj;
                    if (phoneCodeMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(phoneCodeMessage);
                            int code = jsonObject.getInt("code");
                            // Only code 0 stores the id and starts the countdown. Otherwise the
                            // server message is shown and the send label stays clickable for
                            // another try.
                            if (code == 0){
                                //获取验证码
                                verifyCode = jsonObject.getString("value");
                                //获取验证码倒计时
                                messageTime();
                                Toast.makeText(ModifyPayPasswordPhoneActivity.this,"验证码发送成功",Toast.LENGTH_SHORT).show();
                            }else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(ModifyPayPasswordPhoneActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1://验证手机验证码接口成功调用的方法
                    String verificationPhoneCodeMessage = (String) msg.obj;
                    if (verificationPhoneCodeMessage != null){
                        try {
                            JSONObject jsonObject = new JSONObject(verificationPhoneCodeMessage);
                            int code = jsonObject.getInt("code");
                            if (code == 0){
                                //获取重置密钥
                                resetKey = jsonObject.getString("value");
                                // The number and reset key travel together to the next screen.
                                // finish then drops this screen, so the code step is not returned
                                // to.
                                Bundle bundle = new Bundle();
                                bundle.putString("resetKey",resetKey);
                                bundle.putString("userAccount",userAccount);
                                toActivity(ModifyPayPasswordTwoActivity.class,bundle);
                                finish();
                            }else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(ModifyPayPasswordPhoneActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    //获取验证码的倒计时
                    int time = (int) msg.obj;
                    if (time == 0) {
                        tvActivitySettingPasswordGetCodes.setText("发送验证码");
                    } else {
                        tvActivitySettingPasswordGetCodes.setText("已发送(" + msg.obj + "s)");
                    }
                    break;
            }
        }
    };

    private void messageTime() {
        // Disabled for the whole countdown so a second code cannot be requested while it runs. The
        // Runnable after the loop turns it back on.
        tvActivitySettingPasswordGetCodes.setClickable(false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The thread sleeps before each tick. The first label, "60s", appears after one
                // second, and 0 arrives after about 61 seconds; it stops once the screen finishes.
                for (int i = 60; i >= 0 && !isFinishing(); i--) {
                    try {
                        // An interrupt skips that tick's message, but the loop still goes on to
                        // the next value.
                        Thread.sleep(1000);
                        Message message = new Message();
                        message.obj = i;
                        message.what = 4;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when the loop stopped early because the activity is finishing. It also
                // resets the label a second time after the 0 tick.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvActivitySettingPasswordGetCodes.setClickable(true);
                        tvActivitySettingPasswordGetCodes.setText("发送验证码");
                    }
                });
            }
        }.start();
    }

    public void goBack(View v){
        this.onBackPressed();
    }
}
