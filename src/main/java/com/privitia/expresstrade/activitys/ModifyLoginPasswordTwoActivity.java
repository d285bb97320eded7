/*
 * Second step of changing the login password. It takes the old password from the launching intent,
 * checks that the two new-password fields are filled and equal, and encrypts both passwords with
 * YUtils.clientEncryptPassword. It then submits them through personalApi on a worker thread. The
 * raw JSON reply is posted to handler on the main thread, which on code 0 saves the encrypted new
 * password locally and moves on to MainActivity.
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

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.utils.YUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyLoginPasswordTwoActivity extends MobClickAgentActivity {

    /**
     * Holds whatever the launching intent supplied. It is encrypted and sent as "password" along
     * with the new one.
     */
    protected String oldPassword;
    /**
     * Written on each click, then read by the worker thread and again by handler, which encrypts
     * it a second time when storing it. It keeps the plain new password for the life of the
     * activity.
     */
    protected String passwordOne;
    protected EditText inputNewPasswordOne;
    protected EditText inputNewPassword;
    protected Button btnNext;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_modify_logins_two_password);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Reads the extra under the key "lodPassword". With no extras, oldPassword stays null,
            // and that null is what gets passed to clientEncryptPassword.
            oldPassword = bundle.getString("lodPassword");
        }
    }

    @Override
    protected void findViews() {
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = findViewById(R.id.imgbtn_toolbar_left);
        inputNewPasswordOne = findViewById(R.id.ed_activity_modify_pay_two_password_input_new_password_one);
        inputNewPassword = findViewById(R.id.ed_activity_modify_pay_two_password_input_new_password);
        btnNext = findViewById(R.id.btn_activity_modify_pay_two_password_next);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("修改登录密码");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordOne = inputNewPasswordOne.getText().toString();
                String passwordTwo = inputNewPassword.getText().toString();
                // Both values must pass textISNull before anything is sent, and only then is
                // equality checked. So the mismatch toast appears only when both fields pass, and
                // every other case gets the prompt for a new password.
                boolean hasPasswordOne = TextIsNullUtils.textISNull(passwordOne);
                boolean hasPasswordTwo = TextIsNullUtils.textISNull(passwordTwo);
                if (hasPasswordOne&&hasPasswordTwo){
                    if (passwordOne.equals(passwordTwo)){
                        // The API call runs on a new thread so it stays off the UI thread. Its
                        // result reaches the screen only through handler.
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                Map<String, String> map = new HashMap<>();
                                String pass = YUtils.clientEncryptPassword(passwordOne);
                                map.put("newPassword",pass);
                                String encryptedOldPassword = YUtils.clientEncryptPassword(oldPassword);
                                map.put("password",encryptedOldPassword);
                                String reset = personalApi.modifyLoginPassword(map);
                                // A null reply posts no message, so the screen shows nothing and
                                // the user can tap again.
                                if (reset != null) {
                                    Message message = new Message();
                                    message.obj = reset;
                                    message.what = 0;
                                    handler.sendMessage(message);
                                }
                            }
                        }.start();
                    }else {
                        Toast.makeText(ModifyLoginPasswordTwoActivity.this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ModifyLoginPasswordTwoActivity.this,"请输入新密码",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void fetchData() {

    }

    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and may show toasts and start activities. Only what == 0 is
     * handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // Replaces the locally stored value under "password" with the
                            // encrypted new password before leaving for MainActivity.
                            SharedPreferencesUtils.setString(ModifyLoginPasswordTwoActivity.this,"password",YUtils.clientEncryptPassword(passwordOne));
                            Toast.makeText(ModifyLoginPasswordTwoActivity.this,"修改登录密码成功",Toast.LENGTH_SHORT).show();
                            toActivity(MainActivity.class);
                            ModifyLoginPasswordTwoActivity.this.finish();
                        }else {
                            // Any non-zero code shows the server's message text, and the activity
                            // stays open for another try.
                            String message = jsonObject.getString("message");
                            Toast.makeText(ModifyLoginPasswordTwoActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or lacks "code" or "message", ends here with
                        // only a stack trace and nothing on screen.
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Takes a View so it has the signature of a layout onClick handler. It just runs normal back
     * navigation.
     */
    public void goBack(View v){
        this.onBackPressed();
    }

}
