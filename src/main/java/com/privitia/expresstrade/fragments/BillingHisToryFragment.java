/*
 * Shows a paged list of billing-history records fetched with tradeApi.getBillingHistory inside a
 * pull-to-refresh list. Each fetch runs on a new worker thread and passes the raw JSON string to
 * the handler. The handler parses it into row maps in the shared list and updates the adapter. The
 * first load and each refresh send message 1, which replaces the rows. Paging sends message 2 with
 * its start offset, and those rows are appended only while that offset still equals the list size.
 * setupViews and setListener use the views found in findViews, so they must run after it.
 */
package com.privitia.expresstrade.fragments;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.adapters.BillingHisToryAdapter;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录
 */

public class BillingHisToryFragment extends BaseFragment {


    /**
     * Static, so the time outlives this fragment instance and a new instance can restore it into
     * its refresh view.
     */
    public static long lastRefreshTime;

    /**
     * Bound to the list view only by message 1; message 2 just notifies it.
     */
    BillingHisToryAdapter billingHisToryAdapter;


    protected ListView lvBillingHistoryContent;

    protected XRefreshView xRefreshViewBillingHistory;

    /**
     * Rows loaded so far, one map per record with keys time, amount, code and type; its size is
     * also the offset for the next page request.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    protected int startItem = 0;

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_billing_history;

        //设置adapter
        billingHisToryAdapter = new BillingHisToryAdapter(mActivity);


    }


    @Override
    protected void findViews(View v) {

        lvBillingHistoryContent = (ListView) v.findViewById(R.id.lv_billing_history_content);
        xRefreshViewBillingHistory = (XRefreshView) v.findViewById(R.id.xrefreshview_my_billing_history);


    }

    @Override
    protected void setupViews(View v) {

        xRefreshViewBillingHistory.setPullRefreshEnable(true);
        xRefreshViewBillingHistory.setPullLoadEnable(true);
        xRefreshViewBillingHistory.restoreLastRefreshTime(lastRefreshTime);

        xRefreshViewBillingHistory.setAutoRefresh(false);
    }

    @Override
    protected void setListener(View v) {

        xRefreshViewBillingHistory.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {

                // 刷新操作放在非UI线程里
                new Handler().postDelayed(new Runnable() {
                    // Runs after a 2000 ms delay and hands the network call to a new thread, so
                    // the thread running this Runnable is not blocked by it.
                    public void run() {

                        new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                // A refresh always requests from the start; message 1 clears the
                                // list on the main thread, so the parsed rows replace the old ones
                                // instead of extending them.
                                // The request runs on this worker thread; only the handler touches
                                // the views.
                                String billingHistoryData = tradeApi.getBillingHistory(0);
                                Message msg = new Message();
                                // On a null reply the message keeps what 0, so the handler's
                                // default branch drops it and the current rows stay.
                                if (billingHistoryData != null) {

                                    msg.obj = billingHistoryData;
                                    msg.what = 1;
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();

                        // Ends the refresh indicator as soon as the worker is started; the rows
                        // arrive later through the handler.
                        xRefreshViewBillingHistory.stopRefresh();
                        // Stored in the static field so the next instance can show it via
                        // restoreLastRefreshTime.
                        lastRefreshTime = xRefreshViewBillingHistory.getLastRefreshTime();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final boolean isSilence) {
                // 处理上拉加载更多
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The offset is the number of rows already held, read here on the main
                        // thread, so with 20 rows loaded the next request starts at 20.
                        final int start = list.size();
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                String billingHistoryData = tradeApi.getBillingHistory(start);
                                Log.e("ssss", start + "");
                                Message msg = new Message();
                                if (billingHistoryData != null) {

                                    msg.obj = billingHistoryData;
                                    msg.what = 2;
                                    // Sends the start offset so the handler can tell whether the
                                    // list changed while this page was in flight.
                                    msg.arg1 = start;
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();
                        xRefreshViewBillingHistory.stopLoadMore();
                    }
                }, 2000);
            }


            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);

                // A positive direction is a pull down, anything else a pull up; both cases are
                // only logged.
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

                // On a first load the list is empty, so this asks for offset 0; the size is read
                // here on the worker thread.
                String billingHistoryData = tradeApi.getBillingHistory(list.size());
                Message msg = new Message();
                if (billingHistoryData != null) {

                    msg.what = 1;
                    msg.obj = billingHistoryData;
                }
                handler.sendMessage(msg);
            }
        }.start();


    }

    /**
     * Created as a field, so it handles messages on the looper of the thread that builds the
     * fragment; list and the views are changed only there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1 sets the adapter after a first load or refresh; 2 follows a further page and only
            // notifies the adapter, unless rows were cleared or added since it was asked for (arg1,
            // its start).
            switch (msg.what) {
                case 1:

                    String data = (String) msg.obj;
                    if (data != null) {
                        // The list is cleared only once data has arrived, so a failed refresh
                        // leaves the old rows in place.
                        list.clear();
                        fillData(data);
                        lvBillingHistoryContent.setAdapter(billingHisToryAdapter);
                    }


                    break;
                case 2:

                    String datas = (String) msg.obj;

                    // Example: a page asked for at 20 arrives after a refresh has reset the list
                    // to 10 rows; 20 is not 10, so the page is dropped rather than appended after
                    // the wrong rows.
                    if (datas != null && msg.arg1 == list.size()) {
                        fillData(datas);
                        billingHisToryAdapter.notifyDataSetChanged();
                        // Selects the row 14 before the end; with 40 rows that is position 26.
                        lvBillingHistoryContent.setSelection(list.size() - 14);
                    }

                    break;


                default:
                    break;
            }
        }

    };

    /**
     * Parses a JSON array of records, appends one map per element to list, then gives list to the
     * adapter.
     */
    private void fillData(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws JSONException when a key is missing, which ends the loop; rows
                // added before that element stay in list and setData is skipped.
                String time = jsonObject.getString("time");
                String amount = jsonObject.getString("amount");
                String code = jsonObject.getString("code");
                String type = jsonObject.getString("type");
                Map<String, String> map = new HashMap<String, String>();
                map.put("time", time);
                map.put("amount", amount);
                map.put("code", code);
                map.put("type", type);

                list.add(map);
            }


            // Also reached for an empty array, with list left as it was.
            billingHisToryAdapter.setData(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
