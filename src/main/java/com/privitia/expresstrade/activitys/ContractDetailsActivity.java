/*
 * Shows one contract's details on two swipeable pages, a details page and a price trend page, both
 * given the same id from the launching intent. While the screen is resumed, a Timer calls getData
 * on both fragments every 2.5 seconds; onPause cancels it and onResume creates a new one. Changing
 * page swaps the toolbar title and the two page-indicator backgrounds. The back key opens
 * MainActivity instead of the previous screen while the payState preference is true.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.adapters.ContractDetailsAdapter;
import com.privitia.expresstrade.fragments.BaseFragment;
import com.privitia.expresstrade.fragments.ContractDetailsFragment;
import com.privitia.expresstrade.fragments.TimeAndKFragment;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述: 合约详情界面
 */

public class ContractDetailsActivity extends MobClickAgentActivity implements ViewPager.OnPageChangeListener {
    //内容的ViewPager
    protected ViewPager vpContractContent;
    /**
     * Defaults to empty when no extras are given, but getString can still set it to null if extras
     * exist without an id key.
     */
    protected String id = "";
    //ViewPager的页面列表
    protected List<BaseFragment> contractDetailsList;
    protected ImageButton imgbtnToolbarLeft;
    //标题
    protected TextView tvToolbarTitle;
    //用于标识当前页数
    protected TextView tvContractDetailsOne, tvContractDetailsTwo;
    //页面2标题
    protected TextView tvToolbarTitleTwo;
    //k线时间fragment
    protected TimeAndKFragment timeAndKFragment;
    //详情内容的Fraggment
    protected ContractDetailsFragment contractDetailsFragment;
    //定时器
    protected Timer timer;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_contract_details);
    }

    @Override
    protected void findViews() {
        vpContractContent = (ViewPager) findViewById(R.id.vp_contract_content);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        tvContractDetailsOne = (TextView) findViewById(R.id.tv_contract_details_one);
        tvContractDetailsTwo = (TextView) findViewById(R.id.tv_contract_details_two);
        tvToolbarTitleTwo = (TextView) findViewById(R.id.tv_toolbar_title_two);
        // The second toolbar title starts visible because page 0 is shown first.
        tvToolbarTitleTwo.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // One bundle is shared as the arguments of both fragments, so both load the same contract
        // id.
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        tvToolbarTitle.setText("运力交易");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        contractDetailsList = new ArrayList<BaseFragment>();
        timeAndKFragment = new TimeAndKFragment();
        timeAndKFragment.setArguments(bundle);

        contractDetailsFragment = new ContractDetailsFragment();
        contractDetailsFragment.setArguments(bundle);

        // The add order fixes the pages: index 0 is details and index 1 is the price trend, which
        // onPageSelected relies on.
        contractDetailsList.add(contractDetailsFragment);
        contractDetailsList.add(timeAndKFragment);
        //设置适配器
        vpContractContent.setAdapter(new ContractDetailsAdapter(getSupportFragmentManager(), contractDetailsList));
        vpContractContent.setCurrentItem(0);
        vpContractContent.setOnPageChangeListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每隔2.5s执行一下run函数。
        timer = new Timer();
        // The first run comes after 1 ms, then one every 2500 ms.
        timer.schedule(new RefreshTimerTask(), 1, 2500);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            // Stops the refreshes while the screen is not in the foreground.
            timer.cancel();
        }
    }

    /**
     * Runs on the Timer's background thread rather than the main thread, so both getData calls are
     * made from that thread.
     */
    public class RefreshTimerTask extends TimerTask {

        @Override
        public void run() {// 所要执行的操作
            timeAndKFragment.getData();
            contractDetailsFragment.getData();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 shows the back button and second title; page 1 hides both and swaps the two
        // indicator backgrounds so the current page is marked.
        switch (position) {
            case 0:
                tvToolbarTitle.setText("运力交易");
                imgbtnToolbarLeft.setVisibility(View.VISIBLE);
                tvToolbarTitleTwo.setVisibility(View.VISIBLE);
                tvContractDetailsOne.setBackgroundResource(R.drawable.contract_details);
                tvContractDetailsTwo.setBackgroundResource(R.drawable.contract_details_two);
                break;
            case 1:
                tvToolbarTitle.setText("价格走势");
                imgbtnToolbarLeft.setVisibility(View.INVISIBLE);
                tvToolbarTitleTwo.setVisibility(View.INVISIBLE);
                tvContractDetailsOne.setBackgroundResource(R.drawable.contract_details_two);
                tvContractDetailsTwo.setBackgroundResource(R.drawable.contract_details);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK
        ) && event.getRepeatCount() == 0) {
            // A missing preference counts as true.
            boolean payState = SharedPreferencesUtils.getBoolean(this, "payState", true);
            // With the flag set, the first back press opens MainActivity and finishes this screen
            // instead of the normal back navigation; repeated key events fall through to the
            // default handling.
            if (payState) {
                toActivity(MainActivity.class);
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //返回
    public void goBack(View view) {
        // The toolbar back button calls onBackPressed directly and so does not pass through the
        // payState check in onKeyDown.
        onBackPressed();
    }
}
