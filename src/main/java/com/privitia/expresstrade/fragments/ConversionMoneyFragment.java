/*
 * Shows a screen for exchanging funds between the simulated and the real account, with the
 * direction set by the "type" argument. fetchData calls getData, which fetches the ready data on a
 * background thread and posts it to the handler as message 1. fillData then stores capital,
 * balance and rate and shows the amount that can be exchanged. Typing an amount shows the
 * converted total. A click checks the amount through convertMoneyCore and sends the request on
 * another thread, whose reply comes back as message 2. The click does nothing until the ready data
 * has filled capital and balance.
 */
package com.privitia.expresstrade.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.core.activitycore.ConvertMoneyCore;
import com.privitia.expresstrade.model.ConversionMoneyBean;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金兑换界面
 */
public class ConversionMoneyFragment extends BaseFragment implements TextWatcher{
    protected EditText etConversionMoneyRedemptionAmount; //用户填写的兑换金额
    protected TextView tvConversionMoneyRedemptionInstructions; //兑换说明
    protected TextView tvConversionMoneyConvertibleAmount; //可兑换金额
    protected TextView tvConversionMoneyRedemptionAmount; //兑换总额
    protected Button btnConversionMoneyRedemption; //兑换按钮
    /**
     * Last raw JSON from the ready request, parsed by fillData.
     */
    private String readyData;
    private String capital; //类型为0时可兑换的资金
    private String balance; //类型为1时可兑换的资金
    private String rate; //兑换比例
    protected String type; //兑换类型  0:模拟兑换为真实  1:真实兑换为模拟
    private boolean isItLegal; //检验数据是否合法
    private ConvertMoneyCore convertMoneyCore; //one per screen, so its 60-second lock holds between clicks

