/*
 * Shows two password setting rows under the title 设置. The first row opens
 * ModifyPayPasswordActivity with the extra "password" set to "pay", and the second opens
 * ModifyPayPasswordPhoneActivity with no extras. Nothing is fetched for this screen.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;

public class WalletSettingActivity extends MobClickAgentActivity {

    protected LinearLayout llFragmentSettingLoginChangePassword;
    protected LinearLayout llFragmentSettingPayChangePassword;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_setting_wallet);
    }

    @Override
    protected void findViews() {
        llFragmentSettingLoginChangePassword = (LinearLayout) findViewById(R.id.ll_fragment_setting_change_login_password);
        llFragmentSettingPayChangePassword = (LinearLayout) findViewById(R.id.ll_fragment_setting_change_pay_password);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("设置");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        llFragmentSettingLoginChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Bundle is built on each click, so the extra is passed fresh every time the
                // row is tapped.
                Bundle bundle = new Bundle();
                bundle.putString("password", "pay");
                toActivity(ModifyPayPasswordActivity.class, bundle);
            }
        });
        llFragmentSettingPayChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(ModifyPayPasswordPhoneActivity.class);
            }
        });
    }

    /**
     * Overridden with an empty body, so no data is requested when this screen starts.
     */
    @Override
    protected void fetchData() {

    }

    /**
     * The View parameter gives it the signature Android needs for a layout onClick attribute. It
     * only runs the normal back handling.
     */
    public void goBack(View view) {
        onBackPressed();
    }
}
