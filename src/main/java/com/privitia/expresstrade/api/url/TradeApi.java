/*
 * Declares the trading-center requests: market reads, order, revoke and conversion posts, account
 * and billing reads, stop-loss setting and pay-password checks. Each path constant is paired with
 * the method that uses it. Every path is under /exchanges/ except GET_USER_PHOTOS_AND_NAME, which
 * is under /identity/. The three posts sendOrder, sendRevokesTheDelegation and sendConversionMoney
 * also take an Activity. settingFullStop is the only method that declares ResponseCodeException.
 */
package com.privitia.expresstrade.api.url;

import android.app.Activity;

import com.privitia.expresstrade.api.net.ResponseCodeException;

import java.util.Map;

/**
 * 交易中心API
 */
public interface TradeApi {

    //交易中心的首页
    public final static String TRADE_CONTENT = "/exchanges/real-time-market/market-list.json?";
    /**
     * Methods here with no map, or only a contract id or start item, get nothing else from the
     * caller. Anything more a request needs must be added by the implementation.
     */
    public String getTradeData();

    //行情数据
    public final static String MARKET_DETAILS = "/exchanges/real-time-market/market-detail.json?";
    /**
     * The same single id also feeds getContractDescription and getCapacityTrading, so the three
     * market detail requests are keyed alike.
     */
    public String getMarketDetails(String id);

    //合约说明
    public final static String CONTRACT_DESCRIPTION = "/exchanges/real-time-market/market-description.json?";
    public String getContractDescription(String id);

    //竞价交易
    public final static String CAPACITY_TRADING = "/exchanges/real-time-market/contract-exchange-ready.json?";
    public String getCapacityTrading(String id);

    //委托买卖
    public final static String ORDER_API = "/exchanges/real-time-market/contract-exchange.action";
    /**
     * Takes an Activity beside the map, as do the other two posting calls,
     * sendRevokesTheDelegation and sendConversionMoney.
     */
    public String sendOrder(Map<String, String> params,Activity activity);

    //我的账户
    public final static String MY_ACCOUNT = "/exchanges/account-capital/capital-summary.json?";
    public String getMyAccount();

    //撤销委托
    public final static String REVOKES_THE_DELEGATION = "/exchanges/account-entrust/revoke-entrust.action";
    public String sendRevokesTheDelegation(Map<String, String> params,Activity activity);

    //我的委托
    public final static String MY_DELEGATE = "/exchanges/account-entrust/summary-list.json?";
    public String getMydelegate();

    //资金余额详情
    public final static String BALANCE_BILLING = "/exchanges/account-balance/capital-balance-summary.json?";
    /**
     * An int startItem is the only input; getBillingHistory takes the same shape for the turnover
     * path.
     */
    public String getBalanceBilling(int startItem);

    //流水详情
    public final static String BILLING_HISTORY = "/exchanges/account-balance/turnover-balance-summary.json?";
    public String getBillingHistory(int startItem);

    //添加或修改止损
    public final static String SETTING_FULL_STOP = "/exchanges/account-entrust/update-safeguard.action";
    /**
     * The one trade method that declares ResponseCodeException, so callers of it must handle that
     * exception, while the other trade calls declare none.
     */
    public String settingFullStop(Map<String, String> params) throws ResponseCodeException;

    //退币、充币
    public final static String CONVERSION_MONEY = "/exchanges/account-capital/capital-convert.action";
    public String sendConversionMoney(Map<String, String> params, Activity activity);

    //获取充退币列表信息
    public final static String CONVERSION_MONEY_READY = "/exchanges/account-capital/capital-convert-ready.json?";
    /**
     * Takes no arguments, like getTradeData, getMyAccount and getMydelegate.
     */
    public String getConversionMoneyReady();

    //交易密码校验
    public final static String VERIFY_PAY_PASSWORD = "/exchanges/user-account/verify-payment-password.action";
    public String verifyPayPassword(Map<String, String> params);

    //获取用户头像名称
    public final static String GET_USER_PHOTOS_AND_NAME ="/identity/userinfo/get-portrait-nickname.json?";
    /**
     * The path lies under /identity/userinfo/, not /exchanges/, even though it is declared in the
     * trade interface.
     */
    public String getUserPhotosAndName(Map<String, String> params);

    //获取支付验证信息
    public final static String PAYMENT_VERIFIED_INFO ="/exchanges/user-account/get-payment-verified-info.json?";
    public String paymentVerifiedInfo(Map<String, String> params);

}
