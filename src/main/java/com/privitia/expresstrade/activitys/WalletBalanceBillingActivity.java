/*
 * Lists balance bill entries page by page. getData uses the current row count as the offset,
 * fetches a page from paymentApi.paymentBalance on a worker thread, and posts the reply to handler
 * along with that offset. fillData appends the reply's rows to list and binds a fresh adapter.
 * Pull-to-refresh clears list before fetching from offset 0, and load-more fetches from the
 * current count. lastRefreshTime is static, so the shown refresh time is shared by every instance
 * of this screen in the process.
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
import com.privitia.expresstrade.adapters.WalletBalanceAdapter;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额账单
 */
public class WalletBalanceBillingActivity extends MobClickAgentActivity {
    /**
     * Rows held so far, one map per bill with the keys time, amount, balance and type. Its size is
     * both the next request offset and the value each reply's arg1 is checked against.
     */
    List<Map<String, String>> list = new ArrayList<>();
    // 记录上次刷新一些的时间
    public static long lastRefreshTime;
    protected ListView lvBalanceContent;
    protected XRefreshView xRefreshViewBalance;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected ListView lvActivityWalletBalanceBillingContent;
    protected int startItem = 0;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not checked. Any message carrying a non-null string is parsed as a bill
            // page, unless rows were cleared or added since it was asked for (arg1, its start).
            String data = (String) msg.obj;
            if (data != null && msg.arg1 == list.size()) {
                fillData(data);
            }
        }
    };

    @Override
    protected void setLayout() {
        setContentView(R.layout.fragment_balance);
    }

    private void fillData(String data) {
        // A missing key makes getString throw. The page's rows before that point stay in list, the
        // rest are skipped, and the adapter is not replaced.
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);

                String time = item.getString("time");
                String amount = item.getString("amount");
                String balance = item.getString("balance");
                String type = item.getString("type");//0支付,1通用,2充值,3提现,4开户银行,5银行账号
                Map<String, String> map = new HashMap<>();
                map.put("time", time);
                map.put("amount", amount);
                map.put("balance", balance);
                map.put("type", type);
                list.add(map);

            }
            // A new adapter over the whole list is set after each page, so the ListView shows
            // every row held, not only the new ones.
            WalletBalanceAdapter balanceAdapter = new WalletBalanceAdapter(this);
            balanceAdapter.setData(list);
            lvBalanceContent.setAdapter(balanceAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findViews() {
        lvBalanceContent = (ListView) findViewById(R.id.lv_balance_content);
        findViewById(R.id.banlance_title).setVisibility(View.VISIBLE);
        xRefreshViewBalance = (XRefreshView) findViewById(R.id.xrefreshview_balance);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("余额账单");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        xRefreshViewBalance.setPullRefreshEnable(true);
        xRefreshViewBalance.setPullLoadEnable(true);
        // Restoring the static time lets a new instance show the last refresh time. Auto refresh
        // is off, so the first page comes only from fetchData.
        xRefreshViewBalance.restoreLastRefreshTime(lastRefreshTime);
        xRefreshViewBalance.setAutoRefresh(false);
    }

    @Override
    protected void setListener() {
        xRefreshViewBalance.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after a 2000 ms delay. Clearing first makes the next request
                        // start at 0, and stopRefresh runs as soon as the request starts, not when
                        // the data arrives. Example: with 20 rows held, an unanswered load-more
                        // sent start 20. After the clear, its reply carries arg1 20 while
                        // list.size() is 0, so it is dropped.
                        list.clear();
                        getData();
                        xRefreshViewBalance.stopRefresh();
                        lastRefreshTime =  xRefreshViewBalance.getLastRefreshTime();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the same 2000 ms delay, this requests from the current row count.
                        // The new rows appear only when the reply reaches the handler, which may
                        // be after stopLoadMore.
                        getData();
                        xRefreshViewBalance.stopLoadMore();
                    }
                }, 2000);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
                // A positive direction is logged as a pull down and anything else as a pull up.
                // Nothing is fetched here.
                if (direction > 0) {
                    Log.e("ssss","下拉");
                } else {
                    Log.e("ssss","上拉");
                }
            }
        });

    }

    @Override
    protected void fetchData() {
        // Loads the first page. list is empty at this point, so the request uses start 0.
        getData();
    }

    private void getData() {
        // The offset is the number of rows already held, read on the main thread that changes
        // list. For example, 20 loaded rows request "start" = "20".
        final int start = list.size();
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<>();
                map.put("start", start + "");//start,num偏移
                String billingData = paymentApi.paymentBalance(map);
                if (billingData != null) {
                    Log.e("billingData", billingData);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = start;
                    msg.obj = billingData;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * The View parameter gives it the signature Android needs for a layout onClick attribute. It
     * only runs the normal back handling.
     */
    public void goBack(View view) {
        onBackPressed();
    }
}
