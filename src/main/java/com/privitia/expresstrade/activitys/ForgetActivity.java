/*
 * First step of password recovery: the user asks for a code sent to a phone number, then submits
 * that code to be checked. Each request runs on its own worker thread and reports back through
 * numbered messages to handler, which runs on the main thread and alone updates the views and the
 * shared fields. A successful send stores the parsed reply and the number that was sent, and
 * starts a 60-second countdown on the send-code text. The verify step needs those stored values;
 * when the server accepts the code, it opens ForGetTwoActivity with the number and the returned
 * reset key.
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

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.core.activitycore.ForgetCore;
import com.privitia.expresstrade.model.ForGetMessageCodeBean;
import com.privitia.expresstrade.utils.TextIsNullUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetActivity extends MobClickAgentActivity implements View.OnClickListener {

    /**
     * Obtained in setLayout from ForgetCore.getForgetCore; getMessageCode uses it to decide
     * whether the phone field may be sent.
     */
    protected ForgetCore forgetCore;
    /**
     * Parsed reply of the last send-code request that succeeded. Its value becomes verifyId in the
     * verify request, so it stays null until a code has been sent.
     */
    protected ForGetMessageCodeBean forGetMessageCodeBean;
    /**
     * Number the last code that was sent went to, kept with its reply; the verify step sends this,
     * not the current field text.
     */
    protected String phone;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected EditText etForGetPhone;
    protected EditText etForGetCodes;
    protected TextView tvForGetGetCodes;
    protected Button btnForGetNext;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_forget);
        forgetCore = ForgetCore.getForgetCore(this);
    }

    @Override
    protected void findViews() {
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        etForGetPhone = (EditText) findViewById(R.id.et_forget_phone);
        etForGetCodes = (EditText) findViewById(R.id.et_forget_codes);
        tvForGetGetCodes = (TextView) findViewById(R.id.tv_forget_get_codes);
        btnForGetNext = (Button) findViewById(R.id.btn_forget_next);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("找回密码");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        // The Next button is registered again in handler case 1; setOnClickListener replaces the
        // earlier listener, so a tap still makes one call.
        btnForGetNext.setOnClickListener(this);
        tvForGetGetCodes.setOnClickListener(this);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_get_codes:
                getMessageCode();
                break;
            case R.id.btn_forget_next:
                forGetNext();
                break;
        }
    }

    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * 获取验证码
     */

    private void getMessageCode() {
        // When forgetCore rejects the field, no request is made and only the toast in the else
        // branch shows.
        boolean canGet = forgetCore.getMessageCode(etForGetPhone);
        if (canGet) {
            // Copied into a final local, so the thread and the result message keep the number as
            // it was at tap time, even if the field is edited later.
            final String mobile = etForGetPhone.getText().toString();
            if (TextIsNullUtils.textISNull(mobile)) {
                // The request runs off the main thread; its outcome reaches the UI only as
                // messages to handler.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("mobile", mobile);
                        try {
                            String codeReply = personalApi.resetPasswordMessage(map);
                            Message msg = new Message();
                            // A null reply is reported as message 2 ("send failed") instead of
                            // being parsed.
                            if (codeReply != null) {
                                Log.e("短信验证码", codeReply);
                                msg.obj = codeReply;
                                msg.what = 1;
                                // The number goes with the reply so that case 1 stores the number
                                // that was actually sent.
                                msg.getData().putString("mobile", mobile);
                            } else {
                                msg.what = 2;
                            }
                            handler.sendMessage(msg);
                        } catch (ResponseCodeException e) {
                            e.printStackTrace();
                            // A ResponseCodeException becomes message 0, the network-failure
                            // toast.
                            handler.sendEmptyMessage(0);
                        }
                        // Message 10 is sent after every attempt, whatever its outcome; one
                        // handler queues messages in order, so tipsMessage runs after the result
                        // message.
                        handler.sendEmptyMessage(10);
                    }
                }.start();
            }
        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下一步（验证码）
     */
    private void forGetNext() {
        final String messageCode = etForGetCodes.getText().toString();
        // This checks the stored number from the last accepted send, not the phone field; it stays
        // null until handler case 1 stores it.
        if (TextIsNullUtils.textISNull(phone)) {
            if (TextIsNullUtils.textISNull(messageCode)) {
                // Without a stored send reply there is no verifyId, so the tap does nothing and
                // shows no message.
                if (forGetMessageCodeBean != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Map<String, String> map = new HashMap<String, String>();
                            // The value from the send reply ties this code check to that earlier
                            // send.
                            map.put("verifyId", forGetMessageCodeBean.getValue());
                            map.put("verifyCode", messageCode);
                            map.put("mobile", phone);
                            try {
                                String phonecodes = personalApi.phoneVerifyCodes(map);
                                // A null reply posts no result, so only message 10 follows.
                                if (phonecodes != null) {
                                    Gson gson = new Gson();
                                    // This local hides the field of the same name; the verify
                                    // reply is passed on only through msg.obj and does not replace
                                    // the stored send reply.
                                    ForGetMessageCodeBean forGetMessageCodeBean = gson.fromJson(phonecodes, ForGetMessageCodeBean.class);
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.obj = forGetMessageCodeBean;
                                    handler.sendMessage(msg);
                                }
                            } catch (ResponseCodeException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(10);
                        }
                    }.start();
                }
            } else {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Disables the send-code text, then posts the numbers 60 down to 0, one each second (61
     * messages, about 61 s). It enables the text again after the last one. An interrupted sleep
     * skips only that second's message.
     */
    private void messageTime() {
        tvForGetGetCodes.setClickable(false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 60; i >= 0; i--) {
                    try {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.obj = i;
                        msg.what = 4;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Posted after the loop, so the text becomes clickable only once the count has
                // reached 0.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvForGetGetCodes.setClickable(true);
                    }
                });
            }
        }.start();
    }

    /**
     * Built with no Looper argument, so it belongs to the thread that creates the activity, the
     * main thread. That is where all view updates here are made.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(ForgetActivity.this, "网络失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String forgetMessage = (String) msg.obj;
                    Gson gson = new Gson();
                    ForGetMessageCodeBean sendReply = gson.fromJson(forgetMessage, ForGetMessageCodeBean.class);
                    // Code 0 means success and keeps the reply and its number for the verify step.
                    // Any other code shows the server message and starts no countdown, so the user
                    // can ask again at once.
                    if (sendReply.getCode() == 0) {
                        forGetMessageCodeBean = sendReply;
                        phone = msg.getData().getString("mobile");
                        Toast.makeText(ForgetActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        messageTime();
                        // Registers the Next listener again after a successful send; setListener
                        // already registered it once.
                        btnForGetNext.setOnClickListener(ForgetActivity.this);
                    } else {
                        Toast.makeText(ForgetActivity.this, sendReply.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(ForgetActivity.this, "验证码发送失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    tipsMessage();
                    break;
                case 3:
                    // Verify reply: code 0 passes the stored number and the reply's value as
                    // resetKey to the next screen; any other code shows the server message.
                    ForGetMessageCodeBean forGetMessageCodeBean = (ForGetMessageCodeBean) msg.obj;
                    forGetMessageCodeBean.getMessage();
                    if (forGetMessageCodeBean.getCode() == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", phone);
                        bundle.putString("resetKey", forGetMessageCodeBean.getValue());
                        toActivity(ForGetTwoActivity.class, bundle);
                    } else {
                        Toast.makeText(ForgetActivity.this, forGetMessageCodeBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    // For example, 60 shows "已发送(60s)", and the final 0 restores "发送验证码".
                    int time= (int) msg.obj;
                    if(time == 0){
                        tvForGetGetCodes.setText("发送验证码");
                    }else{
                        tvForGetGetCodes.setText("已发送("+time+"s)");
                    }

                    break;
            }
        }
    };

}
