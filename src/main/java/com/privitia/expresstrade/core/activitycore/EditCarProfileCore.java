/*
 * Maps a car-owner type label to a numeric code string; the factory stores the given activity in a
 * static field and returns a fresh instance.
 */
package com.privitia.expresstrade.core.activitycore;

import android.app.Activity;

/**
 * @Description 编辑车主信息
 */
public class EditCarProfileCore {
    private static Activity mActivity;

    private EditCarProfileCore(){}
    public static EditCarProfileCore getEditCarProfileCore(Activity activity){
        mActivity = activity;
        return new EditCarProfileCore();
    }
    public String uploadProfile(){
        return "";
    }
    //将类型名称转换为对应编号，未识别时为"0"
    public String getCarType(String type){
        // Null and empty input return "0" before any equals call, so neither throws.
        if (type == null || type.isEmpty()){
            return "0";
        }
        // Matching is exact: "企业" gives "2", but the same label with a leading space matches
        // nothing and falls to "0".
        if (type.equals("未知")){
            return "0";
        }else if (type.equals("个人")){
            return "1";
        }else if (type.equals("企业")){
            return "2";
        }else if (type.equals("专线")){
            return "3";
        }else if (type.equals("三方")){
            return "4";
        }else if (type.equals("信息部")){
            return "5";
        }else {
            return "0";
        }
    }
}
