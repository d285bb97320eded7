/*
 * Declares the personal user's login, registration, profile, promotion, file and lookup requests.
 * Each path constant is paired with the method that sends to it, and every method but
 * downloadBitmap takes a parameter map and returns the response as a String. Paths ending in
 * '.json?' end in a query separator, while '.action' paths have no query part. Most paths sit
 * under /identity/, with others under /client/, /vehicle/, /platform/, /city/ and /resource/. Only
 * some methods declare ResponseCodeException, so check each signature before calling.
 */
package com.privitia.expresstrade.api.url;

import android.graphics.Bitmap;

import com.privitia.expresstrade.api.net.ResponseCodeException;

import java.io.InputStream;
import java.util.Map;

/**
 * 个人用户-Api
 */
public interface PersonalApi {

    //---------------------------------------------------登录注册API---------------------------------------------------------

    //获取登录token
    public final static String GET_USER_TOKEN = "/identity/usertoken/request-user-token.action";
    /**
     * Every method from here through userRegistered declares ResponseCodeException, so the
     * implementation may pass that exception up and callers must be ready to catch it.
     */
    public String getUserToken(Map<String, String> params) throws ResponseCodeException;

    //发送重置密码手机验证码
    public final static String RESET_PASSWORD_MESSAGE = "/identity/user/send-reset-password-mobile-verify.action";
    /**
     * First of three phone-verify paths under /identity/user/ (send, validate, reset by mobile
     * verify); they are separate from the pay-password trio in PaymentApi, which lives under
     * /payment/paymentaccount/.
     */
    public String resetPasswordMessage(Map<String, String> params) throws ResponseCodeException;

    // 验证手机验证码
    public final static String PHONE_VERIFY_CODES = "/identity/user/validate-reset-password-mobile-verify.action";
    public String phoneVerifyCodes(Map<String, String> params) throws ResponseCodeException;

    //重置密码(通过手机号)
    public final static String PHONE_NUMBER_RESET_PASSWORD = "/identity/user/reset-password-by-mobile-verify.action";
    public String getPhoneNumberResetPassword(Map<String, String> params) throws ResponseCodeException;

    //注册客户端
    public final static String REGISTERED_CLIENTS = "/client/clientregister/register-client.action";
    public String registeredClients(Map<String, String> params) throws ResponseCodeException;

    //用户登录
    public final static String USER_LOGIN = "/identity/user/login.action";
    public String userLogin(Map<String, String> params) throws ResponseCodeException;

    //更新用户token
    public final static String UPDATE_USER_TOKEN = "/identity/user/update-user-token.action";
    /**
     * A separate path from GET_USER_TOKEN: that one is under /identity/usertoken/ and requests a
     * token, while this one is under /identity/user/ and updates it.
     */
    public String updateUserToken(Map<String, String> params) throws ResponseCodeException;

    //------------------------------------------------------------------------------------------------------------------

    //获取注册验证码
    public final static String GET_MESSAGE_CODE = "/identity/user/send-signup-mobile-verify.action";
    public String getMessageCodes(Map<String, String> params) throws ResponseCodeException;

    //用户注册
    public final static String USER_REGISTERED = "/identity/user/signup.action";
    public String userRegistered(Map<String, String> params) throws ResponseCodeException;

    //获取个人信息
    public final static String GET_PROFILE = "/identity/personalprofile/get-personal-profile.json?";
    /**
     * The first method here that declares no exception; after it, only theDataUpload,
     * uploadOwnerInformation and individualUsers declare ResponseCodeException.
     */
    public String getProfile(Map<String, String> params);

    //提交货主信息
    public final static String THE_DATA_UPLOAD = "/identity/personalprofile/update-shipper-profile.action";
    public String theDataUpload(Map<String, String> params) throws ResponseCodeException;

    //提交车主/司机信息
    public final static String UPLOAD_OWNER_INFORMATION = "/identity/personalprofile/update-driver-profile.action";
    public String uploadOwnerInformation(Map<String, String> params) throws ResponseCodeException;

    //完善个人信息
    public final static String PERFECTION_PROFILE = "/identity/personalprofile/update-personal-profile.action";
    public String perfectionProfile(Map<String, String> params);

