/*
 * Checks the login form fields before the caller goes on with sign-in. userLogin returns true only
 * when account and password are both non-empty and the account passes isMobileNum; otherwise it
 * shows a toast naming the first missing or invalid field and returns false. The factory stores
 * the activity in a static field shared by all instances before constructing the object.
 */
package com.privitia.expresstrade.core.activitycore;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 用户登录的后续逻辑
 */
public class LoginCore {
    private static Activity mActivity;
    /**
     * The initializer runs after getLoginCore assigns mActivity, so the API receives that
     * activity.
     */
    private PersonalApi personalApi = new PersonalApiImpl(mActivity);
    private LoginCore() {
    }

    public static LoginCore getLoginCore(Activity activity) {
        mActivity = activity;
        return new LoginCore();
    }

    /**
     * 用户登录后续逻辑
     * @param etUserName
     * @param etPassword
     */
    public boolean userLogin(EditText etUserName,EditText etPassword) {
        // Stays false on every failure path; only the innermost branch, reached after all checks
        // pass, sets it.
        boolean loginState = false;
        Map<String, String> map ;
        String userName = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        // Checks run in the order account, format, password, so at most one toast appears per
        // call.
        if (!userName.isEmpty()) {
            if (isMobileNum(userName)) {
                if (!password.isEmpty()) {
                    // The map holds the account and the password as typed, with no encryption step
                    // here.
                    map = new HashMap<>();
                    map.put("account", userName);
                    map.put("password",password);
                    Log.e("ssss",userName);
                    loginState = true;
                } else {
                    Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, "请输入正确的账号", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, "请输入账号", Toast.LENGTH_SHORT).show();
        }

        return loginState;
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
