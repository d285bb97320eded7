/*
 * Shows the profile of a vehicle owner (identity 1) or a cargo owner (identity 2) in one of two
 * fragments, both created in setLayout. setupViews calls getData, which sets the toolbar title,
 * passes identity and isPromoter to the matching fragment as arguments and places it in the frame.
 * setListener starts a worker thread that fetches the profile and posts it to handler, which hands
 * the string to the fragment matching identity.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.fragments.CarOwnerProfileFragment;
import com.privitia.expresstrade.fragments.CargoOwnerProfileFragment;
import com.privitia.expresstrade.utils.TextIsNullUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Function: 个人资料
 */
public class MyProfileActivity extends MobClickAgentActivity {

    protected TextView tvToolbarTitle, tvRight;
    protected ImageButton imgbtnToolbarLeft;
    protected FrameLayout flActivityMyProfile;
    protected CarOwnerProfileFragment carOwnerProfileFragment;
    protected CargoOwnerProfileFragment cargoOwnerProfileFragment;
    /**
     * Bundle.getInt gives 0 for a missing key, so with no identity, or any value other than 1 or
     * 2, no fragment is shown and handleMessage drops the profile.
     */
    private int identity = 0;
    protected String profile, isPromoter;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_my_profile);
        cargoOwnerProfileFragment = new CargoOwnerProfileFragment();
        carOwnerProfileFragment = new CarOwnerProfileFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            identity = bundle.getInt("identity");
            isPromoter = bundle.getString("isPromoter");
        }
    }

    @Override
    protected void findViews() {
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        flActivityMyProfile = (FrameLayout) findViewById(R.id.fl_activtiy_my_profile);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        getData();
    }

    private void getData() {

        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        if (identity == 1) {
            tvToolbarTitle.setText("车主资料");
            // setArguments is called before the commit, since a Fragment refuses new arguments
            // once it is attached and its state saved.
            Bundle bundle1 = new Bundle();
            bundle1.putInt("identity", identity);
            bundle1.putString("isPromoter", isPromoter);
            carOwnerProfileFragment.setArguments(bundle1);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_activtiy_my_profile, carOwnerProfileFragment).commit();
        } else if (identity == 2) {
            tvToolbarTitle.setText("货主资料");
            Bundle bundle1 = new Bundle();
            bundle1.putInt("identity", identity);
            bundle1.putString("isPromoter", isPromoter);
            cargoOwnerProfileFragment.setArguments(bundle1);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_activtiy_my_profile, cargoOwnerProfileFragment).commit();
        }
    }

    @Override
    protected void setListener() {
        // The profile request starts here, as fetchData is empty; it runs on its own thread and
        // posts only when the reply is non-null.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<String, String>();
                String profile = personalApi.getProfile(map);
                // The message keeps the default what of 0; handleMessage does not read what, so
                // every message on this handler is taken as a profile.
                Message msg = new Message();
                if (profile != null) {
                    msg.obj = profile;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    protected void fetchData() {

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The field keeps the last reply; the log passes it through textWhetherNull before
            // printing.
            profile = (String) msg.obj;
            Log.e("添加判断后的数据", TextIsNullUtils.textWhetherNull(profile));
            if (identity == 1) {
                if (profile != null && carOwnerProfileFragment != null) {
                    carOwnerProfileFragment.setData(profile);
                }
            } else if (identity == 2) {
                if (profile != null && cargoOwnerProfileFragment != null) {
                    cargoOwnerProfileFragment.setData(profile);
                }
            }
        }
    };

    /**
     * 返回按钮点击
     */
    public void goBack(View v) {
        // Delegates to onBackPressed, so the toolbar button acts like the system back key.
        this.onBackPressed();
    }
}