    /**
     * A Handler built without a Looper uses the Looper of the thread that creates the fragment, so
     * both worker threads update the views on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    readyData = (String) msg.obj;
                    // msg.obj stays null when the request returned nothing, so the old capital,
                    // balance and rate are kept.
                    if(readyData!=null){
                        fillData(readyData);
                    }
                    break;
                case 2:
                    String requestResults = (String) msg.obj; //请求结果
                    Gson gson = new Gson();
                    ConversionMoneyBean conversionMoneyBean = null;
                    try {
                        conversionMoneyBean = gson.fromJson(requestResults,ConversionMoneyBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                        // Gson gives null for a missing or empty reply: the exchange failed.
                        if(conversionMoneyBean==null){
                            Toast.makeText(mActivity, "兑换失败", Toast.LENGTH_SHORT).show();
                        }else if(conversionMoneyBean.getCode()==0){
                            Toast.makeText(mActivity, "兑换成功", Toast.LENGTH_SHORT).show();
                            getData();
                        }else{
                            // Any other code shows the server's own message.
                            Toast.makeText(mActivity, conversionMoneyBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    //填充数据
    private void fillData(String readyData){
        try {
            JSONObject jsonObject = new JSONObject(readyData);
            // getString throws when a key is missing, so the fields after it keep their old values
            // and the exception is only printed.
            capital = jsonObject.getString("capital");
            balance = jsonObject.getString("balance");
            rate = jsonObject.getString("rate");
            Log.e("capitallcapital",capital+":"+balance+":"+rate);
            // A type other than "0" or "1" leaves both labels unchanged.
            if(type!=null){
                if(type.equals("0")){
                   if(capital!=null){
                       tvConversionMoneyConvertibleAmount.setText(capital);
                   }
                   tvConversionMoneyRedemptionInstructions.setText("真实资金将增加 :");
                }
                if(type.equals("1")){
                    if(balance!=null){
                        tvConversionMoneyConvertibleAmount.setText(balance);
                    }
                    tvConversionMoneyRedemptionInstructions.setText("模拟资金将增加 :");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void setLayoutRes() {
        layoutRes =  R.layout.fragment_conversion_money;
        convertMoneyCore = ConvertMoneyCore.getConvertMoneyCore(mActivity);
        // Without arguments type stays null, and then clicks on the exchange button do nothing.
        Bundle bundle = getArguments();
        if(bundle!=null){
            type = bundle.getString("type");
        }

    }

    @Override
    protected void findViews(View v) {
        etConversionMoneyRedemptionAmount = (EditText) v.findViewById(R.id.et_conversion_money_redemption_amount);
        tvConversionMoneyRedemptionInstructions = (TextView) v.findViewById(R.id.tv_conversion_money_redemption_instructions);
        tvConversionMoneyConvertibleAmount = (TextView) v.findViewById(R.id.tv_conversion_money_convertible_amount);
        btnConversionMoneyRedemption = (Button) v.findViewById(R.id.btn_conversion_money_redemption);
        tvConversionMoneyRedemptionAmount = (TextView) v.findViewById(R.id.tv_conversion_money_redemption_amount);

    }

    @Override
    protected void setupViews(View v) {
        btnConversionMoneyRedemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使用工具类 检验用户填写达到金额是否合理
                String inputMoney = etConversionMoneyRedemptionAmount.getText().toString();
                // getText().toString() is not null, so this check in effect waits for the ready
                // data and a known type.
                if(inputMoney!=null && capital!=null && balance!=null && type!=null){
                    if(type.equals("0")){ //模拟兑换成真实
                        // Type 0 checks the amount against capital, type 1 against balance.
                        isItLegal  = convertMoneyCore.prepareExchange(inputMoney, capital, type);
                        Log.e("ssss",1+""+isItLegal);
                        if(isItLegal){
                            sendRedemptionRequest(inputMoney,type);
                            // This fetch runs at the same time as the exchange request, so it may
                            // still show the old amounts; the success reply fetches again.
                            getData();
                        }
                    }else if(type.equals("1")){ //真实兑换成模拟
                        isItLegal  = convertMoneyCore.prepareExchange(inputMoney, balance, type);
                        Log.e("ssss",2+""+isItLegal);
                        if(isItLegal){
                            sendRedemptionRequest(inputMoney,type);
                            getData();
                        }
                    }

                }
            }
        });

    }
    //准备好发送的数据 发送兑换请求
    public void sendRedemptionRequest(String inputMoney ,String type){
        final Map<String, String> map = new HashMap<>();
        map.put("type", type);
        double doubleInputMoney = Double.parseDouble(inputMoney);
        // The amount sent is cut toward zero, so "123.99" is sent as "123".
        int intInputMoney = (int) doubleInputMoney;
        String stringInputMoney = ""+intInputMoney;
        map.put("amount", stringInputMoney);
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The network call runs off the UI thread, and a null result is handled in case 2.
                String result = tradeApi.sendConversionMoney(map,mActivity);
                Log.e("ssss",result+"");
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();

    }

    @Override
    protected void setListener(View v) {
        etConversionMoneyRedemptionAmount.addTextChangedListener(this);
    }

    @Override
    protected void fetchData(View v) {
        getData();
    }
    public void getData(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                String readyData = tradeApi.getConversionMoneyReady();
                Message msg = new Message();
                msg.what=1;
                // obj is left null on a failed fetch so that case 1 skips fillData.
                if(readyData!=null){
                    msg.obj = readyData;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /*以下为监听兑换框相关代码和方法*/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String inputMoney = etConversionMoneyRedemptionAmount.getText().toString(); //用户填写的兑换金额
            if(inputMoney!=null && rate!=null){
                // Empty or partial input such as "." throws NumberFormatException, which is caught
                // below, so the previous total stays on screen.
                double inputDouble = Double.parseDouble(inputMoney);
                double rates = Double.parseDouble(rate);
                double total = 0;
                // Type 1 multiplies by the rate and type 0 divides by it. With rate "2" and input
                // 10, type 1 shows 20.00 and type 0 shows 5.00.
                if(type.equals("1")){
                    total = inputDouble * rates;
                }else{
                    total = inputDouble / rates;
                }
                // Building the BigDecimal from the double's string rounds the short decimal form,
                // not its binary expansion. 10/3 gives "3.3333333333333335", shown as 3.33. A zero
                // rate with type 0 gives "Infinity", which BigDecimal rejects with the caught
                // NumberFormatException.
                BigDecimal exactTotal = new BigDecimal(""+total);
                BigDecimal roundedTotal = exactTotal.setScale(2,BigDecimal.ROUND_HALF_UP);
                tvConversionMoneyRedemptionAmount.setText(roundedTotal.toString());
                // This is only a warning and does not block the click. 99999999 itself triggers it
                // because the test is strictly less than.
                if(!(inputDouble<99999999)){
                    Toast.makeText(mActivity, "单次兑换金额不得超过99999999元", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (NumberFormatException e) {

        }

    }

    /**
     * Left empty; the total is worked out in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
