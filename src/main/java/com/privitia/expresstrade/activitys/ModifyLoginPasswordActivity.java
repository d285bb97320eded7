/*
 * First step of changing the login password, using the activity_modify_pay_password layout. The
 * next button reads the old password and, when TextIsNullUtils.textISNull returns true for it,
 * hands it to ModifyLoginPasswordTwoActivity and closes this screen; otherwise the click does
 * nothing.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.utils.TextIsNullUtils;

public class ModifyLoginPasswordActivity extends MobClickAgentActivity {
	protected TextView tvToolbarTitle;
	protected ImageButton imgbtnToolbarLeft;
	protected EditText inputOldPassword;
	protected Button btnNext;
	protected String newPassword;

	@Override protected void setLayout() {
		setContentView(R.layout.activity_modify_pay_password);
	}

	@Override protected void findViews() {
		tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
		imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
		inputOldPassword = (EditText) findViewById(R.id.ed_activity_modify_pay_password_input_password);
		btnNext = (Button) findViewById(R.id.btn_activity_modify_pay_password_next);
	}

	@Override protected void setupViews(Bundle bundle) {
		tvToolbarTitle.setText("修改登录密码");
		imgbtnToolbarLeft.setVisibility(View.VISIBLE);
	}

	@Override protected void setListener() {
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				String oldPassword = inputOldPassword.getText().toString();
				if (TextIsNullUtils.textISNull(oldPassword)) {
					Bundle bundle = new Bundle();
					// The bundle key is spelled "lodPassword", and the receiving screen must read
					// that exact key.
					bundle.putString("lodPassword", oldPassword);
					toActivity(ModifyLoginPasswordTwoActivity.class, bundle);
					// finish removes this step from the back stack, so going back from the next
					// step does not return here.
					finish();
				}
			}
		});
	}

	@Override protected void fetchData() {

	}

	/**
	 * Matches the android:onClick handler signature and performs the normal back action.
	 */
	public void goBack(View view) {
		onBackPressed();
	}
}
