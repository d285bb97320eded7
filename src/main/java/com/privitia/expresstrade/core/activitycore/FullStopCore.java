/*
 * Builds the take-profit and stop-loss request fields from four input boxes, or an all-blank set
 * for cancelling. sellFullStopSaveReady checks each entered price against a 999999 ceiling and a
 * required multiple, then returns a map with keys type, profitPrice, profitQuantity, lossPrice and
 * lossQuantity, where type is "0" when the boolean is true (buy order) and "1" otherwise. When a
 * check fails it shows a toast and returns an empty map, so callers can tell failure by the
 * missing keys. Non-numeric text in a used box makes Integer.parseInt throw NumberFormatException
 * to the caller.
 */
package com.privitia.expresstrade.core.activitycore;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 止盈止损
 */
public class FullStopCore {
    private static Activity mActivity;

    private FullStopCore(){}
    public static FullStopCore getFullStopCore(Activity activity){
        mActivity = activity;
        return new FullStopCore();
    }
    /**
     * 止盈，止损设置价检测
     * @param type 是否为买入单
     * @param multiple 价格必须为其倍数
     * @param etInputstop
     * @param etInputStopResale
     * @param etInputOnly
     * @param etInputOnlyResale
     */
    public Map<String,String> sellFullStopSaveReady(boolean type, String multiple, EditText etInputstop, EditText etInputStopResale, EditText etInputOnly, EditText etInputOnlyResale){
        // Stays empty when no branch succeeds, including when no price is entered or a price is
        // entered without its quantity.
        Map<String,String> fullStopMap = new HashMap<>();
        int intMultiple;
        //止损价
        String inputStop = "" + etInputstop.getText().toString();
        //止损价手数
        String inputStopResale = "" +  etInputStopResale.getText().toString();
        //止盈价
        String inputOnly = "" + etInputOnly.getText().toString();
        //止盈价手数
        String inputOnlyResale = "" + etInputOnlyResale.getText().toString();
        // Parsed before any box is looked at, so a non-numeric multiple throws even when all four
        // boxes are empty.
        intMultiple = Integer.parseInt(multiple);
        // Either price blank selects the single-leg path; only when both prices are filled does
        // the combined check below run.
        if (inputStop.isEmpty() || inputOnly.isEmpty()){
            // In this branch at most one price is filled, so at most one of this block and the
            // stop-loss block below can do anything.
            if (!inputOnly.isEmpty() && !inputOnlyResale.isEmpty()){
                int inputOnlyPrice = Integer.parseInt(inputOnly);
                int inputOnlyPriceResale = Integer.parseInt(inputOnlyResale);
                // The ceiling is inclusive: 999999 passes, 1000000 shows the limit toast.
                // Quantities are parsed but not range-checked.
                if (inputOnlyPrice <= 999999){
                    // With multiple 5, a price of 120 passes because 120 % 5 is 0, while 123 shows
                    // the multiple toast.
                    if (inputOnlyPrice % intMultiple == 0){
                        if (type){
                            // Only type differs between the buy and sell cases; the loss fields
                            // are put as empty strings to mark that leg as not set.
                            fullStopMap.put("type","0");
                            fullStopMap.put("profitPrice","" + inputOnlyPrice);
                            fullStopMap.put("profitQuantity","" + inputOnlyPriceResale);
                            fullStopMap.put("lossPrice","");
                            fullStopMap.put("lossQuantity","");
                            return fullStopMap;
                        }else {
                            fullStopMap.put("type","1");
                            fullStopMap.put("profitPrice","" + inputOnlyPrice);
                            fullStopMap.put("profitQuantity","" + inputOnlyPriceResale);
                            fullStopMap.put("lossPrice","");
                            fullStopMap.put("lossQuantity","");
                            return fullStopMap;
                        }
                    }else {
                        Toast.makeText(mActivity, "止盈止损必须为"+intMultiple+"的倍数！", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mActivity, "止盈止损价格不可以大于999999元!", Toast.LENGTH_SHORT).show();
                }
            }
            // Mirrors the take-profit block, with the price and quantity in the loss fields and
            // the profit fields blank.
            if (!inputStop.isEmpty() && !inputStopResale.isEmpty()){
                int inputStopPrice = Integer.parseInt(inputStop);
                int inputStopPriceResale = Integer.parseInt(inputStopResale);
                if (inputStopPrice <= 999999){
                    if (inputStopPrice % intMultiple == 0){
                        if (type){
                            fullStopMap.put("type","0");
                            fullStopMap.put("profitPrice","");
                            fullStopMap.put("profitQuantity","");
                            fullStopMap.put("lossPrice","" + inputStopPrice);
                            fullStopMap.put("lossQuantity","" + inputStopPriceResale);
                            return fullStopMap;
                        }else {
                            fullStopMap.put("type","1");
                            fullStopMap.put("profitPrice","");
                            fullStopMap.put("profitQuantity","");
                            fullStopMap.put("lossPrice","" + inputStopPrice);
                            fullStopMap.put("lossQuantity","" + inputStopPriceResale);
                            return fullStopMap;
                        }
                    }else {
                        Toast.makeText(mActivity, "止盈止损必须为"+intMultiple+"的倍数！", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mActivity, "止盈止损价格不可以大于999999元!", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (!inputOnlyResale.isEmpty() && !inputStopResale.isEmpty()){
            int inputStopPrice = Integer.parseInt(inputStop);
            int inputStopPriceResale = Integer.parseInt(inputStopResale);
            int inputOnlyPrice = Integer.parseInt(inputOnly);
            int inputOnlyPriceResale = Integer.parseInt(inputOnlyResale);
            // Both prices share one ceiling check and one multiple check, so the toast does not
            // say which price failed.
            if (inputOnlyPrice <= 999999 && inputStopPrice <= 999999){
                if (inputOnlyPrice % intMultiple == 0 && inputStopPrice % intMultiple == 0){
                    if (type){
                        // The comparison is strict: for a buy order, profit 110 with loss 100
                        // passes, while equal prices are rejected.
                        if (inputOnlyPrice>inputStopPrice){
                            //买入单，止盈价大于止损价
                            fullStopMap.put("type","0");
                            fullStopMap.put("profitPrice","" + inputOnlyPrice);
                            fullStopMap.put("profitQuantity","" + inputOnlyPriceResale);
                            fullStopMap.put("lossPrice","" + inputStopPrice);
                            fullStopMap.put("lossQuantity","" + inputStopPriceResale);
                        }else {
                            Toast.makeText(mActivity, "买入单时止盈价必须大于止损价", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // For a sell order the order is reversed: profit 90 with loss 100 passes,
                        // and equal prices are rejected.
                        if (inputOnlyPrice<inputStopPrice){
                            //卖出单，止盈价小于止损价
                            fullStopMap.put("type","1");
                            fullStopMap.put("profitPrice","" + inputOnlyPrice);
                            fullStopMap.put("profitQuantity","" + inputOnlyPriceResale);
                            fullStopMap.put("lossPrice","" + inputStopPrice);
                            fullStopMap.put("lossQuantity","" + inputStopPriceResale);
                        }else {
                            Toast.makeText(mActivity, "卖出单时止损价必须大于止盈价", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    Toast.makeText(mActivity, "买卖价格必须为" + intMultiple + "的倍数!", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(mActivity, "止盈止损价格不可以大于999999元!", Toast.LENGTH_SHORT).show();
            }
        }
        // Only the combined branch reaches here with a filled map; the single-leg paths return
        // early on success, so from them this is the failure result.
        return fullStopMap;
    }

    /**
     * Produces the same five keys as a save, with every price and quantity blank, and type set by
     * the same "0" buy / "1" sell rule.
     */
    public Map<String,String> cancelFullStop(boolean type){
        Map<String,String> fullStopMap = new HashMap<>();
        if (type){
            fullStopMap.put("type","0");
            fullStopMap.put("profitPrice","");
            fullStopMap.put("profitQuantity","");
            fullStopMap.put("lossPrice","");
            fullStopMap.put("lossQuantity","");
        }else {
            fullStopMap.put("type","1");
            fullStopMap.put("profitPrice","");
            fullStopMap.put("profitQuantity","");
            fullStopMap.put("lossPrice","");
            fullStopMap.put("lossQuantity","");
        }
        return fullStopMap;
    }
}
