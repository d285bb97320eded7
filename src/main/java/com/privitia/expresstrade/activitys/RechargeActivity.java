/*
 * Runs a balance recharge through WeChat Pay or Alipay. The user picks or types an amount and a
 * payment method in onClick. pay then asks the server for an order on a worker thread, and the
 * handler turns the reply into either an Alipay PayTask call or a WeChat PayReq. The token saved
 * from that order reply is sent back with the payment outcome through rechargeComplete. For Alipay
 * the outcome is the SDK result map; for WeChat it is the errCode extra that arrives with the
 * intent read in onResume. Each network call runs off the main thread and reports back through the
 * one handler, keyed by the three flag constants.
 */
package com.privitia.expresstrade.activitys;

import android.content.Intent;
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

import com.alipay.sdk.app.PayTask;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.utils.YUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends MobClickAgentActivity implements View.OnClickListener {
    /**
     * Message codes for the shared handler. SDK_PAY_FLAG carries the Alipay SDK result map,
     * RECHARGE_ORDER_FLAG the server's order reply, and PAY_RESULT_FLAG the server's reply to a
     * completion report. The values must stay distinct.
     */
    protected static final int SDK_PAY_FLAG = 0;
    protected static final int RECHARGE_ORDER_FLAG = 1;
    protected static final int PAY_RESULT_FLAG = 2;

    protected ImageButton imgbtnToolbarLeft;
    protected TextView tvToolbarTitle;
    protected TextView tvActivityRechargeWushi;
    protected TextView tvActivityRechargeYibai;
    protected TextView tvActivityRechargeWubai;
    protected TextView tvActivityRechargeYiqian;
    protected TextView tvActivityRechargeWuqian;
    protected TextView tvActivityRechargeYiwan;
    protected EditText etActivityRechargeInputMoney;
    protected TextView tvActivityRechargeWeixin;
    protected TextView tvActivityRechargeZhifubao;
    protected Button btActivityRechargeNext;
    /**
     * Order token from the server's order reply, set in the handler for Alipay or in weChat for
     * WeChat, then sent back with the payment outcome. It stays null until an order reply with
     * code 0 has been handled.
     */
    protected String token;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_recharge);
        // The app id is registered once here. weChat creates its own instance with the same id to
        // send the request.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void findViews() {
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        //50
        tvActivityRechargeWushi = (TextView) findViewById(R.id.tv_activity_recharge_wushi);
        //100
        tvActivityRechargeYibai = (TextView) findViewById(R.id.tv_activity_recharge_yibai);
        //500
        tvActivityRechargeWubai = (TextView) findViewById(R.id.tv_activity_recharge_wubai);
        //1000
        tvActivityRechargeYiqian = (TextView) findViewById(R.id.tv_activity_recharge_yiqian);
        //5000
        tvActivityRechargeWuqian = (TextView) findViewById(R.id.tv_activity_recharge_wuqian);
        //10000
        tvActivityRechargeYiwan = (TextView) findViewById(R.id.tv_activity_recharge_yiwan);
        etActivityRechargeInputMoney = (EditText) findViewById(R.id.et_activity_recharge_input_money);
        tvActivityRechargeWeixin = (TextView) findViewById(R.id.et_activity_recharge_weixin);
        tvActivityRechargeZhifubao = (TextView) findViewById(R.id.et_activity_recharge_zhifubao);
        btActivityRechargeNext = (Button) findViewById(R.id.bt_activity_recharge_next);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText("充值");
    }

    @Override
    protected void setListener() {
        tvActivityRechargeWushi.setOnClickListener(this);
        tvActivityRechargeYibai.setOnClickListener(this);
        tvActivityRechargeWubai.setOnClickListener(this);
        tvActivityRechargeYiqian.setOnClickListener(this);
        tvActivityRechargeWuqian.setOnClickListener(this);
        tvActivityRechargeYiwan.setOnClickListener(this);
        tvActivityRechargeWeixin.setOnClickListener(this);
        tvActivityRechargeZhifubao.setOnClickListener(this);
        btActivityRechargeNext.setOnClickListener(this);
    }

    @Override
    protected void fetchData() {

    }

    /**
     * Local payment choice, "weixin" or "zhifubao", set only by the two method buttons. It is null
     * until one is tapped, and the next button checks that before paying.
     */
    protected String payType;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activity_recharge_wushi:
                // Preset buttons only fill the amount field, so the user can still edit the figure
                // before pressing next.
                etActivityRechargeInputMoney.setText("50");
                break;
            case R.id.tv_activity_recharge_yibai:
                etActivityRechargeInputMoney.setText("100");
                break;
            case R.id.tv_activity_recharge_wubai:
                etActivityRechargeInputMoney.setText("500");
                break;
            case R.id.tv_activity_recharge_yiqian:
                etActivityRechargeInputMoney.setText("1000");
                break;
            case R.id.tv_activity_recharge_wuqian:
                etActivityRechargeInputMoney.setText("5000");
                break;
            case R.id.tv_activity_recharge_yiwan:
                etActivityRechargeInputMoney.setText("10000");
                break;
            case R.id.et_activity_recharge_weixin:
                payType = "weixin";
                // The chosen method gets the ic_pay_default background and the other gets
                // ic_touming, so only one shows as selected.
                tvActivityRechargeWeixin.setBackgroundResource(R.mipmap.ic_pay_default);
                tvActivityRechargeZhifubao.setBackgroundResource(R.mipmap.ic_touming);
                break;
            case R.id.et_activity_recharge_zhifubao:
                payType = "zhifubao";
                tvActivityRechargeWeixin.setBackgroundResource(R.mipmap.ic_touming);
                tvActivityRechargeZhifubao.setBackgroundResource(R.mipmap.ic_pay_default);
                break;
            case R.id.bt_activity_recharge_next:
                // Next validates in order: the amount must pass textISNull, then a method must be
                // chosen. Otherwise a toast names what is missing and no request is sent.
                String inputMoney = etActivityRechargeInputMoney.getText().toString();
                if (TextIsNullUtils.textISNull(inputMoney)) { //输入框不为空
                    // 价格只能有两位小数
                    String payMoney=YUtils.amputatedString(inputMoney,2);
                    if (payType != null) {
                        if (payType.equals("weixin")) {
                            Log.e("payType", "微信");
                            // The server's provider names differ from payType: "weixin" is sent as
                            // "Weixin" and "zhifubao" as "Alipay". The same names come back in the
                            // order reply's value.provider.
                            pay(payMoney, "Weixin");
                        } else if (payType.equals("zhifubao")) {
                            Log.e("payType", "支付宝");
                            pay(payMoney, "Alipay");
                        }
                    } else { //没有选择支付类型
                        Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * WeChat payment result code, copied from the intent extra "errCode" in onResume and forwarded
     * to the server by weChatResult.
     */
    protected String errCode;
    private IWXAPI iwxapi;

    /**
     * WeChat's result comes back on the intent that brings this screen back, read in onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * 从微信支付界面返回的时候来这里
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first launch. Any extras bundle triggers the check;
        // if it lacks "errCode", the field becomes null and weChatResult filters it out.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            errCode = extras.getString("errCode");
            weChatResult();
        }
    }

    // 执行支付请求
    private void pay(final String payMoney, final String payType) {
        // Request body for the order call: amount is the two-decimal string from onClick, and
        // provider is "Weixin" or "Alipay".
        final Map<String, String> map = new HashMap<String, String>();
        map.put("amount", payMoney);
        map.put("provider", payType);
        new Thread() {
            @Override
            public void run() {
                super.run();

                // The network call runs on this worker thread; a null reply posts nothing to the
                // handler.
                String accountreCharge = paymentApi.accountRecharge(map);


                if (accountreCharge != null) {
                    Message msg = new Message();
                    Log.e("获取到的支付信息", accountreCharge);
                    msg.what = RECHARGE_ORDER_FLAG;
                    msg.obj = accountreCharge;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views and show toasts.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    zhifubaoResult(map);

                    break;
                }
                case RECHARGE_ORDER_FLAG: {


                    String accountreCharge = (String) msg.obj;

                    try {
                        // The reply is read as code, message and value. For Alipay, value holds
                        // provider, apply and token; for WeChat it holds the pay fields and token.
                        // A parse error is only printed, so nothing is shown to the user.
                        JSONObject jsonObject = new JSONObject(accountreCharge);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("message");
                        JSONObject value = jsonObject.getJSONObject("value");
                        if (code == 0) {
                            String provider = value.getString("provider");
                            // The branch follows the server's provider, not the local payType, so
                            // the pay flow is whatever the order reply names.
                            if (provider.equals("Alipay")) {
                                final String apply = value.getString("apply");
                                token = value.getString("token");
                                payZhifubaoOrder(apply);
                            } else if (provider.equals("Weixin")) {
                                weChat(value);
                            }

                        } else {
                            Toast.makeText(RechargeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case PAY_RESULT_FLAG: {
                    // The server's answer to a payment result report: code 0 means the recharge
                    // was paid, any other code shows the server's message.
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        int code = jsonObject.getInt("code");
                        String message = code == 0 ? "充值成功" : jsonObject.getString("message");
                        Toast.makeText(RechargeActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 处理支付宝支付
     */
    private void payZhifubaoOrder(final String orderMessage) {
        //订单信息
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends and returns a map, which is handed to
                // the main thread as SDK_PAY_FLAG.
                PayTask alipay = new PayTask(RechargeActivity.this);
                Log.e("订单", orderMessage);
                Map<String, String> result = alipay.payV2(orderMessage, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信
     */

    private void weChat(JSONObject weChatData) {
        try {
            // Every field must be present in value; a missing one throws JSONException before any
            // request is sent, and only the stack trace is printed. The server key packageVal
            // feeds PayReq.packageValue.
            String appid = weChatData.getString("appid");
            String partnerid = weChatData.getString("partnerid");
            String prepayid = weChatData.getString("prepayid");
            String packageVal = weChatData.getString("packageVal");
            String noncestr = weChatData.getString("noncestr");
            String timestamp = weChatData.getString("timestamp");
            String sign = weChatData.getString("sign");

            // The token is stored before sending, so weChatResult can attach it once the result
            // intent arrives.
            token = weChatData.getString("token");


            final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");


            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.packageValue = packageVal;
            req.sign = sign;
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reports an Alipay outcome to the server by reusing the SDK's own result map as the request
     * body. Provider "Alipay" and the saved token are added, so whatever keys the SDK returned are
     * sent along with them.
     */
    private void zhifubaoResult(final Map<String, String> map) {

        /**
         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
         */

        String memo = map.get("memo");
        String result = map.get("result");
        String resultStatus = map.get("resultStatus");

        Log.e("支付宝结果", "我是memo:" + memo + "我是resule:" + result + "我是resultStatus:" + resultStatus);

        new Thread() {
            @Override
            public void run() {
                super.run();
                map.put("provider", "Alipay");
                map.put("token", token);
                // The server's reply goes to PAY_RESULT_FLAG, which shows either the success toast
                // or the server's message.
                String zhifubaoResult = paymentApi.rechargeComplete(map);
                if (zhifubaoResult != null) {
                    Log.e("支付宝", zhifubaoResult);
                    handler.obtainMessage(PAY_RESULT_FLAG, zhifubaoResult).sendToTarget();
                }
            }
        }.start();

    }

    // 查询微信结果
    private void weChatResult() {

        // Only an errCode accepted by textISNull is reported. The "" + prefixes turn a null token
        // into the text "null" instead of putting a null value in the map.
        if (TextIsNullUtils.textISNull(errCode)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("provider", "Weixin");
                    map.put("code", "" + errCode);
                    map.put("token", "" + token);

                    String weChatResult = paymentApi.rechargeComplete(map);
                    if (weChatResult != null) {
                        Log.e("微信", weChatResult);
                        handler.obtainMessage(PAY_RESULT_FLAG, weChatResult).sendToTarget();
                    }
                }
            }.start();
        }

    }

    /**
     * Public with one View parameter, the form a layout's android:onClick attribute calls; it acts
     * like the back key.
     */
    public void goBack(View v) {
        onBackPressed();
    }
}