    //验证个人信息
    public final static String APPLY_FOR_CERTIFICATION = "/identity/personalprofile/apply-validate-profile.action";
    public String applyForCertification(Map<String, String> params);

    //获取车辆类型
    public final static String GET_CAR_TYPE = "/vehicle/vehicletype/load-all-types.json?";
    /**
     * Vehicle types come from /vehicle/, outside the identity paths used by most of this
     * interface.
     */
    public String getCarType(Map<String, String> params);

    //用户协议
    public final static String USER_PROTOCOL = "/identity/user/user-agreement.json?";
    public String userProtocol(Map<String, String> params);

    //推广员申请协议
    public final static String USER_SPREAD_PROTOCOL = "/identity/userpromoter/promoter-agreement.json?";
    public String userSpreadProtocol(Map<String, String> params);

    //个人中心接口
    public final static String INDIVIDUAL_USERS = "/identity/usercenter/get-user-home.json?";
    public String individualUsers(Map<String, String> params) throws ResponseCodeException;

    //个人中心,用户推广信息接口
    public final static String USER_PROMOTION_SUMMARY = "/identity/userpromoter/load-promoter-summary.json?";
    public String userPromotionSummary(Map<String, String> params);

    //初始化参数
    public final static String INITIALIZATION_PARAMETERS = "/platform/platformconfig/load-app-startup-args.json?";
    public String initializationParameters(Map<String, String> params);

    //申请成为合作伙伴模板请求获取
    public final static String APPLICATION_PARTNERS_READ = "/identity/userpromoter/promoter-apply-ready.json?";
    /**
     * A '.json?' read under the same /identity/userpromoter/ stem as the '.action' apply request
     * declared after it.
     */
    public String applicationPartnersRead(Map<String, String> params);

    //申请成为合作伙伴
    public final static String APPLICATION_PARTNERS = "/identity/userpromoter/promoter-apply.action";
    public String applicationPartners(Map<String, String> params);

    //修改登录密码
    public final static String MODIFY_LOGIN_PASSWORD = "/identity/usersecurity/change-user-password.action";
    public String modifyLoginPassword(Map<String, String> params);

    //获取App用户-推广用户账户流水列表
    public final static String USER_CAPITAL_ACCOUNT ="/identity/userpromoter/load-balance-list.json?";
    /**
     * The balance list and the extract-all request both sit under /identity/userpromoter/, apart
     * from the /payment/ wallet paths in PaymentApi.
     */
    public String userCapitalAccount(Map<String, String> params);

    //用户提取所有佣金余额
    public final static String USERS_TO_EXTRACT_FUNDS ="/identity/userpromoter/extract-all-balance.action";
    public String usersToExtractFunds(Map<String, String> params);

    //退出登入
    public final static String SIGN_OUT = "/identity/usersetting/user-logout.action";
    public String signOut(Map<String, String> params);

    //卖家绑定推广员的Api
    public final static String SELLER_PROMOTION_CODE = "/identity/usersalesman/bind-invited-sociality.action";
    public String sellerPromotionCode(Map<String, String> params);

    //获取邀请的用户列表
    public final static String SELLER_PROMOTION_USER_LIST = "/identity/usersalesman/load-invited-user-summarys.json?";
    public String sellerPromotionUserList(Map<String, String> params);

    //扫描推广二维码的绑定
    public final static String SCAN_QR_CODE = "/identity/userpromoter/bind-promoted-sociality.action";
    public String scanQRCode(Map<String, String> params);

    //获取地市信息
    public final static String ADDRESS_MESSAGE = "/city/citydistrict/load-linkage-hierarchy.json?";
    public String addressMessage(Map<String,String> params);

    //上传文件
    public final static String UPLOAD_FILES = "/resource/resourcefile/upload-file.action";
    /**
     * Takes the file content as an InputStream next to the usual map. It declares no exception, so
     * an implementation must deal with checked failures itself.
     */
    public String uploadFiles(InputStream inputStream, Map<String, String> params);
    //下载图片
    public Bitmap downloadBitmap(String imgUri);
    }
