/*
 * Declares the wallet requests. Each endpoint path constant sits beside the method that sends to
 * it, and every method takes a map of request parameters and returns the response as a String.
 * Paths ending in '.json?' end in a query separator, and PaymentApiImpl sends them through
 * HttpEngine.getHandle. Paths ending in '.action' go through HttpEngine.postRequest instead. No
 * method here declares ResponseCodeException, so an implementation must handle that exception
 * itself.
 */
package com.privitia.expresstrade.api.url;

import java.util.Map;

/**
 * 钱包api
 */
public interface PaymentApi
{
    //获取绑定银行卡列表
    public final static String GET_BIND_BANK_CARD = "/payment/bankcard/load-bank-card-summarys.json?";
    /**
     * The caller's map is written to: PaymentApiImpl adds userToken and clientId to it before
     * sending, so it must be a mutable map.
     */
    public String getBindBankCard(Map<String, String> params);
    //添加银行卡
    public final static String ADD_NEW_BIND_BANK_CARD = "/payment/bankcard/append-bank-card.action";
    public String addNewBindBankCard(Map<String, String> params);
    //删除银行卡
    public final static String DELETE_BIND_BANK_CARD = "/payment/bankcard/remove-bank-card.action";
    public String deleteBindBankCard(Map<String, String> params);

    //申请充值
    public final static String ACCOUNT_RECHARGE = "/payment/accountrecharge/recharge-apply.action";
    public String accountRecharge(Map<String, String> params);

    //充值完成
    public final static String RECHARGE_COMPLETE = "/payment/accountrecharge/recharge-complete.action";
    public String rechargeComplete(Map<String, String> params);
    //提现请求模板
    public final static String WITHDRAW_READ = "/payment/paymentwithdraw/apply-withdraw-ready.json?";
    public String withdrawRead(Map<String, String> params);
    //提现
    public final static String PAYMENT_WITHDRAW = "/payment/paymentwithdraw/apply-withdraw.action";
    public String paymentWithdraw(Map<String, String> params);
    //账户余额详情
    public final static String PAYMENT_BALANCE = "/payment/paymentbalance/load-balance-summarys.json?";
    public String paymentBalance(Map<String, String> params);
    //提现记录
    public final static String PAYMENT_WITHDRAW_SUMMARY = "/payment/paymentwithdraw/load-payment-withdraw-summarys.json?";
    public String paymentWithdrawSummary(Map<String, String> params);
    //找回密码
    public final static String FORGET_PAY_PASSWORD = "/payment/paymentaccount/reset-password-by-mobile-verify.action";
    public String forgetPayPassword(Map<String, String> params);
    //支付密码短信验证码验证
    public final static String PAY_VALIDATE_MESSAGE_CODE = "/payment/paymentaccount/validate-reset-password-mobile-verify.action";
    public String payValidatePhoneCode(Map<String, String> params);
    //发送支付密码验证码
    public final static String PAY_SEND_PHONE_CODE = "/payment/paymentaccount/send-reset-password-mobile-verify.action";
    public String paySendPhoneCode(Map<String, String> params);
    //修改密码
    public final static String MODIFY_PASSWORD = "/payment/paymentaccount/change-payment-password.action";
    public String modifyPassword(Map<String, String> params);
    //获取钱包首页信息
    public final static String WALLET_HOME = "/payment/paymentaccount/get-account-home-summary.json?";
    public String walletHome(Map<String, String> params);
    //提现记录列表
   public final static String LOAD_PAYMENT_WITHDRAW = "/payment/paymentwithdraw/load-payment-withdraw-summarys.json?";
    public String loadPaymentWithdraw(Map<String, String> params);
}
