/*
 * Offers three search entries as image buttons, each opening BaseSerachActivity with an integer
 * "searchType" extra. Per the case comments, 1 is my delegations, 2 billing history and 3 balance.
 * That extra is the only thing that differs between the buttons, and this screen fetches nothing
 * itself.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;

public class SerachActivity extends MobClickAgentActivity implements View.OnClickListener{

    protected ImageButton imgbtnToolbarLeft;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnSerrchMyDelegate;
    protected ImageButton imgbtnSerrchBillingHistory;
    protected ImageButton imgbtnSerrchBalance;


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void findViews() {

        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        imgbtnSerrchMyDelegate = (ImageButton) findViewById(R.id.imgbtn_serrch_my_delegate);
        imgbtnSerrchBillingHistory = (ImageButton) findViewById(R.id.imgbtn_serrch_billing_history);
        imgbtnSerrchBalance = (ImageButton) findViewById(R.id.imgbtn_serrch_balance);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("查询");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);

    }

    @Override
    protected void setListener() {
        imgbtnSerrchMyDelegate.setOnClickListener(this);
        imgbtnSerrchBillingHistory.setOnClickListener(this);
        imgbtnSerrchBalance.setOnClickListener(this);
    }

    @Override
    protected void fetchData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_serrch_my_delegate://跳转到查询界面，我的委托
                Bundle bundle=new Bundle();
                // The key "searchType" and the values 1 to 3 must stay in step with
                // BaseSerachActivity, which receives them.
                bundle.putInt("searchType",1);
                // toActivity comes from the base class and gets a fresh Bundle on each tap.
                toActivity(BaseSerachActivity.class, bundle);
                break;
            case R.id.imgbtn_serrch_billing_history://跳转到查询界面，计费历史
                Bundle bundle1=new Bundle();
                bundle1.putInt("searchType",2);
                toActivity(BaseSerachActivity.class, bundle1);
                break;
            case R.id.imgbtn_serrch_balance://跳转到查询界面，余额
                Bundle bundle2=new Bundle();
                bundle2.putInt("searchType",3);
                toActivity(BaseSerachActivity.class, bundle2);
                break;
            default:
                break;
        }
    }

    /**
     * Public with one View parameter, the form a layout's android:onClick attribute calls; it acts
     * like the back key.
     */
    public void goBack(View v) {
        onBackPressed();
    }
}
