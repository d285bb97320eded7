/*
 * Checks that an exchange amount fits the balance and limits exchanges to one per 60 seconds for
 * each instance. The factory stores the activity used for toasts in a static field shared by all
 * instances and returns a new object. prepareExchange parses both strings as doubles. When the
 * amount fits, it clears exchangeAllowed and convertState starts a thread that sets the flag back
 * after sleeping 60 seconds, so calls in that window are refused with a toast.
 */
package com.privitia.expresstrade.core.activitycore;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * @Description 金额兑换核心逻辑处理类
 */
public class ConvertMoneyCore {
    private static Activity mActivity;
    /**
     * Starts true and is false from a successful prepareExchange until the timer thread resets it.
     * Each instance has its own flag, so a fresh instance from the factory is not held back by an
     * earlier one's wait.
     */
    private boolean exchangeAllowed = true;

    private ConvertMoneyCore(){}
    public static ConvertMoneyCore getConvertMoneyCore(Activity activity){
        mActivity = activity;
        return new ConvertMoneyCore();
    }

    /**
     * 兑换前期准备，检查输入金额是否不超过余额
     * @param etMoney 输入金额
     * @param money 余额
     * @param type
     * @return
     */
    public boolean prepareExchange(String etMoney, String money, String type){
        // Checked before the inputs, so a call during the wait shows the interval toast even when
        // the fields are empty or not numeric.
        if (exchangeAllowed){
            if (type.equals("0")){
                // An empty amount or balance returns false with no toast.
                if (etMoney.isEmpty() || money.isEmpty()){
                    return false;
                }else {
                    try {
                        double doubleEtMoney = Double.parseDouble(etMoney);
                        double doubleMoney = Double.parseDouble(money);
                        // The comparison includes equality: amount 100 with balance 100 passes,
                        // while 100.01 shows the insufficient-balance toast and leaves the flag
                        // set.
                        if (doubleEtMoney <= doubleMoney){
                            exchangeAllowed = false;
                            convertState();
                            return true;
                        }else {
                            Toast.makeText(mActivity, "余额不足", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }catch (NumberFormatException e){
                        Toast.makeText(mActivity, "数据异常，请输入数字", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }else {
                if (etMoney.isEmpty() || money.isEmpty()){
                    return false;
                }else {
                    try {
                        double doubleEtMoney = Double.parseDouble(etMoney);
                        double doubleMoney = Double.parseDouble(money);
                        if (doubleEtMoney <= doubleMoney){
                            exchangeAllowed = false;
                            convertState();
                            return true;
                        }else {
                            Toast.makeText(mActivity, "余额不足", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }catch (NumberFormatException e){
                        Toast.makeText(mActivity, "数据异常，请输入数字", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }else {
            Toast.makeText(mActivity, "兑换间隔至少60秒", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    /**
     * 控制兑换的时间间隔
     * 兑换之后的60秒内无法再次兑换
     */
    private void convertState(){
        // The 60-second wait runs on its own thread so the caller is not blocked. exchangeAllowed is
        // reset from that thread.
        new Thread(){
            @Override
            public void run() {
                SystemClock.sleep(60 * 1000);
                exchangeAllowed = true;
            }
        }.start();
    }

}
