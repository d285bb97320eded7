/*
 * Checks the registration form and sends the verification-code and registration requests through
 * PersonalApi on background threads. getMessage posts the code request's reply to the caller's
 * Handler as message 2; userInSgin takes the verifyId from the SendSginUpCodeBean it is given and
 * posts the registration reply as message 3. Each reply is the raw string, or null when the call
 * threw ResponseCodeException or returned nothing. A failed form check shows a toast on the
 * calling thread and sends no message.
 */
package com.privitia.expresstrade.core.activitycore;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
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
    /**
     * Shared by every instance and overwritten by each factory call; used for toasts and
     * preferences.
     */
    private static Activity mActivity;
    /**
     * Set up while the instance is constructed, which the factory does after assigning mActivity,
     * so the API gets the activity from the latest factory call.
     */
    private PersonalApi personalApi = new PersonalApiImpl(mActivity);

    private InSginCore() {
    }

    public static InSginCore getInSginCore(Activity activity) {
        mActivity = activity;
        return new InSginCore();
    }

    /**
     * 用户注册后续逻辑。The request runs on its own thread; its reply, null when none came, reaches
     * handler as message 3.
     *
     * @param etInSginCodes
     * @param etInSginPassword
     * @param etPhone
     */
    public void userInSgin(final EditText etInSginCodes, final EditText etInSginPassword,
                           final EditText etPhone, final SendSginUpCodeBean sendSginUpCodeBean,
                           final Handler handler) {
        final String inSginCodes = etInSginCodes.getText().toString();
        // sendSginUpCodeBean is dereferenced here before any check, so it must be non-null even
        // when the form later fails validation.
        Log.e("sssss", sendSginUpCodeBean.toString());
        final String number = etPhone.getText().toString();
        if (!number.isEmpty()) {
            // The account is saved to shared preferences before the remaining checks, so it is
            // stored even when registration stops at a later toast.
            SharedPreferencesUtils.setString(mActivity, "userAccount", number);
            if (isMobileNum(number)) {
                if (!inSginCodes.isEmpty()) {
                    if (!inSginCodes.isEmpty()) {
                        final String inSginPassword = etInSginPassword.getText().toString();
                        if (!inSginPassword.isEmpty()) {
                            // The id comes from the code-request reply held in the bean, pairing
                            // this registration with the code the user typed.
                            final int verifyId = sendSginUpCodeBean.getValue();
                            if (!(verifyId + "").isEmpty()) {
                                final Map<String, String> map = new HashMap<>();
                                map.put("account", number);
                                // Only the password is passed through Utils.clientEncryptPassword;
                                // account, code and id go as entered.
                                map.put("password", Utils.clientEncryptPassword(inSginPassword));
                                map.put("verifyCode", inSginCodes);
                                map.put("verifyId", verifyId + "");
                                Log.e("inSgin", number + ":" + verifyId);
                                // The network call runs off the calling thread, and the handler
                                // carries the result back.
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        String userSginUp = null;
                                        try {
                                            userSginUp = personalApi.userRegistered(map);
                                            if (userSginUp != null) {
                                                Log.e("userSginUp", userSginUp);
                                            }
                                        } catch (ResponseCodeException e) {
                                            e.printStackTrace();
                                        }
                                        // Built outside the try, so a ResponseCodeException still
                                        // yields a message 3 with obj null.
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.obj = userSginUp;
                                        handler.sendMessage(msg);
                                    }
                                };
                                t.start();
                            }

                        } else {
                            Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取验证码。The request runs on its own thread; its reply, null when none came, reaches
     * handler as message 2.
     *
     * @param etInSginPhone
     */
    public void getMessage(final EditText etInSginPhone, final Handler handler) {
        final String number = etInSginPhone.getText().toString();
        if (!number.isEmpty()) {
            if (isMobileNum(number)) {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String inSginUpCode = null;
                        try {
                            // The code request body carries only the mobile number.
                            Map<String, String> map = new HashMap<>();
                            map.put("mobile", number);
                            inSginUpCode = personalApi.getMessageCodes(map);
                            if (inSginUpCode != null) {
                                Log.e("inSginUpCode", inSginUpCode);
                            }
                        } catch (ResponseCodeException e) {
                            e.printStackTrace();
                        }
                        // Built outside the try, so a ResponseCodeException still yields a message
                        // 2 with obj null.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = inSginUpCode;
                        handler.sendMessage(msg);
                    }
                };
                t.start();
            } else {
                Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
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
