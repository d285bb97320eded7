/*
 * Shows the withdrawal history as a paged list with pull-to-refresh and pull-up loading. Every
 * fetch runs on a worker thread and asks for rows starting at the current list size, then posts
 * the JSON array to handler. Handler appends the page only if the list hasn't changed size since
 * the request, then rebuilds the adapter over the whole list. Refresh clears list before fetching,
 * so it starts from 0, while load-more continues from the end. lastRefreshTime is static, so the
 * shown refresh time outlives one screen within the process.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.adapters.WithdrawRecordAdapter;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRecordActivity extends MobClickAgentActivity {
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected ListView lvWithdrawRecordContent;
    protected XRefreshView xRefreshViewBalance;
    protected int start = 0;
    /**
     * Holds every row the screen shows, one map of strings per record. Its size is the offset for
     * the next page.
     */
    protected List<Map<String, String>> list = new ArrayList<>();


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_withdraw_record);
    }

    @Override
    protected void findViews() {
        lvWithdrawRecordContent = (ListView) findViewById(R.id.lv_withdraw_record_content);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        xRefreshViewBalance = (XRefreshView) findViewById(R.id.xrefreshview_balance);

    }

    @Override
    protected void setupViews(Bundle bundle) {
        tvToolbarTitle.setText("提现记录");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        xRefreshViewBalance.setPullRefreshEnable(true);//设置下拉刷新是否可用
        xRefreshViewBalance.setPullLoadEnable(true);//设置上拉加载是否可用
        // Restores the static time so a new screen shows the previous refresh.
        xRefreshViewBalance.restoreLastRefreshTime(lastRefreshTime);//恢复上次刷新时间
        xRefreshViewBalance.setAutoRefresh(false);//设置自动刷新
    }

    @Override
    protected void setListener() {
        xRefreshViewBalance.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Each action waits 2000 ms on the main thread before fetching. The stop call then
                // ends the indicator right away, before the worker's page arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes getData ask from 0. Any page still in flight for
                        // the old size is then dropped by handler; for example, a load-more page
                        // requested at 20 no longer matches size 0.
                        list.clear();
                        getData();
                        xRefreshViewBalance.stopRefresh();
                        lastRefreshTime = xRefreshViewBalance.getLastRefreshTime();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Asks from the current size; after 20 rows the request carries start
                        // "20".
                        getData();
                        xRefreshViewBalance.stopLoadMore();
                    }
                }, 2000);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
                if (direction > 0) {
                    Log.e("ssss", "下拉");
                } else {
                    Log.e("ssss", "上拉");
                }
            }
        });
    }

    @Override
    protected void fetchData() {
        getData();
    }

    /**
     * Written only after a refresh and static, so it carries over to later instances of this
     * screen in the same process.
     */
    public static long lastRefreshTime;

    private void getData() {
        // The offset is read on the main thread, which alone changes list.
        final int start = list.size();
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<>();
                map.put("start", start + "");
                // A null response sends nothing, so the list stays as it was.
                String loadPaymentWithdraw = paymentApi.loadPaymentWithdraw(map);
                if (loadPaymentWithdraw != null) {

                    Message msg = new Message();
                    msg.obj = loadPaymentWithdraw;
                    msg.what = 0;
                    msg.arg1 = start;
                    handler.sendMessage(msg);

                }
            }
        }.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String loadPaymentWithdraw = (String) msg.obj;
                    // A page asked for before rows were cleared or added (arg1, its start) is dropped.
                    if (msg.arg1 == list.size()) {
                        showData(loadPaymentWithdraw);
                    }

                    break;
            }
        }
    };

    /**
     * Appends each record as a map of eight string fields. A record lacking any field ends the
     * loop in the catch: rows already added stay in list, but the adapter isn't updated. Otherwise
     * a new adapter is created and set over the full list on every page, an empty page included.
     */
    private void showData(String loadPaymentWithdraw) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(loadPaymentWithdraw);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("id", jsonObject.getString("id"));
                map.put("time", jsonObject.getString("time"));
                map.put("state", jsonObject.getString("state"));
                map.put("bank", jsonObject.getString("bank"));
                map.put("number", jsonObject.getString("number"));
                map.put("amount", jsonObject.getString("amount"));
                map.put("remark", jsonObject.getString("remark"));
                map.put("bankCode", jsonObject.getString("bankCode"));
                list.add(map);
            }
            WithdrawRecordAdapter withdrawRecordAdapter = new WithdrawRecordAdapter(this);
            withdrawRecordAdapter.setData(list);

            lvWithdrawRecordContent.setAdapter(withdrawRecordAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Public and taking a View so it can serve as a click handler; it only delegates to
     * onBackPressed.
     */
    public void goBack(View view){
        onBackPressed();
    }

}
