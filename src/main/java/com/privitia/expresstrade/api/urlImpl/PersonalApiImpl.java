/*
 * Wraps the account and identity endpoints behind PersonalApi. Each method adds the current user
 * token and the client id to a parameter map, then passes it to the shared HttpEngine through
 * getHandle or postRequest, naming a backend group ("mainstay" or "identity") as the last
 * argument. getUserToken(Context) re-derives the token from SharedPreferences on every call, so a
 * login state stored between calls is picked up without building a new instance. clientId, by
 * contrast, is read only once, in the constructor. Some postRequest methods propagate
 * ResponseCodeException, while others catch it and return null.
 */
package com.privitia.expresstrade.api.urlImpl;

import android.content.Context;
import android.graphics.Bitmap;

import com.privitia.expresstrade.api.net.HttpEngine;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Description：我的接口的封装
 */
public class PersonalApiImpl implements PersonalApi {
    /**
     * Kept so every request can re-read the login state from SharedPreferences, and so uploadFiles
     * can hand it to HttpEngine.uploadFile.
     */
    private Context context;
    private HttpEngine httpEngine;
    private String userToken = "";
    private String clientId = "";

    public PersonalApiImpl(Context context) {
        this.context = context;
        httpEngine = HttpEngine.getInstance(context);
        userToken = getUserToken(context);
        // Read once at construction with "" as default. If the stored clientId changes later, this
        // instance keeps sending the old value until it is rebuilt.
        clientId = SharedPreferencesUtils.getString(context, "clientId", "");
    }

