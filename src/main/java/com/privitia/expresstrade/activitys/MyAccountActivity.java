/*
 * Shows the user's account in MyAccountFragment and keeps it current by polling while the screen
 * is visible. setLayout creates the fragment and a TradeApiImpl. fetchData loads the user's photo
 * and name once on a worker thread. getData fetches the account data on a worker thread and is
 * started both by pull-to-refresh and by a Timer that onResume starts and onPause cancels. Each
 * reply comes back through handler as a string, what 0 for account data and 1 for photos, and is
 * handed to the fragment on the handler's thread.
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
import com.privitia.expresstrade.api.url.TradeApi;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;
import com.privitia.expresstrade.fragments.MyAccountFragment;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Function: 我的账户
 */
public class MyAccountActivity extends MobClickAgentActivity {

    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected FrameLayout frameLayoutMyAccount;
    protected MyAccountFragment myAccountFragment;
    protected String myAccountData;
    protected XRefreshView refreshMyAccountContent;
    protected Timer timer;
    protected TradeApi tradeApi;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_my_account);
        myAccountFragment = new MyAccountFragment();
        tradeApi = new TradeApiImpl(this);
    }

    @Override
    protected void findViews() {
        frameLayoutMyAccount = (FrameLayout) findViewById(R.id.frame_layout_my_account);
        refreshMyAccountContent = (XRefreshView) findViewById(R.id.refresh_my_account_content);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("我的账户");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        // Replace, not add: a screen made again (turned) drops the restored fragment for this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_my_account, myAccountFragment).commit();
        // Only pull-down refresh is wanted, so every load-more and sideways-move option is
        // switched off here.
        refreshMyAccountContent.setPinnedTime(500);
        refreshMyAccountContent.setPullLoadEnable(false);
        refreshMyAccountContent.setMoveForHorizontal(false);
        refreshMyAccountContent.setAutoLoadMore(false);
        refreshMyAccountContent.enableReleaseToLoadMore(false);
        refreshMyAccountContent.setMoveFootWhenDisablePullLoadMore(false);
        refreshMyAccountContent.enableRecyclerViewPullUp(false);
    }

    @Override
    protected void setListener() {
        refreshMyAccountContent.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // The refresh waits 1000 ms, then starts getData and closes the header at once;
                // stopRefresh does not wait for the reply, which arrives later through handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                        refreshMyAccountContent.stopRefresh();
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void fetchData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The map is empty, so the request carries no parameters of its own.
                Map<String, String> map = new HashMap<String, String>();
                String userPhotos = tradeApi.getUserPhotosAndName(map);
                if (userPhotos != null) {
                    Message msg = new Message();
                    Log.e("账户界面用户头像", userPhotos);
                    msg.what = 1;
                    msg.obj = userPhotos;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer is made on each resume: the first tick comes after 1 ms, then one every 2500
        // ms, so the account reloads about every 2.5 s while the screen is visible.
        timer = new Timer();
        timer.schedule(new RefreshTimerTask(), 1, 2500);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("ssss", "走了");
        // Cancelling stops future ticks, and a cancelled Timer cannot be scheduled again, which is
        // why onResume creates a fresh one.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // This local shadows the field; the field is set only in handleMessage, on the
                // handler's thread.
                String myAccountData = tradeApi.getMyAccount();
                if (myAccountData != null) {
                    Log.e("myAccountData", myAccountData);
                    Message msg = new Message();
                    msg.obj = myAccountData;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * what 0 stores the account string in myAccountData and passes it to fillData; what 1 passes
     * the photo reply to setUserPhotos.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    myAccountData = (String) msg.obj;
                    myAccountFragment.fillData(myAccountData);
                    break;
                case 1:
                    String userPhotos = (String) msg.obj;
                    myAccountFragment.setUserPhotos(userPhotos);
            }
        }
    };

    /**
     * 返回按钮点击
     */
    public void goBack(View v) {
        this.onBackPressed();
    }

    /**
     * Runs on the Timer's own thread; getData only starts another thread, and results reach views
     * through handler.
     */
    public class RefreshTimerTask extends TimerTask {
        public void run() {
            getData();
        }
    }
}
