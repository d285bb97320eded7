/*
 * Shows a paged list of balance changes fetched with tradeApi.getBalanceBilling inside a
 * pull-to-refresh list. A new worker thread makes each request and hands the JSON text to the
 * handler. The handler turns it into row maps in the shared list and updates the adapter. Message
 * 1, sent by the first load and by refresh, replaces all rows. Message 2, sent by paging with its
 * start offset, appends rows only if the list still holds exactly that many rows. The views found
 * in findViews are used by setupViews and setListener, so it has to run first.
 */
package com.privitia.expresstrade.fragments;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.adapters.BlanceAdapter;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlanceFragment extends BaseFragment {

    /**
     * Static, so every instance of this fragment restores the same last refresh time into its
     * refresh view.
     */
    public static long lastRefreshTime;

    protected BlanceAdapter blanceAdapter;

    protected ListView lvBalanceContent;

    protected XRefreshView xRefreshViewBalance;

    /**
     * Loaded rows, each a map with keys time, amount, balance and type; the row count doubles as
     * the next page offset.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    protected int startItem = 0;

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_balance;

        blanceAdapter = new BlanceAdapter(mActivity);

    }

    @Override
    protected void findViews(View v) {

        // Hides the title view of the inflated layout before the list and refresh view are looked
        // up.
        v.findViewById(R.id.banlance_title).setVisibility(View.GONE);
        lvBalanceContent = (ListView) v.findViewById(R.id.lv_balance_content);
        xRefreshViewBalance = (XRefreshView) v.findViewById(R.id.xrefreshview_balance);

    }

    @Override
    protected void setupViews(View v) {
        xRefreshViewBalance.setPullRefreshEnable(true);
        // 设置是否可以上拉加载
        xRefreshViewBalance.setPullLoadEnable(true);
        // Shows the time saved by the last refresh of any instance.
        xRefreshViewBalance.restoreLastRefreshTime(lastRefreshTime);

        xRefreshViewBalance.setAutoRefresh(false);

    }

    @Override
    protected void setListener(View v) {

        xRefreshViewBalance.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // The request runs on a new thread so it does not block the thread that
                        // ran this delayed Runnable.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                // A refresh restarts from the first page; message 1 clears the
                                // list on the main thread, so the new rows replace the old ones.
                                String balanceData = tradeApi.getBalanceBilling(0);
                                Message msg = new Message();
                                // A null reply leaves what at 0; the handler ignores such a
                                // message and the list keeps its rows.
                                if (balanceData != null) {
                                    msg.obj = balanceData;
                                    msg.what = 1;
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();


                        // Ends the indicator once the worker is started, not when the rows arrive.
                        xRefreshViewBalance.stopRefresh();
                        // Stored statically so a later instance can restore it.
                        lastRefreshTime = xRefreshViewBalance.getLastRefreshTime();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final boolean isSilence) {
                // 处理上拉加载更多
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // Uses the current row count as the offset, read on the main thread, so 20
                        // held rows make the next request start at 20.
                        final int start = list.size();
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                String balanceData = tradeApi.getBalanceBilling(start);
                                Message msg = new Message();
                                if (balanceData != null) {
                                    msg.obj = balanceData;
                                    msg.what = 2;
                                    // The offset travels with the reply so the handler can reject
                                    // it if the list has changed meanwhile.
                                    msg.arg1 = start;
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();


                        // Ends the load-more indicator right after starting the request; the rows
                        // are added later by the handler.
                        xRefreshViewBalance.stopLoadMore();
                    }
                }, 2000);
            }


            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);

                // Positive means pull down, otherwise pull up; this listener only logs the
                // direction.
                if (direction > 0) {
                    Log.e("ssss", "下拉");
                } else {
                    Log.e("ssss", "上拉");
                }

            }
        });

    }

    @Override
    protected void fetchData(View v) {

        new Thread() {
            @Override
            public void run() {
                super.run();

                // The list is empty on a first load, so this asks for offset 0; the size is read
                // on the worker thread.
                String balanceData = tradeApi.getBalanceBilling(list.size());
                Message msg = new Message();
                if (balanceData != null) {
                    msg.obj = balanceData;
                    msg.what = 1;
                }
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * A field initialiser, so it runs on the looper of the thread that creates the fragment; this
     * is the only place list and the views change.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1 means a first or refreshed load and sets the adapter; 2 means another page and
            // only notifies it, unless rows were cleared or added since it was asked for (arg1, its
            // start).
            switch (msg.what) {


                case 1:

                    String data = (String) msg.obj;
                    if (data != null) {
                        // Old rows are removed only when new data has arrived, so a failed refresh
                        // keeps them showing.
                        list.clear();
                        fillData(data);
                        lvBalanceContent.setAdapter(blanceAdapter);

                    }


                    break;

                case 2:

                    String datas = (String) msg.obj;

                    // Example: paging at 30 while a refresh shrinks the list to 15 rows; 30 is not
                    // 15, so the page is discarded.
                    if (datas != null && msg.arg1 == list.size()) {
                        fillData(datas);
                        blanceAdapter.notifyDataSetChanged();
                        // Selects the row 14 before the end; with 30 rows that is position 16.
                        lvBalanceContent.setSelection(list.size() - 14);
                    }

                    break;


                default:
                    break;
            }
        }

    };


    /**
     * Turns a JSON array into one map per element appended to list, then passes list to the
     * adapter.
     */
    private void fillData(String data) {

        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A missing key makes getString throw; parsing stops, earlier rows stay in list
                // and setData is not called.
                String time = jsonObject.getString("time");
                String amount = jsonObject.getString("amount");
                String balance = jsonObject.getString("balance");
                String type = jsonObject.getString("type");
                Map<String, String> map = new HashMap<String, String>();
                map.put("time", time);
                map.put("amount", amount);
                map.put("balance", balance);
                map.put("type", type);
                list.add(map);
            }
            // Called even when the array is empty, with list unchanged.
            blanceAdapter.setData(list);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
