/*
 * Collects a card holder name and a card number and submits them as a new bound card. Tapping next
 * checks both fields. A worker thread then sends holder and number through
 * paymentApi.addNewBindBankCard and posts the reply to the main-thread handler. A reply with code
 * 0 shows a toast and goes back, which lets the card list screen reload in its onResume; any other
 * code shows the server's message.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 银行卡
 */

public class BindingCardActivity extends MobClickAgentActivity {
    //姓名
    protected EditText etActivityBindingCardUserName;
    //卡号
    protected EditText etActivityBindingCardCardNumber;
    //下一步
    protected Button btnActivityBindingNext;
    //返回
    protected ImageButton imgbtnToolbarLeft;
    //标题
    protected TextView tvToolbarTitle;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_binding_card);
    }

    @Override
    protected void findViews() {
        etActivityBindingCardUserName = (EditText) findViewById(R.id.et_activity_binding_card_user_name);
        etActivityBindingCardCardNumber = (EditText) findViewById(R.id.et_activity_binding_card_card_number);
        btnActivityBindingNext = (Button) findViewById(R.id.btn_activity_binding_next);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText("添加银行卡");
    }

    @Override
    protected void setListener() {
        //下一步
        btnActivityBindingNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ssss", "下一步");
                String bankCardName = etActivityBindingCardUserName.getText().toString();
                String bankCardNumber = etActivityBindingCardCardNumber.getText().toString();
                Map<String, String> map = new HashMap<String, String>();
                // The request goes out only when textISNull is true for both inputs; otherwise a
                // toast asks the user to complete the card details and nothing is sent.
                if (TextIsNullUtils.textISNull(bankCardName) && TextIsNullUtils.textISNull(bankCardNumber)) {
                    // The keys holder and number are the request parameters for the new card.
                    map.put("holder", bankCardName);
                    map.put("number", bankCardNumber);
                    //新绑定银行卡
                    bindNewBankCard(map);
                } else {
                    Toast.makeText(BindingCardActivity.this, "请完善银行卡信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void fetchData() {

    }

    private void bindNewBankCard(final Map<String, String> map) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The network call runs off the main thread; a null reply posts nothing, so the
                // screen stays as it is without any feedback.
                String newBankCardMessage = paymentApi.addNewBindBankCard(map);
                if (newBankCardMessage != null) {
                    Message msg = new Message();
                    Log.e("newBankCard", newBankCardMessage);
                    msg.what = 1;
                    msg.obj = newBankCardMessage;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Bound to the main thread, so handleMessage may show toasts and close the screen; what 1
     * carries the raw JSON reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String newBankCardMessage = (String) msg.obj;
                    try {
                        // Expects a JSON object with an int code and a string message; a parse
                        // failure is only logged.
                        JSONObject jsonObject = new JSONObject(newBankCardMessage);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("message");
                        if (code == 0) {
                            Toast.makeText(BindingCardActivity.this, "添加完成", Toast.LENGTH_SHORT).show();
                            // Going back after success returns to the card list, whose onResume
                            // refetches and shows the new card.
                            onBackPressed();
                        } else {
                            Toast.makeText(BindingCardActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //返回
    public void goBack(View view) {
        onBackPressed();
    }
}
