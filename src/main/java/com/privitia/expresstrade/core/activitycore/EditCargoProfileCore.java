/*
 * Maps a company-nature label to a numeric code string; the factory stores the given activity in a
 * static field and returns a fresh instance.
 */
package com.privitia.expresstrade.core.activitycore;

import android.app.Activity;

/**
 * @Description 编辑货主信息
 */
public class EditCargoProfileCore {
    private static Activity mActivity;

    private EditCargoProfileCore(){}
    public static EditCargoProfileCore getEditCargoProfileCore(Activity activity){
        mActivity = activity;
        return new EditCargoProfileCore();
    }
    public void saveTheConsignor(){

    }
    //获取公司性质对应的编号，未识别时为"0"
    public String getCompanyNature(String type){
        // Null and empty input return "0" before any equals call, so neither throws.
        if (type == null || type.isEmpty()){
            return "0";
        }
        // Matching is exact: "专线" gives "3", but the same label with trailing spaces matches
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
