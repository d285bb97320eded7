/*
 * Holds the Activity for an address popup: each getAddressUtils call overwrites the static
 * mActivity, which all instances share, and returns a new instance.
 */
package com.privitia.expresstrade.utils;

import android.app.Activity;
import android.view.View;

import com.privitia.expresstrade.view.pupopwindow.AddressPopupWindow;

public class AddressUtils {
    private static Activity mActivity;
    protected AddressPopupWindow menuWindow;
    private AddressUtils(){}

    public static AddressUtils getAddressUtils(Activity activity){
        mActivity = activity;
        return new AddressUtils();
    }

    public String showSelectAddressPopupWindow(){
        return null;
    }


    /**
     * menuWindow must be assigned before a click reaches this listener, which dismisses it first.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                default:
                    break;
            }


        }

    };
}
