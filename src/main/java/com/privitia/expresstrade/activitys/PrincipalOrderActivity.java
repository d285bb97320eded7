/*
 * Shows the capacity trading screen for one item picked by the id extra and keeps its
 * PrincipalOrderFragment current by polling. While the activity is resumed, a Timer runs
 * RefreshTimerTask, which calls getData. Pull-to-refresh on the XRefreshView also calls getData,
 * after a one-second delay. getData fetches on a new thread and sends the reply through handler,
 * which passes it on the main thread, with the name extra, to the fragment's fillData. The timer
 * is made in onResume and cancelled in onPause, so polling only runs while the screen is in the
 * foreground.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.api.url.TradeApi;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;
import com.privitia.expresstrade.fragments.PrincipalOrderFragment;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import java.util.Timer;
import java.util.TimerTask;

// 下单界面
public class PrincipalOrderActivity extends MobClickAgentActivity {
    protected ImageButton imgbtnToolbarLeft;
    protected TextView tvToolbar;
    protected XRefreshView xrefreshviewPrincipalOrder;

    protected String userToken,principalOrderData;

    /**
     * Empty by default, so a launch without extras makes getData skip the fetch. If extras exist
     * but lack a key, getString gives null, which getData also skips.
     */
    protected String id = "",name = "";

    /**
     * A cancelled Timer cannot schedule again, so onResume builds a new one each time and onPause
     * cancels it.
     */
    protected Timer timer;
    protected PrincipalOrderFragment principalOrderFragment;

    /**
     * Runs on the Timer's own thread. getData then starts one more thread per tick, so a slow
     * reply can overlap the next tick's fetch.
     */
    public class RefreshTimerTask extends TimerTask {

        @Override
        public void run() {
            getData();
        }
    }

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_principal_order);
        principalOrderFragment = new PrincipalOrderFragment();
        userToken = SharedPreferencesUtils.getString(this, "userToken", "");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
            name = extras.getString("name");
        }
    }

    @Override
    protected void findViews() {
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        tvToolbar = (TextView) findViewById(R.id.tv_toolbar_title);
        xrefreshviewPrincipalOrder = (XRefreshView) findViewById(R.id.xrefreshview_principal_order);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbar.setText("运力买卖(模拟市场)");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        // The fragment gets only the id as an argument; the name travels later with each fillData
        // call.
        principalOrderFragment.setArguments(bundle);
        // When the activity is made again, the restored fragment is kept and filled instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_principal_order_content, principalOrderFragment).commit();
        } else {
            principalOrderFragment = (PrincipalOrderFragment) getSupportFragmentManager().findFragmentById(R.id.fl_principal_order_content);
        }
    }

    @Override
    protected void setListener() {
        xrefreshviewPrincipalOrder.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // This Handler is made on the main thread inside the callback, so the delayed
                // runnable, stopRefresh included, runs there after 1000 ms. getData returns at
                // once, so the spinner stops before the new data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();

                        xrefreshviewPrincipalOrder.stopRefresh();
                    }
                }, 1000L);

                // The toast shows right away, before the delayed fetch starts.
                Toast.makeText(PrincipalOrderActivity.this, "Refresh", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the main thread and reads the data each fetch sent with its message. The message is
     * sent even when that value is null, so fillData can receive null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // An IllegalStateException from fillData is swallowed; the next timer tick fetches
                // and tries again.
                principalOrderFragment.fillData((String) msg.obj, name);
            } catch (IllegalStateException e) {
            }
        }
    };

    @Override
    protected void fetchData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        timer = new Timer();
        // The first run comes after 1 ms, then each later run 2500 ms after the previous one
        // starts: about 1, 2501, 5001 and 7501 ms, so four fetches in the first 10 s.
        timer.schedule(new RefreshTimerTask(), 1, 2500);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("ssss", "走了");
        // timer is null only when onPause comes before any onResume.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (id != null && !id.isEmpty()) {
                    // A new TradeApiImpl is built for every fetch, with this activity as its
                    // context.
                    TradeApi tradeApi = new TradeApiImpl(PrincipalOrderActivity.this);
                    String orderData = tradeApi.getCapacityTrading(id);
                    // obtainMessage takes a pooled Message with what 0. handler reads only obj and
                    // never checks what.
                    handler.obtainMessage(0, orderData).sendToTarget();
                    if (orderData != null) {
                        Log.e("下单界面数据", orderData);
                    }
                }
            }
        }.start();
    }
}
