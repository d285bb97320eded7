/*
 * Chooses the profile editor from the "identity" extra: 1 shows the car fragment, 2 shows the
 * cargo fragment, and any other value leaves the frame empty. Photo results from camera, album and
 * crop requests come back to this activity, which forwards them to the fragment matching identity.
 * goBack returns by opening MyProfileActivity with the same identity instead of popping the back
 * stack.
 */
package com.privitia.expresstrade.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.fragments.EditCarProfileFragment;
import com.privitia.expresstrade.fragments.EditCargoProfileFragment;

public class EditProfileActivity extends MobClickAgentActivity {
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected FrameLayout flActivityEditProfile;
    /**
     * Stays 0 when the intent has no extras; in that case no fragment is created and every result
     * is ignored.
     */
    private int identity = 0;
    protected String isPromoter;
    protected EditCarProfileFragment editCarProfileFragment;
    protected EditCargoProfileFragment editCargoProfileFragment;

    /**
     * 设置布局
     */
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_edit_profile);
        // identity has to be set here before setupViews reads it to choose the fragment.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            identity = extras.getInt("identity");
            isPromoter = extras.getString("isPromoter");
        }
    }

    /**
     * 查找界面控件
     */
    @Override
    protected void findViews() {
        this.tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        this.imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        this.flActivityEditProfile = (FrameLayout) findViewById(R.id.fl_activity_edit_profile);
    }

    /**
     * 配置界面控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        this.imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        this.tvToolbarTitle.setText("编辑个人资料");
        if (identity == 1) {
            editCarProfileFragment = new EditCarProfileFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_edit_profile, editCarProfileFragment).commit();
        } else if (identity == 2) {
            editCargoProfileFragment = new EditCargoProfileFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_edit_profile, editCargoProfileFragment).commit();
        }
    }

    /**
     * 监听
     */
    @Override
    protected void setListener() {
    }

    /**
     * 逻辑功能
     */
    @Override
    protected void fetchData() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.e("requestCode", requestCode + "");
            Log.e("resultCode", resultCode + "");
            // request codes: 0 camera, 1 album, 2 crop
            if (identity == 1 && editCarProfileFragment != null) {
                if (requestCode == 0) {
                    if (resultCode == RESULT_OK) {
                        editCarProfileFragment.takePhoto(data);
                    }
                } else if (requestCode == 1) {
                    if (resultCode == RESULT_OK) {
                        Log.e("data", data.getData().toString());
                        editCarProfileFragment.readPhotos(data);
                    }
                } else if (requestCode == 2) {
                    // Crop results are forwarded whatever the result code, so showImage also
                    // receives a cancelled crop, whose data may be null.
                    editCarProfileFragment.showImage(data);
                }
            } else if (identity == 2 && editCargoProfileFragment != null) {
                if (requestCode == 0) {
                    if (resultCode == RESULT_OK) {
                        editCargoProfileFragment.takePhoto(data);
                    }
                } else if (requestCode == 1) {
                    if (resultCode == RESULT_OK) {
                        editCargoProfileFragment.readPhotos(data);
                    }
                } else if (requestCode == 2) {
                    editCargoProfileFragment.showImage(data);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            Log.e("ExceptionPPP", "" + e.getMessage());
            Log.e("Exception222P", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Plain back navigation, as opposed to goBack, which reopens the profile screen.
     */
    public void goBack1() {
        onBackPressed();
    }

    /**
     * Starts MyProfileActivity through toActivity with a bundle carrying identity, then finishes
     * this screen.
     */
    public void goBack(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("identity", identity);
        toActivity(MyProfileActivity.class, bundle);
        finish();
    }


}
