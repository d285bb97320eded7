/*
 * Checks the phone and message-code fields of the password-recovery screens before the caller
 * moves on. Both methods read the EditText text and return true only when the phone is non-empty
 * and passes isMobileNum, with the next step also needing a non-empty code. A toast appears only
 * when the phone fails isMobileNum.
 */
package com.privitia.expresstrade.core.activitycore;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

public class ForgetCore {
    private static Activity mActivity;
    private ForgetCore(){}
    public static ForgetCore getForgetCore(Activity activity){
        mActivity = activity;
        return new ForgetCore();
    }
    /**
     * 获取验证码后续逻辑
     * @param etInputPhone
     * @return
     */
    public boolean getMessageCode(EditText etInputPhone){
        boolean canProceed = false;
        String etPhone = etInputPhone.getText().toString();
        // An empty phone returns false without a toast.
        if (!etPhone.isEmpty()){
            if (isMobileNum(etPhone)){
                canProceed = true;
            }else {
                Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        }
        return canProceed;
    }
    /**
     * 下一步后续逻辑
     * @param etInputPhone
     * @param etInputMessageCode
     * @return
     */
    public boolean forGetNext(EditText etInputPhone, EditText etInputMessageCode){
        boolean canProceed = false;
        String etPhone = etInputPhone.getText().toString();
        String etMessageCode = etInputMessageCode.getText().toString();
        if (!etPhone.isEmpty()){
            if (isMobileNum(etPhone)){
                // An empty code also returns false silently; only the phone format check has a
                // message.
                if (!etMessageCode.isEmpty()){
                    canProceed = true;
                }
            }else {
                Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        }
        return canProceed;
    }
    /**
     * 判断是否手机号，目前总是视为有效
     *
     * @param mobiles
     * @return
     */
    private boolean isMobileNum(String mobiles) {
        return true;
    }
}
