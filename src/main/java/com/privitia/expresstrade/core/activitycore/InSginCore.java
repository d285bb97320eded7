package com.privitia.expresstrade.core.activitycore;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;
import com.privitia.expresstrade.model.SendSginUpCodeBean;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 用户注册的后续逻辑
 */
public class InSginCore {
    private static Activity mActivity;
    /**
     * Written by the worker thread and read after join, so the value returned is whatever the
     * thread last stored.
     */
    private String userSginUpData = "";
    private String inSginCodesData = "";
    /**
     * Field initializers run inside the constructor, which the factory calls after assigning
     * mActivity. The API therefore receives the activity just passed in.
     */
    private PersonalApi personalApi = new PersonalApiImpl(mActivity);

    private InSginCore() {
    }

    public static InSginCore getInSginCore(Activity activity) {
        mActivity = activity;
        return new InSginCore();
    }

    /**
     * 用户注册后续逻辑
     *
     * @param etInSginCodes
     * @param etInSginPassword
     * @param etPhone
     */
    public String userInSgin(final EditText etInSginCodes, final EditText etInSginPassword,
                             final EditText etPhone, final SendSginUpCodeBean sendSginUpCodeBean) {
        final String inSginCodes = etInSginCodes.getText().toString();
        // sendSginUpCodeBean must be non-null, since toString is called before any check.
        Log.e("sssss", sendSginUpCodeBean.toString());
        final String number = etPhone.getText().toString();
        if (!number.isEmpty()) {
            // The account is stored in preferences before the number is validated and before
            // registration is attempted.
            SharedPreferencesUtils.setString(mActivity, "userAccount", number);
            if (isMobileNum(number)) {
                if (!inSginCodes.isEmpty()) {
                    if (!inSginCodes.isEmpty()) {
                        final String inSginPassword = etInSginPassword.getText().toString();
                        if (!inSginPassword.isEmpty()) {
                            // verifyId is an int, so its string form is never empty and this check
                            // always passes.
                            final int verifyId = sendSginUpCodeBean.getValue();
                            if (!(verifyId + "").isEmpty()) {
                                final Map<String, String> map = new HashMap<>();
                                map.put("account", number);
                                // The password is sent through Utils.clientEncryptPassword, not as
                                // typed.
                                map.put("password", Utils.clientEncryptPassword(inSginPassword));
                                map.put("verifyCode", inSginCodes);
                                map.put("verifyId", verifyId + "");
                                Log.e("inSgin", number + ":" + verifyId);
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            String userSginUp = personalApi.userRegistered(map);
                                            if (userSginUp != null) {
                                                Log.e("userSginUp", userSginUp);
                                                userSginUpData = userSginUp;
                                            }
                                        } catch (ResponseCodeException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                t.start();
                                try {
                                    // join blocks the calling thread until the request finishes,
                                    // so the response is returned synchronously.
                                    t.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return userSginUpData;
                            }

                        } else {
                            Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
                            return null;
                        }
                    }
                } else {
                    Toast.makeText(mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return null;
                }
            } else {
                Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return null;
            }
        } else {
            Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
        return userSginUpData;
    }

    /**
     * 获取验证码
     *
     * @param etInSginPhone
     */
    public String getMessage(final EditText etInSginPhone) {
        final String number = etInSginPhone.getText().toString();
        if (!number.isEmpty()) {
            if (isMobileNum(number)) {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("mobile", number);
                            String inSginUpCode = personalApi.getMessageCodes(map);
                            if (inSginUpCode != null) {
                                Log.e("inSginUpCode", inSginUpCode);
                                inSginCodesData = inSginUpCode;
                            }
                        } catch (ResponseCodeException e) {
                            e.printStackTrace();
                        }

                    }
                };
                t.start();
                try {
                    // Waits for the request so inSginCodesData is set before it is returned.
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return "";
                }
            } else {
                Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return "";
            }
        }
        return inSginCodesData;
    }

    /**
     * 判断是否手机号，目前总是视为有效
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNum(String mobiles) {
        return true;
    }
}
