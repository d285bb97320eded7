/*
 * Order-entry screen for one contract. fillData turns a JSON quote into PrincipalOrderData, paints
 * the best sell and buy quotes, current price, funds, price step and holdings, and seeds the price
 * box. All six buttons go to onClick: the two step buttons move the entered price by the price
 * step, and the four order buttons call newOpenTrading with a type code "0" to "3". newOpenTrading
 * checks the input with buyingCapacity, sellingCapacity or sellHands, builds a string map with the
 * contract id, and asks for confirmation in showDialog. Confirming sends the map from a worker
 * thread, and the reply comes back through handler to be toasted. The id comes from the arguments
 * in setLayoutRes and principalOrder from fillData; until both are set, no order dialog appears.
 */
package com.privitia.expresstrade.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.core.activitycore.PrinCipalOrderFragmentCore;
import com.privitia.expresstrade.model.PrincipalOrderData;
import com.privitia.expresstrade.utils.YUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易合约下单界面
 */

public class PrincipalOrderFragment extends BaseFragment implements View.OnClickListener{
    // 合约名称&代码 tvPrincipalOrderNameAndCode
    protected TextView tvPrincipalOrderNameAndCode;
    // 卖单运力 tvPrincipalOrderSellTransportCapacity
    protected TextView tvPrincipalOrderSellTransportCapacity;
    // 卖单价格 tvPrincipalOrderSellPrice
    protected TextView tvPrincipalOrderSellPrice;
    // 卖单总量 tvPrincipalOrderSellAmount
    protected TextView tvPrincipalOrderSellAmount;
    // 当前价格 tvPrincipalOrderNowsPrice(标识符tv_principal_order_nows_price)
    protected TextView tvPrincipalOrderNowsPrice;
    // 当前价格 tvPrincipalOrderPrice(标识符tv_principal_order_price)
    protected TextView tvPrincipalOrderPrice;
    // 买单运力 tvPrincipalOrderBuyTransportCapacity
    protected TextView tvPrincipalOrderBuyTransportCapacity;
    // 买单价格 tvPrincipalOrderBuyPrice
    protected TextView tvPrincipalOrderBuyPrice;
    // 买单总量 tvPrincipalOrderBuyAmount
    protected TextView tvPrincipalOrderBuyAmount;
    // 可用资金的总量（元）tvPrincipalOrderAvailableFunds
    protected TextView tvPrincipalOrderAvailableFunds;
    // 加价的按钮 tvPrincipalOrderIncrease
    protected TextView tvPrincipalOrderIncrease;
    // 输入价格的编辑框 etPrincipalOrderInputPrice
    protected EditText etPrincipalOrderInputPrice;
    // 减价的按钮 tvPrincipalOrderReduceThePrice
    protected TextView tvPrincipalOrderReduceThePrice;
    // 买卖的总量 etPrincipalOrderBuyAndSellAmount
    protected EditText etPrincipalOrderBuyAndSellAmount;
    // 买入按钮 tvPrincipalOrderBuying
    protected TextView tvPrincipalOrderBuying;
    // 卖出按钮 tvPrincipalOrderSelling
    protected TextView tvPrincipalOrderSelling;
    // 买入单 tvPrincipalOrderBuyOrderAmount
    protected TextView tvPrincipalOrderBuyOrderAmount;
    // 卖出单 tvPrincipalOrderSellOrderAmount
    protected TextView tvPrincipalOrderSellOrderAmount;
    // 持卖转手
    protected TextView tvPrincipalOrderSellHands;
    // 持买转手
    protected TextView tvPrincipalOrderBuyHands;
    // 合约的id
    protected String id = "";
    /**
     * Contract name passed to fillData; showDialog uses it as the dialog title and leaves the
     * title out while it is null.
     */
    protected String name;
    // 刷新展示ui的数据类
    private PrincipalOrderData principalOrder;
    private PrinCipalOrderFragmentCore prinCipalOrderFragmentCore;
    /**
     * Order type codes sent as the "type" field. newOpenTrading and showDialog compare against the
     * literals "0" to "3" instead of these fields, so a changed code has to be changed in all
     * three places.
     */
    private String NEW_OPEN_BUY = "0";
    private String NEW_OPEN_SELL = "1";
    private String OPEN_INTEREST_SELL = "2";
    private String OPEN_INTEREST_BUY = "3";

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; the worker thread in showDialog posts its results here so the Toasts are made
     * on that thread rather than the worker.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries the sendOrder reply string; what 20 is posted after every confirmed
            // order, after what 1 when there was a reply.
            switch (msg.what){
                // 下单结果
                case 1:
                    String principal = (String) msg.obj;
                    if(principal != null){
                        try {
                            JSONObject jsonObject = new JSONObject(principal);
                            // getInt and getString throw JSONException when the reply is not JSON
                            // or lacks code or message; the catch then only prints the trace and
                            // no toast appears. Code 0 shows the success toast, and any other code
                            // shows the server's message text.
                            int code = jsonObject.getInt("code");
                            if(code == 0){
                                Toast.makeText(mActivity,"交易成功",Toast.LENGTH_SHORT).show();
                            }else{
                                String message = jsonObject.getString("message");
                                Toast.makeText(mActivity,message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
                case 20:
                    // Runs whether or not a reply arrived, since showDialog posts 20
                    // unconditionally.
                    tipsMessage();
                    break;
            }
        }
    };

    @Override
    protected void setLayoutRes() {
        // The contract id comes from the "id" argument. Bundle.getString returns null when the key
        // is missing, and a null id later makes newOpenTrading throw on id.isEmpty(); onClick
        // swallows that, so no dialog opens.
        this.layoutRes = R.layout.fragment_principal_order;
        prinCipalOrderFragmentCore = PrinCipalOrderFragmentCore.getPrinCipalOrderCore(mActivity);
        Bundle bundle = getArguments();
        if(bundle != null){
            id  = bundle.getString("id");
        }
    }

    @Override
    protected void findViews(View v) {
        //合约名称&代码 tvPrincipalOrderNameAndCode
        tvPrincipalOrderNameAndCode = (TextView) v.findViewById(R.id.tv_principal_order_name_and_code);
        // 卖单运力 tvPrincipalOrderSellTransportCapacity
        tvPrincipalOrderSellTransportCapacity = (TextView) v.findViewById(R.id.tv_principal_order_sell_transport_capacity);
        // 卖单价格 tvPrincipalOrderSellPrice
        tvPrincipalOrderSellPrice = (TextView) v.findViewById(R.id.tv_principal_order_sell_price);
        // 卖单总量 tvPrincipalOrderSellAmount
        tvPrincipalOrderSellAmount = (TextView) v.findViewById(R.id.tv_principal_order_sell_amount);
        // 当前价格 tvPrincipalOrderNowsPrice(标识符tv_principal_order_nows_price)
        tvPrincipalOrderNowsPrice = (TextView) v.findViewById(R.id.tv_principal_order_nows_price);
        // 当前价格 tvPrincipalOrderPrice(标识符tv_principal_order_price)
        tvPrincipalOrderPrice = (TextView) v.findViewById(R.id.tv_principal_order_price);
        // 买单运力 tvPrincipalOrderBuyTransportCapacity
        tvPrincipalOrderBuyTransportCapacity = (TextView) v.findViewById(R.id.tv_principal_order_buy_transport_capacity);
        // 买单价格 tvPrincipalOrderBuyPrice
        tvPrincipalOrderBuyPrice = (TextView) v.findViewById(R.id.tv_principal_order_buy_price);
        // 买单总量 tvPrincipalOrderBuyAmount
        tvPrincipalOrderBuyAmount = (TextView) v.findViewById(R.id.tv_principal_order_buy_amount);
        // 可用资金的总量（元）tvPrincipalOrderAvailableFunds
        tvPrincipalOrderAvailableFunds = (TextView) v.findViewById(R.id.tv_principal_order_available_funds);
        // 加价的按钮 tvPrincipalOrderIncrease
        tvPrincipalOrderIncrease = (TextView) v.findViewById(R.id.tv_principal_order_increase);
        //输入价格的编辑框 etPrincipalOrderInputPrice
        etPrincipalOrderInputPrice = (EditText) v.findViewById(R.id.tv_principal_order_input_price);
        // 减价的按钮 tvPrincipalOrderReduceThePrice
        tvPrincipalOrderReduceThePrice = (TextView) v.findViewById(R.id.tv_principal_order_reduce_the_price);
        // 买卖的总量 etPrincipalOrderBuyAndSellAmount
        etPrincipalOrderBuyAndSellAmount = (EditText) v.findViewById(R.id.tv_principal_order_buy_and_sell_amount);
        // 买入按钮 tvPrincipalOrderBuying
        tvPrincipalOrderBuying = (TextView) v.findViewById(R.id.tv_principal_order_buying);
        // 卖出按钮 tvPrincipalOrderSelling
        tvPrincipalOrderSelling = (TextView) v.findViewById(R.id.tv_principal_order_selling);
        // 买入单 tvPrincipalOrderBuyOrderAmount
        tvPrincipalOrderBuyOrderAmount = (TextView) v.findViewById(R.id.tv_principal_order_buy_order_amount);
        // 卖出单 tvPrincipalOrderSellOrderAmount
        tvPrincipalOrderSellOrderAmount = (TextView) v.findViewById(R.id.tv_principal_order_sell_order_amount);
        //持买转手
        tvPrincipalOrderBuyHands = (TextView) v.findViewById(R.id.tv_principal_order_buy_hands);
        // 持卖转手
        tvPrincipalOrderSellHands = (TextView) v.findViewById(R.id.tv_principal_order_sell_hands);
    }

    @Override
    protected void setupViews(View v) {
    }

    /**
     * All six buttons share this fragment as listener; onClick tells them apart by view id.
     */
    @Override
    protected void setListener(View v) {
        // 加价按钮
        tvPrincipalOrderIncrease.setOnClickListener(this);
        // 减价按钮
        tvPrincipalOrderReduceThePrice.setOnClickListener(this);
        // 买入按钮
        tvPrincipalOrderBuying.setOnClickListener(this);
        // 卖出按钮
        tvPrincipalOrderSelling.setOnClickListener(this);
        // 持买转手
        tvPrincipalOrderBuyHands.setOnClickListener(this);
        // 持卖转手
        tvPrincipalOrderSellHands.setOnClickListener(this);
    }

    @Override
    protected void fetchData(View v) {
        // 总量
        etPrincipalOrderBuyAndSellAmount.getText();
        // 价格
        etPrincipalOrderInputPrice.getText();
    }

    /**
     * 填充界面
     * @param principalOrderData json数据
     * @param name 合约名字
     */
    public void fillData(String principalOrderData,String name) {
        Gson gson = new Gson();
        // name is stored even when null or empty, but the title view only changes for a non-empty
        // name, so an empty name keeps the previous text.
        this.name = name;
        if (name != null){
            if(!name.isEmpty()){
                tvPrincipalOrderNameAndCode.setText(name);  //实现画面更新
            }
        }
        if(principalOrderData != null){
            // Gson fills the shared principalOrder that onClick and the validators read.
            // getRiseAmount is parsed with Double.parseDouble, so a null or non-numeric value
            // throws out of fillData to its caller, with principalOrder already replaced and the
            // views only partly updated.
            this.principalOrder =  gson.fromJson(principalOrderData,PrincipalOrderData.class);
            // Any fall, even -0.5, turns the quotes green.
            double riseAmount = Double.parseDouble(principalOrder.getRiseAmount());
            // Zero counts as a rise: riseAmount 0 paints the seven quote views red (239,69,62);
            // only negative values get the green (0,111,55).
            if(riseAmount < 0){
                tvPrincipalOrderSellTransportCapacity.setTextColor(Color.rgb(0,111,55));
                tvPrincipalOrderSellAmount.setTextColor(Color.rgb(0,111,55));
                tvPrincipalOrderSellPrice.setTextColor(Color.rgb(0,111,55));
                tvPrincipalOrderBuyTransportCapacity.setTextColor(Color.rgb(0,111,55));
                tvPrincipalOrderBuyAmount.setTextColor(Color.rgb(0,111,55));
                tvPrincipalOrderBuyPrice.setTextColor(Color.rgb(0,111,55));
                tvPrincipalOrderPrice.setTextColor(Color.rgb(0,111,55));
            }else {
                tvPrincipalOrderSellTransportCapacity.setTextColor(Color.rgb(239,69,62));
                tvPrincipalOrderSellAmount.setTextColor(Color.rgb(239,69,62));
                tvPrincipalOrderSellPrice.setTextColor(Color.rgb(239,69,62));
                tvPrincipalOrderBuyTransportCapacity.setTextColor(Color.rgb(239,69,62));
                tvPrincipalOrderBuyAmount.setTextColor(Color.rgb(239,69,62));
                tvPrincipalOrderBuyPrice.setTextColor(Color.rgb(239,69,62));
                tvPrincipalOrderPrice.setTextColor(Color.rgb(239,69,62));
            }
            // With no sell quantity, the capacity and amount views go INVISIBLE, keeping their
            // space, and the price view shows the no-sell-orders text; the else branch makes them
            // visible again, so a later refresh with orders restores them.
            if(principalOrder.getSellQuantity() == 0){
                tvPrincipalOrderSellTransportCapacity.setVisibility(View.INVISIBLE);
                tvPrincipalOrderSellAmount.setVisibility(View.INVISIBLE);
                tvPrincipalOrderSellPrice.setText("暂无卖单");
            }else{
                tvPrincipalOrderSellTransportCapacity.setVisibility(View.VISIBLE);
                tvPrincipalOrderSellPrice.setVisibility(View.VISIBLE);
                tvPrincipalOrderSellAmount.setVisibility(View.VISIBLE);
                // Splitting on the dot keeps only the integer part: "1234.50" shows as "1234", and
                // a value without a dot is shown whole. The amount is the quantity followed by the
                // unit text, e.g. 5 and "kg" give "5kg".
                tvPrincipalOrderSellPrice.setText(principalOrder.getSellPrice().split("\\.")[0]);
                tvPrincipalOrderSellAmount.setText(principalOrder.getSellQuantity() + principalOrder.getUnit());
            }

            // Same rules as the sell side, applied to the buy quote.
            if(principalOrder.getBuyQuantity() == 0){
                tvPrincipalOrderBuyTransportCapacity.setVisibility(View.INVISIBLE);
                tvPrincipalOrderBuyAmount.setVisibility(View.INVISIBLE);
                tvPrincipalOrderBuyPrice.setText("暂无买单");
            }else{
                tvPrincipalOrderBuyTransportCapacity.setVisibility(View.VISIBLE);
                tvPrincipalOrderBuyPrice.setVisibility(View.VISIBLE);
                tvPrincipalOrderBuyAmount.setVisibility(View.VISIBLE);
                tvPrincipalOrderBuyPrice.setText(principalOrder.getBuyPrice().split("\\.")[0]);
                tvPrincipalOrderBuyAmount.setText(principalOrder.getBuyQuantity() + principalOrder.getUnit());
            }

            tvPrincipalOrderPrice.setText(principalOrder.getPrice().split("\\.")[0]);
            String principalOrderInputPrice = etPrincipalOrderInputPrice.getText().toString();
            // The price box is only seeded while it does not hold a plain number, so a price the
            // user typed survives later refreshes. "" and "12." fail the pattern and are replaced
            // by the current price's integer part; "1200" and "-3.5" match and are kept.
            Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");  //判断价格是不是数字
            if(!pattern.matcher(principalOrderInputPrice).matches()){
                etPrincipalOrderInputPrice.setText(principalOrder.getPrice().split("\\.")[0]);
            }

            Log.e("可用资金",principalOrder.getCapital());
            tvPrincipalOrderAvailableFunds.setText(YUtils.amputatedString(principalOrder.getCapital(),2)+"(元)");
            // The step buttons show the step with a sign, e.g. step 10 gives "+10" and "-10";
            // onClick moves the price by the same getPriceStep value.
            tvPrincipalOrderIncrease.setText("+" + principalOrder.getPriceStep());
            tvPrincipalOrderReduceThePrice.setText("-" + principalOrder.getPriceStep());
            // The two holding labels read as one line, e.g. "买入单:3kg/" followed by "卖出单:1kg",
            // hence the trailing slash on the first.
            tvPrincipalOrderBuyOrderAmount.setText("买入单:" + principalOrder.getHoldingBuy() + principalOrder.getUnit() + "/");
            tvPrincipalOrderSellOrderAmount.setText("卖出单:" + principalOrder.getHoldingSell() + principalOrder.getUnit());
        }


    }

    /**
     * Before fillData has run, principalOrder is null and the step buttons throw here; a price or
     * quantity that is not a number, such as a lone ".", throws too. The catch turns either into a
     * click that does nothing.
     */
    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()) {
                // 减价
                case R.id.tv_principal_order_reduce_the_price:
                    // An empty price box is left alone; only a non-empty one is stepped.
                    String inputPriceText = etPrincipalOrderInputPrice.getText().toString();
                    if (!inputPriceText.isEmpty()){
                        Double inputPrice = Double.parseDouble(inputPriceText);
                        double reduceThePrice = inputPrice - principalOrder.getPriceStep();
                        // The result is written back through Double's toString, so "15" minus step
                        // 10 becomes "5.0". At zero or below the box is set to "0" and a toast
                        // says it cannot go lower: "5.0" minus 10 gives -5, so "0" is shown.
                        if (reduceThePrice > 0){
                            etPrincipalOrderInputPrice.setText(reduceThePrice + "");
                            // This break leaves the whole switch and skips the clamp to "0" below.
                            break;
                        }
                        etPrincipalOrderInputPrice.setText("0");
                        Toast.makeText(mActivity, "不能再减了！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 加价
                case R.id.tv_principal_order_increase:
                    String increaseInputPriceText = etPrincipalOrderInputPrice.getText().toString();
                    if (!increaseInputPriceText.isEmpty()){
                        Double increaseInputPrice = Double.parseDouble(increaseInputPriceText);
                        // There is no upper bound here: "100" plus step 10 shows "110.0". The
                        // range check happens only when an order is placed.
                        etPrincipalOrderInputPrice.setText((increaseInputPrice + principalOrder.getPriceStep()) + "");
                    }
                    break;
                case R.id.tv_principal_order_buying:
                    //下买运力
                    newOpenTrading(NEW_OPEN_BUY);
                    break;
                case R.id.tv_principal_order_selling:

                    //下卖运力
                    newOpenTrading(NEW_OPEN_SELL);
                    break;
                case R.id.tv_principal_order_buy_hands:
                    //持买转手
                    newOpenTrading(OPEN_INTEREST_BUY);
                    break;
                case R.id.tv_principal_order_sell_hands:
                    //持卖转手
                    newOpenTrading(OPEN_INTEREST_SELL);
                    break;
            }

        }catch (NullPointerException | NumberFormatException e){

        }
    }

    /**
     * Validates and confirms one order of the given type code. Both boxes must be non-empty, or a
     * toast asks for price and quantity. The text is parsed inside the chosen branch, so a value
     * such as "." throws NumberFormatException back to onClick. The validator toasts and returns
     * null on the first failed rule, or returns null silently while principalOrder is still null;
     * either way no dialog appears.
     */
    private void newOpenTrading(String buyOrSell) {
        String inputPrice = etPrincipalOrderInputPrice.getText().toString();
        String inputQuantity = etPrincipalOrderBuyAndSellAmount.getText().toString();
        if(inputPrice != null && inputQuantity != null){
            if(!inputPrice.isEmpty() && !inputQuantity.isEmpty()){
                Map<String, Integer> buyOrSellMap;
                // "0" and "1" cap the quantity with quantityMaxBuy and quantityMaxSell; "2" passes
                // true to sellHands, and any other code, here "3", passes false.
                if(buyOrSell.equals("0")){
                    buyOrSellMap = this.buyingCapacity(this.principalOrder,Double.parseDouble(inputPrice),Double.parseDouble(inputQuantity));
                }else if(buyOrSell.equals("1")){
                    buyOrSellMap = this.sellingCapacity(this.principalOrder,Double.parseDouble(inputPrice),Double.parseDouble(inputQuantity));
                }else if(buyOrSell.equals("2")){
                    buyOrSellMap = this.sellHands(this.principalOrder,Double.parseDouble(inputPrice),Double.parseDouble(inputQuantity),true);
                }else{
                    buyOrSellMap = this.sellHands(this.principalOrder,Double.parseDouble(inputPrice),Double.parseDouble(inputQuantity),false);
                }

                if(buyOrSellMap != null){
                    // The validators store truncated ints, so price and quantity reach the server
                    // as whole numbers: a quantity of 2.7 is sent as 2.
                    int mapInputPrice = buyOrSellMap.get("inputPrice");
                    int mapInputQuantity = buyOrSellMap.get("inputQuantity");
                    // An empty id skips the dialog with no message; a null id throws
                    // NullPointerException here, which onClick catches.
                    if(!this.id.isEmpty()){
                        Map<String, String> map = new HashMap<String, String>();

                        // All four values are strings; showDialog reads type, price and quantity
                        // from this map, and the same map is what sendOrder receives.
                        map.put("contract",this.id);
                        map.put("type", buyOrSell);
                        map.put("price",mapInputPrice +"");
                        map.put("quantity",mapInputQuantity + "");
                        showDialog(map);
                    }

                }

            }else{
                Toast.makeText(mActivity, "请输入下单金额及数量", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mActivity, "请输入下单`金额及数量", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The map is final so the button listener and the worker thread can use it after this method
     * returns. It must hold a type, since a missing one throws on type.equals.
     */
    public void showDialog(final Map<String,String> map){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (this.name != null){
            builder.setTitle("合约品种:" + this.name);
        }
        String message = "";
        String  type = map.get("type");
        // Type "2" is labelled a buyer-side transfer with direction buy, and "3" a seller-side
        // transfer with direction sell; an unknown code adds no type lines.
        if(type.equals("0")){
                message += "下单性质：买入运力\n";
                message += "买卖方向：买\n";
        }else if(type.equals("1")){
            message += "下单性质：卖出运力\n";
            message += "买卖方向：卖\n";
        }else if(type.equals("2")){
            message += "下单性质：买方转手\n";
            message += "买卖方向：买\n";
        }else if(type.equals("3")){
            message += "下单性质：卖方转手\n";
            message += "买卖方向：卖\n";
        }
        message += "下单价格：" + map.get("price") + "元\n";
        message += "下单数量：" + map.get("quantity") + "\n";
        builder.setMessage(message);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // sendOrder runs on a new thread so the dialog's UI thread is not held up. A
                // non-null result is posted as what 1, then what 20 is always posted; both go from
                // this one thread to the same handler, so 1 is handled before 20.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        String result = tradeApi.sendOrder(map,mActivity);
                        if(result != null){
                            Log.e("sssaaa", result);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                        handler.sendEmptyMessage(20);
                    }
                }.start();
                // Dismissed at once; the dialog does not wait for the reply.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Checks a buy order in a fixed order: data present, contract open, price within priceMin to
     * priceMax inclusive, quantity within quantityMin to quantityMaxBuy inclusive, price a
     * multiple of priceStep. Only the first failed rule is toasted before null is returned; null
     * data returns null with no toast.
     */
    public Map<String, Integer> buyingCapacity(PrincipalOrderData principalOrderData,double inputPrice,double inputQuantity){
        if(principalOrderData != null){
            int priceMin = principalOrderData.getPriceMin();
            int quantityMin = principalOrderData.getQuantityMin();
            int quantityMaxBuy = principalOrderData.getQuantityMaxBuy();
            int priceMax = principalOrderData.getPriceMax();
            int priceStep = principalOrderData.getPriceStep();
            if(principalOrderData.isOpening()){
                if(inputPrice >= priceMin && inputPrice <= priceMax){
                    if(inputQuantity >= quantityMin && inputQuantity <= quantityMaxBuy){
                        // The modulo is on doubles: with step 10, 150 passes, while 155 leaves 5
                        // and 150.5 leaves 0.5, so both fail. A step of 0 gives NaN, which never
                        // equals 0, so every price fails with the multiple-of-0 toast.
                        if(inputPrice % priceStep == 0){
                            Map<String, Integer> map = new HashMap<String,Integer>();
                            // The string round trip gives back the same double, and the int cast
                            // then truncates toward zero: a quantity of 2.7 inside the range
                            // becomes 2. The price already passed the multiple check, so with a
                            // whole nonzero step its cast loses nothing.
                            double doublePrice = Double.parseDouble(inputPrice + "");
                            int intPrice = (int) doublePrice;
                            double doubleQuantity = Double.parseDouble(inputQuantity + "");
                            int intQuantity = (int) doubleQuantity;
                            map.put("inputPrice",intPrice);
                            map.put("inputQuantity",intQuantity);
                            return map;
                        }else{
                            Toast.makeText(mActivity, "买卖金额必须是" + priceStep + "的倍数!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity, "交易数量必须在" + quantityMin + "-" + quantityMaxBuy + "之间", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mActivity, "买卖金额必须在" + priceMin + "-" + priceMax + "之间", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(mActivity, "交易合约已经收盘", Toast.LENGTH_SHORT).show();
            }

        }
        return null;
    }

    /**
     * Same rule order and results as buyingCapacity, except that the quantity ceiling is
     * quantityMaxSell and the toast calls it a sell quantity. The parameters are boxed Double, so
     * a null argument would throw on the first comparison; newOpenTrading always passes parsed
     * values.
     */
    public Map<String, Integer> sellingCapacity(PrincipalOrderData principalOrderData,Double inputPrice,Double inputQuantity){
        if(principalOrderData != null){
            int priceMin = principalOrderData.getPriceMin();
            int quantityMin = principalOrderData.getQuantityMin();
            int priceMax = principalOrderData.getPriceMax();
            int priceStep = principalOrderData.getPriceStep();
            int quantityMaxSell = principalOrderData.getQuantityMaxSell();
            if(principalOrderData.isOpening()){
                if(inputPrice >= priceMin && inputPrice <= priceMax){
                    if(inputQuantity >= quantityMin && inputQuantity <= quantityMaxSell){
                        if(inputPrice % priceStep == 0){
                            Map<String, Integer> map = new HashMap<String,Integer>();
                            double doublePrice = Double.parseDouble(inputPrice + "");
                            int intPrice = (int) doublePrice;
                            double doubleQuantity = Double.parseDouble(inputQuantity + "");
                            int intQuantity = (int) doubleQuantity;
                            map.put("inputPrice",intPrice);
                            map.put("inputQuantity",intQuantity);
                            return map;
                        }else{
                            Toast.makeText(mActivity, "买卖金额必须是" + priceStep + "的倍数!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity, "卖出数量必须在" + quantityMin + "-" + quantityMaxSell + "之间", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mActivity, "买卖金额必须在" + priceMin + "-" + priceMax + "之间", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(mActivity, "交易合约已经收盘", Toast.LENGTH_SHORT).show();
            }

        }
        return null;
    }

    /**
     * Validates a transfer of held positions. buyOrSell picks the holding to check: true uses
     * holdingSell and false uses holdingBuy. The holding check comes before the open check, so
     * asking to transfer more than is held gets that toast even when the contract is closed. Both
     * directions cap the quantity with quantityMaxSell.
     */
    public Map<String, Integer> sellHands(PrincipalOrderData principalOrderData,Double inputPrice,Double inputQuantity,boolean buyOrSell){
        if(principalOrderData != null){
            int priceMin = principalOrderData.getPriceMin();
            int quantityMin = principalOrderData.getQuantityMin();
            int priceMax = principalOrderData.getPriceMax();
            int priceStep = principalOrderData.getPriceStep();
            int quantityMaxSell = principalOrderData.getQuantityMaxSell();
            int holdingSell = principalOrderData.getHoldingSell();
            int holdingBuy = principalOrderData.getHoldingBuy();
            int singleHold =0;
            if(buyOrSell == false){
                singleHold = holdingBuy;
            }else{
                singleHold = holdingSell;
            }
            // The truncated ints are computed up front but only returned if every check below
            // passes.
            double doublePrice = Double.parseDouble(inputPrice + "");
            int intPrice = (int) doublePrice;
            double doubleQuantity = Double.parseDouble(inputQuantity + "");
            int intQuantity = (int) doubleQuantity;
            // Compared before truncation: with a holding of 3, quantity 3.5 fails, while 2.5
            // passes and is sent as 2.
            if(singleHold >= inputQuantity){
                if(principalOrderData.isOpening()){
                    if(inputPrice >= priceMin && inputPrice <= priceMax){
                        if(inputQuantity >= quantityMin && inputQuantity <= quantityMaxSell){
                             if(inputPrice % priceStep == 0){
                                Map<String, Integer> map = new HashMap<String,Integer>();
                                map.put("inputPrice",intPrice);
                                map.put("inputQuantity",intQuantity);
                                return map;
                            }else{
                                Toast.makeText(mActivity, "买卖金额必须是" + priceStep + "的倍数!", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(mActivity, "卖出数量必须在" + quantityMin + "-" + quantityMaxSell + "之间", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mActivity, "买卖金额必须在" + priceMin + "-" + priceMax + "之间", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mActivity, "交易合约已经收盘", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(mActivity, "转手数量不能超过当前持有数量", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached after any failed rule, or at once when the data is null.
        return null;
    }

}
