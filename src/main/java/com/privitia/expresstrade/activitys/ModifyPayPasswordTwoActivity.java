/*
 * Lets the user enter a new payment password twice and sends it either as a change of the current
 * password or as a reset, depending on the extras the screen was opened with. setLayout copies
 * resetKey, userAccount and oldPassword from the intent, and later steps read them, so it must run
 * before the button can be pressed. The Next listener checks both inputs and calls modifyPassword,
 * which routes to resetPassword or modify. Each route makes its request on a new thread and posts
 * the raw reply to handler with what 0 for modify or 1 for reset. handleMessage parses the JSON
 * "code"; 0 opens WalletActivity and finishes, anything else toasts the server message.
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
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.utils.YUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:设置新密码
 */
public class ModifyPayPasswordTwoActivity extends MobClickAgentActivity {

    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected EditText inputNewPasswordOne, inputNewPassword;
    protected Button btnNext;
    protected String newPassword, type;
    protected String oldPassword;
    protected String resetKey, userAccount;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_modify_pay_two_password);
        // The values come only from the intent extras; with no extras, or a missing key, the field
        // stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            resetKey = bundle.getString("resetKey");
            userAccount = bundle.getString("userAccount");
            type = bundle.getString("password");
            oldPassword = bundle.getString("oldPassword");
        }
    }

    @Override
    protected void findViews() {
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        inputNewPasswordOne = (EditText)
                findViewById(R.id.ed_activity_modify_pay_two_password_input_new_password_one);
        inputNewPassword = (EditText)
                findViewById(R.id.ed_activity_modify_pay_two_password_input_new_password);
        btnNext = (Button) findViewById(R.id.btn_activity_modify_pay_two_password_next);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("重置支付密码");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        if(TextIsNullUtils.textISNull(resetKey)){

        }
    }

    @Override
    protected void setListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPasswordOne = inputNewPasswordOne.getText().toString();
                newPassword = inputNewPassword.getText().toString();
                // Both fields must pass textISNull before they are compared; otherwise the user is
                // asked to enter a new password. newPassword is kept in a field because modify and
                // resetPassword read it later.
                if (TextIsNullUtils.textISNull(newPassword) && TextIsNullUtils.textISNull(newPasswordOne)) {
                    // This is exact string equality, so "123456" and "123456 " count as different
                    // and the mismatch toast is shown.
                    if (newPassword.equals(newPasswordOne)) {
                        modifyPassword();
                    } else {
                        Toast.makeText(ModifyPayPasswordTwoActivity.this,
                                "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ModifyPayPasswordTwoActivity.this,
                            "请输入新密码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * resetKey alone decides the flow: a value that passes textISNull leads to resetPassword,
     * anything else to modify.
     */
    private void modifyPassword(){
        if (TextIsNullUtils.textISNull(resetKey)) {
            resetPassword();
        } else {
            modify();
        }
    }

    /**
     * 修改支付密码
     */
    private void modify() {
        // The plain-text comparison happens before encryption, so an unchanged password is
        // rejected on the device and no request is sent.
        if (oldPassword.equals(newPassword)) {
            Toast.makeText(ModifyPayPasswordTwoActivity.this,
                    "新旧密码不能相同", Toast.LENGTH_SHORT).show();
        } else {
            // The request runs off the main thread; only the reply string comes back, through
            // handler, so the toast and navigation happen on the thread that created handler.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Map<String, String> map = new HashMap<>();
                    // Without an old password nothing is sent and no message is posted, so the
                    // screen stays as it is.
                    if (oldPassword != null) {
                        // Both passwords go through YUtils.clientEncryptPassword before being put
                        // in the request map under "password" and "newPassword".
                        map.put("password", YUtils.clientEncryptPassword(oldPassword));
                        map.put("newPassword", YUtils.clientEncryptPassword(newPassword));
                        String modifyPasswordReply = paymentApi.modifyPassword(map);
                        // A null reply posts nothing, so the user sees no response in that case.
                        if (modifyPasswordReply != null) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = modifyPasswordReply;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }.start();
        }
    }

    private void resetPassword() {
        // Reset needs the account and the new password to pass textISNull; if either fails, the
        // method returns without a request or a message.
        if (TextIsNullUtils.textISNull(userAccount) && TextIsNullUtils.textISNull(newPassword)) {
            // The map is built on the calling thread and made final so the worker can read it; it
            // holds resetKey, the account as "mobile" and the encrypted new password as
            // "password", with no old password.
            final Map<String, String> map = new HashMap<>();
            map.put("resetKey", resetKey);
            map.put("mobile", userAccount);
            map.put("password", YUtils.clientEncryptPassword(newPassword));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String forGetPayPassword = paymentApi.forgetPayPassword(map);
                    if (forGetPayPassword != null) {
                        Log.e("payVerificationCode", forGetPayPassword);
                        Message msg = new Message();
                        msg.what = 1;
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
     * As a field initializer it binds to the looper of the thread that constructs the activity, so
     * handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String modifyPasswordReply = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(modifyPasswordReply);
                        // getInt throws JSONException when the reply is not valid JSON or "code"
                        // is missing or not a number; the catch only prints it, so the user sees
                        // nothing.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            Toast.makeText(ModifyPayPasswordTwoActivity.this,
                                    "修改密码成功", Toast.LENGTH_SHORT).show();
                            // On success the wallet screen is opened and this one finished, so
                            // going back does not return to the password form.
                            toActivity(WalletActivity.class);
                            ModifyPayPasswordTwoActivity.this.finish();
                        } else {
                            // Any non-zero code shows the server's "message"; if that key is
                            // missing, getString throws and the catch prints the exception.
                            String message = jsonObject.getString("message");
                            Toast.makeText(ModifyPayPasswordTwoActivity.this,
                                    message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    String forGetPayPassword = (String) msg.obj;
                    if (forGetPayPassword != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(forGetPayPassword);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Toast.makeText(ModifyPayPasswordTwoActivity.this, "重置完成", Toast.LENGTH_SHORT).show();
                                toActivity(WalletActivity.class);
                                ModifyPayPasswordTwoActivity.this.finish();
                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(ModifyPayPasswordTwoActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 返回按钮点击
     */
    public void goBack(View v) {
        // Delegates to onBackPressed, so leaving through the toolbar button behaves like the
        // system back key.
        this.onBackPressed();
    }
}
