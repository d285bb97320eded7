/*
 * Sends the wallet requests by adding the login-dependent token and the stored clientId to the
 * caller's map and handing that map to HttpEngine. '.json?' reads go through getHandle, and their
 * result is returned as is. '.action' posts go through postRequest inside a try block; when
 * ResponseCodeException is thrown, the stack trace is printed and null is returned. The token is
 * re-read from SharedPreferences on each request through getUserToken, while clientId is read once
 * when the object is built. Every request passes the same "payment" argument to HttpEngine.
 */
package com.privitia.expresstrade.api.urlImpl;

import android.content.Context;

import com.privitia.expresstrade.api.net.HttpEngine;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.api.url.PaymentApi;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import java.util.Map;

/**
 * 钱包接口
 */
public class PaymentApiImpl implements PaymentApi
{
    //发起请求的一些参数
    private Context context;
    /**
     * Obtained once in the constructor; every request method delegates to it.
     */
    private HttpEngine httpEngine;
    private String userToken ="";
    /**
     * Cached at construction from SharedPreferences, so a clientId saved later is not seen by this
     * instance. Build a new instance after it changes.
     */
    private String clientId = "";


    public PaymentApiImpl(Context context)
    {
        // The stored context is used by every request for its fresh token lookup through
        // getUserToken.
        this.context = context;
        httpEngine = HttpEngine.getInstance(context);
        userToken = getUserToken(context);
        clientId = SharedPreferencesUtils.getString(context,"clientId","");
    }

    @Override
    public String getBindBankCard(Map<String, String> params)
    {
        // put overwrites any userToken or clientId the caller already placed in the map, and it
        // writes into the caller's own map. An unmodifiable map throws
        // UnsupportedOperationException here, and a null map throws NullPointerException.
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);

        // A read: the result of getHandle is returned directly with no catch here, so whatever
        // getHandle returns or throws reaches the caller.
        return httpEngine.getHandle(GET_BIND_BANK_CARD, params, "payment");
    }

    @Override
    public String addNewBindBankCard(Map<String, String> params)
    {
        String responseStr = null;
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);
        try
        {
            // Posts catch ResponseCodeException here, so the caller gets null instead of an
            // exception and must check for null.
            responseStr = httpEngine.postRequest(params, ADD_NEW_BIND_BANK_CARD, "payment");
        }
        catch (ResponseCodeException e)
        {
            // Only printed; responseStr stays null and is returned.
            e.printStackTrace();
        }
        return responseStr;
    }

    @Override
    public String deleteBindBankCard(Map<String, String> params)
    {
        String result = null;
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);
        try
        {
            result = httpEngine.postRequest(params,DELETE_BIND_BANK_CARD,"payment");
        }
        catch (ResponseCodeException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String accountRecharge(Map<String, String> params)
    {
        String result = null;
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);

        try
        {
            result = httpEngine.postRequest(params,ACCOUNT_RECHARGE,"payment");
        }
        catch (ResponseCodeException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String rechargeComplete(Map<String, String> params)
    {
        String result = null;
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);

        try
        {
            result = httpEngine.postRequest(params,RECHARGE_COMPLETE,"payment");
        }
        catch (ResponseCodeException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String paymentBalance(Map<String, String> params)
    {
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);

        return httpEngine.getHandle(PAYMENT_BALANCE, params, "payment");
    }

    @Override
    public String paymentWithdrawSummary(Map<String, String> params)
    {
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);

        return httpEngine.getHandle(PAYMENT_WITHDRAW_SUMMARY, params, "payment");
    }

    @Override
    public String paymentWithdraw(Map<String, String> params)
    {
        String result = null;
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);
        try
        {
            result = httpEngine.postRequest(params,PAYMENT_WITHDRAW,"payment");
        }
        catch (ResponseCodeException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String withdrawRead(Map<String, String> params)
    {
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);

        return httpEngine.getHandle(WITHDRAW_READ, params, "payment");
    }

    @Override
    public String modifyPassword(Map<String, String> params)
    {
        String result = null;
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);
        try
        {
            result = httpEngine.postRequest(params,MODIFY_PASSWORD,"payment");
        }
        catch (ResponseCodeException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String paySendPhoneCode(Map<String, String> params)
    {
        String responseStr = null;
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);
        try {
            responseStr = httpEngine.postRequest(params, PAY_SEND_PHONE_CODE, "payment");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    @Override
    public String payValidatePhoneCode(Map<String, String> params) {
        String responseStr = null;
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);
        try {
            responseStr = httpEngine.postRequest(params, PAY_VALIDATE_MESSAGE_CODE, "payment");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return responseStr;

    }

    @Override
    public String forgetPayPassword(Map<String, String> params) {
        String responseStr = null;
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);
        try {
            responseStr = httpEngine.postRequest(params, FORGET_PAY_PASSWORD, "payment");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    @Override
    public String walletHome(Map<String, String> params) {
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);

        return httpEngine.getHandle(WALLET_HOME, params, "payment");
    }

    @Override
    public String loadPaymentWithdraw(Map<String, String> params) {
        params.put("userToken", getUserToken(context));
        params.put("clientId", clientId);

        // Same path and handling as paymentWithdrawSummary.
        return httpEngine.getHandle(LOAD_PAYMENT_WITHDRAW, params, "payment");
    }


    //---------------------------------------------用于判断登陆状态不同登陆ID和token--------------------------------------------------

    public String getUserToken(Context context) {
        // Picks the token by loginStatus. '1' returns the stored userToken, '0' returns the
        // anonymous token, and any other value returns an empty string. Example: loginStatus '0'
        // with anonymous 'a1' returns 'a1', even when a userToken is also stored.
        String userToken = SharedPreferencesUtils.getString(context,"userToken","");
        String anonymous = SharedPreferencesUtils.getString(context,"anonymous","");
        String loginStatus = SharedPreferencesUtils.getString(context,"loginStatus","");

        // A missing loginStatus, read with the '' default, skips both checks and lands in the last
        // branch.
        if(!loginStatus.isEmpty()){
            // Compared as exact strings, so a stored '01' or ' 1' matches neither known state and
            // yields an empty string.
            if(loginStatus.equals("1")){
                return userToken;
            }else if(loginStatus.equals("0")){
                return anonymous;
            }else{

                return "";
            }
        }else{

            return "";
        }
    }

}
