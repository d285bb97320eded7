/*
 * Shows the partner-application screen: a toolbar titled 加盟商 with a visible back button, above a
 * frame that holds ApplyForAPartnercFragment. The base activity's hooks fill in the views, while
 * setListener, fetchData and onClick do nothing.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.fragments.ApplyForAPartnercFragment;

public class ApplyForAPartnerctivity extends MobClickAgentActivity implements View.OnClickListener{
	protected FrameLayout flActivityApplyForAPartner;
	protected TextView tvToolbarTitle;
	protected ImageButton imgbtnToolbarLeft;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_apply_for_a_partner);
	}

	@Override
	protected void findViews() {
		tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
		imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
		// The same id is used as the fragment container in setupViews.
		flActivityApplyForAPartner = (FrameLayout) findViewById(R.id.fl_activity_apply_for_a_partner);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		tvToolbarTitle.setText("加盟商");
		imgbtnToolbarLeft.setVisibility(View.VISIBLE);
		// The container id must belong to the layout set in setLayout, or the fragment has nowhere
		// to attach. A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_activity_apply_for_a_partner,new ApplyForAPartnercFragment()).commit();
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void fetchData() {

	}
	/**
	 * Has the public void (View) form that an android:onClick layout attribute needs, and hands
	 * the press to the normal back handling.
	 */
	public void goBack(View view) {
		onBackPressed();
	}
	@Override
	public void onClick(View v) {

	}
}
