/*
 * Wraps the trading endpoints behind TradeApi in the same way: each call adds the current user
 * token and the client id cached at construction to a parameter map for HttpEngine. Queries that
 * take no map or only an id build a fresh HashMap and go through getHandle. Order, conversion,
 * revocation, full-stop and pay-password calls add to the caller's map and go through postRequest.
 * "exchanges" is the backend group throughout, except getUserPhotosAndName, which uses "identity".
 * A postRequest failure surfaces three ways: settingFullStop rethrows it, the send methods return
 * "", and verifyPayPassword returns null.
 */
package com.privitia.expresstrade.api.urlImpl;

import android.app.Activity;
import android.content.Context;

import com.privitia.expresstrade.api.net.HttpEngine;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.api.url.TradeApi;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：交易界面相关的Api
 */
public class TradeApiImpl implements TradeApi {
    private Context context;
    private HttpEngine httpEngine;
    private String userToken = "";
    private String clientId = "";
    private boolean flag;

    public TradeApiImpl(Context context) {
        this.context = context;
        httpEngine = HttpEngine.getInstance(context);
        userToken = getUserToken(context);
        // Read once here. getUserToken, by contrast, is re-evaluated on every request, so only
        // login changes are seen without rebuilding this object.
        clientId = SharedPreferencesUtils.getString(context, "clientId", "");
    }

    /**
     * 行情-交易
     * getTradeData
     */
    @Override
    public String getTradeData() {
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        // No parameters beyond the token and client id are sent for the trade listing.
        return httpEngine.getHandle(TRADE_CONTENT, param, "exchanges");
    }

    /*
     * 合约的详细合约
     * getMarketDetails
     * 值：合约id
     */
    @Override
    public String getMarketDetails(String id) {
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        param.put("id", id);

        return httpEngine.getHandle(MARKET_DETAILS, param, "exchanges");
    }

    /**
     * 交易-我的账户
     * getMyAccount
     */
    @Override
    public String getMyAccount() {
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        return httpEngine.getHandle(MY_ACCOUNT, param, "exchanges");
    }

    /**
     * 获取交易能力step1
     * getCapacityTrading
     * <p>
     * 通过合约编号:合约id
     */
    @Override
    public String getCapacityTrading(String id) {
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        // The contract id is sent under the key "contract", while getMarketDetails and
        // getContractDescription send theirs under "id".
        param.put("contract", id);

        return httpEngine.getHandle(CAPACITY_TRADING, param, "exchanges");
    }

    /**
     * 我的委托列表查询
     * getMydelegate
     */
    @Override
    public String getMydelegate() {
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        return httpEngine.getHandle(MY_DELEGATE, param, "exchanges");
    }

    /**
     * 获取我的流水账单历史
     * getBillingHistory
     */
    @Override
    public String getBillingHistory(int startItem) {
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        // The offset is turned into text by concatenation, so startItem 20 is sent as "20". A
        // negative value goes out unchanged, for example "-1".
        param.put("start", startItem + "");
        return httpEngine.getHandle(BILLING_HISTORY, param, "exchanges");
    }

    /**
     * 账户流水详情记录
     * getBalanceBilling
     */
    @Override
    public String getBalanceBilling(int startItem) {
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        param.put("start", startItem + "");
        return httpEngine.getHandle(BALANCE_BILLING, param, "exchanges");
    }

    /**
     * 提交交易的接口
     * sendOrder
     */
    @Override
    public String sendOrder(Map<String, String> param, Activity activity) {

        // Like the other map-taking methods, this overwrites userToken and clientId in the
        // caller's map, which must be non-null and mutable.
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        // Starting from "" means a caught ResponseCodeException and an empty response both reach
        // the caller as the empty string.
        String result = "";
        try {
            result = httpEngine.postRequest(param, ORDER_API, "exchanges");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 换汇数据（Step1）
     * getConversionMoneyReady
     */
    @Override
    public String getConversionMoneyReady() {
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getHandle(CONVERSION_MONEY_READY, param, "exchanges");
    }

    /**
     * 换汇接口
     * 换汇数据（Step2）
     */
    @Override
    public String sendConversionMoney(Map<String, String> param, Activity activity) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        String result = "";
        try {
            result = httpEngine.postRequest(param, CONVERSION_MONEY, "exchanges");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 交易所委托撤销
     * sendRevokesTheDelegation
     */
    @Override
    public String sendRevokesTheDelegation(Map<String, String> param, Activity activity) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        String result = "";
        try {
            result = httpEngine.postRequest(param, REVOKES_THE_DELEGATION, "exchanges");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取合约描述
     * getContractDescription
     */
    @Override
    public String getContractDescription(String id) {
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        param.put("id", id);
        return httpEngine.getHandle(CONTRACT_DESCRIPTION, param, "exchanges");
    }

    /**
     * 开启或停止全平
     * settingFullStop
     */
    @Override
    public String settingFullStop(Map<String, String> param) throws ResponseCodeException {

        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        // Unlike the other postRequest calls in this class, the exception is left to the caller to
        // handle.
        return httpEngine.postRequest(param, SETTING_FULL_STOP, "exchanges");
    }

    /**
     * 请求用户的头像或昵称
     * getUserPhotosAndName
     */
    @Override
    public String getUserPhotosAndName(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        // Routed to the "identity" group even though it sits in the trade API. Every other method
        // here uses "exchanges".
        return httpEngine.getHandle(GET_USER_PHOTOS_AND_NAME, param, "identity");
    }

    /**
     * 支付验证
     * paymentVerifiedInfo
     *
     */
    @Override
    public String paymentVerifiedInfo(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        return httpEngine.getHandle(PAYMENT_VERIFIED_INFO, param,"exchanges");
    }

    /**
     * 校验支付密码
     * verifyPayPassword
     */
    @Override
    public String verifyPayPassword(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        // null rather than "" on failure, so callers must handle null here, unlike sendOrder,
        // sendConversionMoney and sendRevokesTheDelegation.
        String result=null;
        try {
            result = httpEngine.postRequest(param,VERIFY_PAY_PASSWORD,"exchanges");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取不同状态下用户的userToken
     */
    public String getUserToken(Context context) {
        // Same resolution as PersonalApiImpl.getUserToken. For example, loginStatus "0" with
        // anonymous "t1" yields "t1", loginStatus "1" yields the stored userToken, and an empty or
        // unrecognised status yields "".
        String token="";
        String userToken = SharedPreferencesUtils.getString(context, "userToken", "");
        String anonymous = SharedPreferencesUtils.getString(context, "anonymous", "");
        String loginStatus = SharedPreferencesUtils.getString(context, "loginStatus", "");
        if (!loginStatus.isEmpty()) {
            if (loginStatus.equals("1")) {
                token=userToken;
            } else if (loginStatus.equals("0")) {
                token=anonymous;
            }
        }else {
            return "";
        }
        return token;
    }
}
