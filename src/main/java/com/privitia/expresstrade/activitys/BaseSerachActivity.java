/*
 * Shared screen for three list views, picked by the integer extra "searchType". It shows a
 * fragment in fl_base_serach_content and sets the toolbar title to match. Setup all happens in
 * setupViews, and the listener and fetch hooks are empty.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.fragments.BillingHisToryFragment;
import com.privitia.expresstrade.fragments.BlanceFragment;
import com.privitia.expresstrade.fragments.MyDelegateFragment;

/**
 * 描述：我的委托，交易记录，余额账单
 */
public class BaseSerachActivity extends MobClickAgentActivity {

	protected FrameLayout flBaseSerachContent;
	protected ImageButton imgbtnToolbarLeft;
	protected TextView tvToolbarTitle;
	/**
	 * Stays 0 when the intent has no extras, and 0 leads to the error branch of the switch.
	 */
	protected int searchType = 0;
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_base_search);
	}

	@Override
	protected void findViews() {
		imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
		tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
		flBaseSerachContent = (FrameLayout) findViewById(R.id.fl_base_serach_content);

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		imgbtnToolbarLeft.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null){
			// Bundle.getInt gives 0 when the key is missing, which also leads to the error Toast.
			searchType = bundle.getInt("searchType");
		}

		// 1 shows my delegations, 2 transaction records, 3 the balance bill. Each case adds its
		// fragment, unless the activity is made again and its fragment restored, and sets the
		// matching title.
		switch (searchType){
			case 1:
				MyDelegateFragment myDelegateFragment= new MyDelegateFragment();
				if (savedInstanceState == null) {
					getSupportFragmentManager().beginTransaction().add(R.id.fl_base_serach_content,myDelegateFragment).commit();
				}
				tvToolbarTitle.setText("我的委托");
				break;
			case 2:
				BillingHisToryFragment billingHisToryFragment= new BillingHisToryFragment();
				if (savedInstanceState == null) {
					getSupportFragmentManager().beginTransaction().add(R.id.fl_base_serach_content,billingHisToryFragment).commit();
				}
				tvToolbarTitle.setText("交易记录");
				break;
			case 3:
				BlanceFragment blanceFragment= new BlanceFragment();
				if (savedInstanceState == null) {
					getSupportFragmentManager().beginTransaction().add(R.id.fl_base_serach_content,blanceFragment).commit();
				}
				tvToolbarTitle.setText("余额账单");
				break;
			// Any value other than 1, 2 or 3 shows only a Toast. The container stays empty and the
			// title is left unchanged.
			default:
				Toast.makeText(BaseSerachActivity.this,"出现错误，请重试",Toast.LENGTH_SHORT).show();
				break;
		}

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void fetchData() {

	}
	/**
	 * Has the public void (View) form that an android:onClick layout attribute needs, and simply
	 * runs the back press.
	 */
	public void goBack(View view) {
		onBackPressed();
	}
}