    /**
     * 注册用户客户端接口
     * registered
     */
    @Override
    public String registeredClients(Map<String, String> param) throws ResponseCodeException {
        // put overwrites any userToken or clientId the caller already placed in the map, and the
        // caller's own map is modified. It must therefore be non-null and mutable. For example, a
        // map holding phone=123 leaves this call with three keys.
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, REGISTERED_CLIENTS, "mainstay");
    }

    /**
     * 加载应用启动参数  initializationParameters
     */
    @Override
    public String initializationParameters(Map<String, String> param) {
        // Only the token is added here. Unlike the other methods, no clientId is sent.
        param.put("userToken", getUserToken(context));
        return httpEngine.getHandle(INITIALIZATION_PARAMETERS, param, "mainstay");
    }

    /**
     * 申请游客令牌接口
     */
    @Override
    public String getUserToken(Map<String, String> param) throws ResponseCodeException {
        // The current token is sent even while requesting one. With no loginStatus stored,
        // getUserToken yields "", so the request carries an empty userToken.
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, GET_USER_TOKEN, "identity");
    }

    @Override
    public String updateUserToken(Map<String, String> param) throws ResponseCodeException {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, UPDATE_USER_TOKEN, "identity");
    }

    /**
     * 注册——    获取手机验证码 getMessageCodes
     */
    @Override
    public String getMessageCodes(Map<String, String> param)
            throws ResponseCodeException {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, GET_MESSAGE_CODE, "identity");
    }

    /**
     * 注册——注册用户
     */
    @Override
    public String userRegistered(Map<String, String> param) throws ResponseCodeException {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, USER_REGISTERED, "identity");
    }

    /**
     * 登陆用户授权接口
     */
    @Override
    public String userLogin(Map<String, String> param)
            throws ResponseCodeException {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, USER_LOGIN, "identity");
    }

    /**
     * 忘记登录密码
     * String resetPasswordMessage
     */
    @Override
    public String resetPasswordMessage(Map<String, String> param)
            throws ResponseCodeException {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, RESET_PASSWORD_MESSAGE, "identity");
    }

    /**
     * 手机验证码————验证接口
     */
    @Override
    public String phoneVerifyCodes(Map<String, String> param)
            throws ResponseCodeException {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, PHONE_VERIFY_CODES, "identity");
    }

    /**
     * 输入  密 码
     * 通过手机验证重设登录密码
     */
    @Override
    public String getPhoneNumberResetPassword(Map<String, String> param)
            throws ResponseCodeException {

        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, PHONE_NUMBER_RESET_PASSWORD, "identity");
    }


    /**
     * 请求当前用户的统计信息
     * 我的 Fragment数据获取请求     individualUsers
     */
    @Override
    public String individualUsers(Map<String, String> param)
            throws ResponseCodeException {

        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        // Declares ResponseCodeException, but the request goes through getHandle rather than
        // postRequest.
        return httpEngine.getHandle(INDIVIDUAL_USERS, param, "identity");
    }


    /**
     * 获取基本信息getProfile
     */
    @Override
    public String getProfile(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getHandle(GET_PROFILE, param, "identity");
    }

    /**
     * 完善信息
     * perfectionProfile
     */
    @Override
    public String perfectionProfile(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        // On a ResponseCodeException this method prints the stack trace and returns null, so
        // callers must check for null. applyForCertification, applicationPartners,
        // usersToExtractFunds, scanQRCode, signOut, modifyLoginPassword and sellerPromotionCode
        // behave the same way.
        String result = null;
        try {
            result = httpEngine.postRequest(param, PERFECTION_PROFILE, "identity");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 司机上传个人信息 uploadOwnerInformation
     */
    @Override
    public String uploadOwnerInformation(Map<String, String> param)
            throws ResponseCodeException {

        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, UPLOAD_OWNER_INFORMATION, "identity");
    }


    /**
     * 发货人的 上传资料
     * theDataUpload
     */
    @Override
    public String theDataUpload(Map<String, String> param)
            throws ResponseCodeException {

        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.postRequest(param, THE_DATA_UPLOAD, "identity");
    }

    /**
     * 图片上傳
     */
    @Override
    public String uploadFiles(InputStream files, Map<String, String> fileParams) {
        // The token and client id travel in the same map as the file's own form fields, replacing
        // any existing entries with these keys.
        fileParams.put("userToken", getUserToken(context));
        fileParams.put("clientId", clientId);

        httpEngine.uploadFile(fileParams, files, UPLOAD_FILES, context);

        // Always the empty string, whatever uploadFile did. Callers cannot learn the upload's
        // outcome from this return value.
        return "";
    }

    /*
    * 车的类型接口
    * */
    @Override
    public String getCarType(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        return httpEngine.getHandle(GET_CAR_TYPE, param, "mainstay");
    }

    /**
     * 省，市，区
     */
    @Override
    public String addressMessage(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getHandle(ADDRESS_MESSAGE, param, "mainstay");
    }

    /**
     * Bitmap
     * 加载Bitmap
     */
    @Override
    public Bitmap downloadBitmap(String url) {
        // Only a URL comes in, so a fresh map is built here. This lets the picture request carry
        // the same token and client id as every other call.
        Map<String, String> param = new HashMap<>();
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getPictureShow(url, param);
    }


    /**
     * 提交认证资料
     * applyForCertification
     */
    @Override
    public String applyForCertification(Map<String, String> param)  {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);

        // A failure yields null here, whereas the send methods in TradeApiImpl fall back to an
        // empty string. Callers of the two classes cannot share one failure check.
        String result = null;
        try {
            result = httpEngine.postRequest(param, APPLY_FOR_CERTIFICATION, "identity");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 第一次获取 申请成为推广合作方页面数据
     * applicationPartnersRead
     */
    @Override
    public String applicationPartnersRead(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getHandle(APPLICATION_PARTNERS_READ, param, "identity");
    }

    /**
     * 申请成为推广合作方接口
     * applicationPartners
     */
    @Override
    public String applicationPartners(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        String result = null;
        try {
            result = httpEngine.postRequest(param, APPLICATION_PARTNERS, "identity");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用户推广汇总接口
     * 加载用户推广汇总详细信息
     */
    @Override
    public String userPromotionSummary(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getHandle(USER_PROMOTION_SUMMARY, param, "identity");
    }

    /**
     * 用户资金检索接口
     * 加载用户资金账户信息
     */
    @Override
    public String userCapitalAccount(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getHandle(USER_CAPITAL_ACCOUNT, param, "identity");
    }

    /**
     * 用户提取资金的接口
     * usersToExtractFunds
     */
    @Override
    public String usersToExtractFunds(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        String result = null;
        try {
            result = httpEngine.postRequest(param, USERS_TO_EXTRACT_FUNDS, "identity");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 登入 的扫码接口
     * scanQRCode
     */
    @Override
    public String scanQRCode(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        String result = null;
        try {
            result = httpEngine.postRequest(param, SCAN_QR_CODE, "identity");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 登出接口
     * Sign Out
     */
    @Override
    public String signOut(Map<String, String> param) {
        // The token being signed out is sent with the request. This class never writes
        // loginStatus, so getUserToken keeps returning the same token until other code updates the
        // stored preferences.
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        String result = null;
        try {
            result = httpEngine.postRequest(param, SIGN_OUT, "identity");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 我的推广的 协议
     * userSpreadProtocol
     */
    @Override
    public String userSpreadProtocol(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getHandle(USER_SPREAD_PROTOCOL, param, "identity");
    }

    /**
     * 用户 协议
     * userProtocol
     */
    @Override
    public String userProtocol(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getHandle(USER_PROTOCOL, param, "identity");
    }

    /**
     * 登陆密码功能的重置密码
     * modifyLoginPassword
     */

    @Override
    public String modifyLoginPassword(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        String result = null;
        try {
            result = httpEngine.postRequest(param, MODIFY_LOGIN_PASSWORD, "identity");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 推广销售身份
     * sellerPromotionCode
     */
    @Override
    public String sellerPromotionCode(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        String result = null;
        try {
            result = httpEngine.postRequest(param, SELLER_PROMOTION_CODE, "identity");
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 促銷用戶詳情
     * sellerPromotionUserList
     */
    @Override
    public String sellerPromotionUserList(Map<String, String> param) {
        param.put("userToken", getUserToken(context));
        param.put("clientId", clientId);
        return httpEngine.getHandle(SELLER_PROMOTION_USER_LIST, param, "identity");
    }

    /**
     * 获取不同状态下用户的userToken
     */
    public String getUserToken(Context context) {
        // Picks the token according to the stored loginStatus. "1" returns the stored userToken
        // and "0" returns the stored anonymous token. Any other non-empty value, such as "2",
        // leaves token at "". Missing keys default to "", so a first run with nothing stored
        // returns "".
        String token="";
        String userToken = SharedPreferencesUtils.getString(context, "userToken", "");
        String anonymous = SharedPreferencesUtils.getString(context, "anonymous", "");
        String loginStatus = SharedPreferencesUtils.getString(context, "loginStatus", "");
        // An empty status returns early. A non-empty status matching neither "1" nor "0" reaches
        // the final return with the same "" result.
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
