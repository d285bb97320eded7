/*
 * Lists market items with pull-to-refresh, and tapping a row opens ContractDetailsActivity with
 * that row's id. While the fragment is resumed, a timer ticks every 3 s. Each tick starts a thread
 * that, if a userToken is stored, fetches the market data and parses it in pullJsonDatas.
 * pullJsonDatas posts the new list as message 1 to the handler, which replaces mList and notifies
 * the kept adapter on the handler's looper. A pull refresh waits 3 s, fetches and parses the same
 * way, and then sends message 2 for a success or failure toast. mList, tradeAdapter and the
 * handler are shared by the timer, refresh and click paths.
 */
package com.privitia.expresstrade.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.ContractDetailsActivity;
import com.privitia.expresstrade.adapters.TradeAdapter;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.Utils;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易市场列表
 */
public class TradeFragment extends BaseFragment {

    /**
     * mList is replaced by the handler with each list the timer and refresh threads parse, and read
     * by the adapter and by item clicks.
     */
    protected XRefreshView refreshTradeFragmentContent;
    protected TextView tvToolbarTitle;
    protected ListView lvTradeFragmentContent;
    protected TradeAdapter tradeAdapter;
    protected List<Map<String, String>> mList;
    /**
     * Set true only when message 0 binds the adapter.
     */
    protected boolean flag;
    /**
     * Built in each onResume and cancelled in onPause. A cancelled java.util.Timer cannot schedule
     * again, so each resume needs a new one.
     */
    protected Timer timer;
    protected TextView tvToolbarTitleTwo;

    /**
     * mList starts empty and not null, so an item click or message 0 before the first fetch sees
     * no rows.
     */
    public TradeFragment() {
        mList = new ArrayList<>();
        flag = false;
    }

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_trade;
    }

    @Override
    protected void findViews(View v) {
        refreshTradeFragmentContent = (XRefreshView) v.findViewById(R.id.refresh_trade_fragment_content);
        tvToolbarTitle = (TextView) v.findViewById(R.id.tv_toolbar_title);
        lvTradeFragmentContent = (ListView) v.findViewById(R.id.lv_trade_fragment_content);
        tvToolbarTitleTwo = (TextView) v.findViewById(R.id.tv_toolbar_title_two);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 16 dp is turned into pixels for the screen density, which sets the top margin of the
        // second title.
        layoutParams.setMargins(0, Utils.Dp2Px(mActivity, 16), 0, 0);
        tvToolbarTitleTwo.setLayoutParams(layoutParams);
        tvToolbarTitleTwo.setVisibility(View.VISIBLE);
        tvToolbarTitleTwo.setText("运价宝");
    }

    @Override
    protected void setupViews(View v) {
        //设置刷新控件
        refreshTradeFragmentContent.setPullLoadEnable(true);
        refreshTradeFragmentContent.setPinnedTime(500);
        // This later false wins over the earlier true, so pull-up loading is off and, with the
        // calls below, only pull-down refresh stays active.
        refreshTradeFragmentContent.setPullLoadEnable(false);
        refreshTradeFragmentContent.setMoveForHorizontal(false);
        refreshTradeFragmentContent.setAutoLoadMore(false);
        refreshTradeFragmentContent.enableReleaseToLoadMore(false);
        refreshTradeFragmentContent.setMoveFootWhenDisablePullLoadMore(false);
        refreshTradeFragmentContent.enableRecyclerViewPullUp(false);
        tvToolbarTitle.setText("运力交易市场");
    }

    @Override
    protected void setListener(View v) {
        refreshTradeFragmentContent.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // The fetch starts 3 s after the pull.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                String tradeData = tradeApi.getTradeData();
                                if (tradeData != null) {
                                    try {
                                        // Parsed here, off the main thread; message 1 brings the
                                        // list to the handler.
                                        pullJsonDatas(tradeData);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Message 2 is sent even when the fetch returned null, so the
                                // failure toast still shows.
                                Message msg = new Message();
                                // what = 2 makes the handler show a success or failure toast.
                                msg.what = 2;
                                msg.obj = tradeData;
                                handler.sendMessage(msg);
                            }
                        }.start();
                        // This runs right after the thread starts, so the refresh header closes
                        // before the fetch finishes.
                        refreshTradeFragmentContent.stopRefresh();
                    }
                }, 3000);
            }
        });

        lvTradeFragmentContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes mList, the list the adapter was last given; "id" holds the JSON
                // int as text.
                bundle.putString("id", mList.get(position).get("id"));
                toActivity(ContractDetailsActivity.class, bundle);
            }
        });


    }

    @Override
    protected void fetchData(View v) {

    }

    /**
     * This parses a JSON array into a new list, which message 1 hands to the handler to replace
     * mList on the main thread. A missing key throws JSONException and the shown list stays as it
     * was.
     */
    public synchronized void pullJsonDatas(String jsonData) throws JSONException {
        // A fresh list is built instead of filling mList, so mList is only reassigned in the
        // handler. The method is synchronized on the fragment, so parses from the timer and
        // refresh threads run one at a time.
        List<Map<String, String>> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonData);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.getJSONObject(i);
            // id and buyQuantity are read as ints and buyPrice as a double, and all three are
            // stored as text; a non-numeric value throws JSONException.
            int id = jsonItem.getInt("id");
            //名称
            String name = jsonItem.getString("name");
            //价格
            String price = jsonItem.getString("price");
            String quantity = jsonItem.getString("quantity");
            String riseScale = jsonItem.getString("riseScale");
            String sellPrice = jsonItem.getString("sellPrice");
            String sellQuantity = jsonItem.getString("sellQuantity");
            String code = jsonItem.getString("code");
            int buyQuantity = jsonItem.getInt("buyQuantity");
            double buyPrice = jsonItem.getDouble("buyPrice");
            Map<String, String> map = new HashMap<>();
            // An id of 7 is stored as "7".
            map.put("id", id + "");
            map.put("name", name);
            map.put("price", price);
            map.put("quantity", quantity);
            map.put("riseScale", riseScale);
            map.put("sellPrice", sellPrice);
            map.put("sellQuantity", sellQuantity);
            map.put("code", code);
            map.put("buyQuantity", buyQuantity + "");
            // Double concatenation keeps the decimal part, so a buyPrice of 12 is stored as
            // "12.0".
            map.put("buyPrice", buyPrice + "");
            list.add(map);
        }
        // An empty array is shown as an empty market; the timer fetches again on its next tick.
        // The time is absolute uptime in milliseconds. Once the device has been up longer than
        // 3 s, message 1 is queued for immediate delivery.
        handler.sendMessageAtTime(handler.obtainMessage(1, list), 3000);

    }


    //使用handler发送消息更新UI
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One adapter is built for the first message and kept, so each update only notifies it
            // and the list keeps its scroll position and rows.
            if (tradeAdapter == null) {
                tradeAdapter = new TradeAdapter(mActivity);
            }
            String tradeData;
            switch (msg.what) {
                // Gives the adapter the current mList, binds it to the list view and marks flag.
                case 0:
                    if (mList != null) {
                        //使用适配器的话每次只需要往里setData传递一个数据就可以更新UI
                        tradeAdapter.setData(mList);
                        lvTradeFragmentContent.setAdapter(tradeAdapter);
                        tradeAdapter.notifyDataSetChanged();
                        flag = true;
                    }
                    break;
                case 1://周期获取更新UI
                    // The object is the list that pullJsonDatas built.
                    mList = (List<Map<String, String>>) msg.obj;
                    if (mList != null && tradeAdapter != null) {
                        //使用适配器的话每次只需要往里setData传递一个数据就可以更新UI
                        tradeAdapter.setData(mList);
                        // Set only on a list view that has none yet, as after its view is made again.
                        if (lvTradeFragmentContent.getAdapter() == null) {
                            lvTradeFragmentContent.setAdapter(tradeAdapter);
                        }
                        // This re-reads the adapter from the list, which returns the kept one.
                        tradeAdapter = (TradeAdapter) lvTradeFragmentContent.getAdapter();
                        tradeAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2: //刷新数据
                    // The success toast depends only on the fetch returning text, so it also shows
                    // when parsing then threw.
                    tradeData = (String) msg.obj;
                    if (tradeData != null) {
                        Toast.makeText(mActivity, "刷新成功", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(mActivity, "刷新失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        timer = new Timer();
        // A delay of 0 fetches at once on resume, then every 3000 ms.
        timer.schedule(new TradeTimerTask(), 0, 3000);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            // This stops future ticks, but a thread that a tick already started can still finish
            // and post message 1.
            timer.cancel();
        }
    }

    /**
     * Same fetch and parse as a timer tick but without the userToken check, and it blocks the
     * thread that calls it.
     */
    private void getData() {
        String tradeData = tradeApi.getTradeData();
        if (tradeData != null) {
            try {
                Log.e("我获取到的市场数据", tradeData);
                pullJsonDatas(tradeData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    //定时任务
    public class TradeTimerTask extends TimerTask {

        @Override
        public void run() {
            // Each tick starts its own thread, so a slow fetch does not hold up the timer, and
            // fetches from different ticks can overlap.
            TradeRunnable tradeRunnable = new TradeRunnable();
            Thread thread = new Thread(tradeRunnable);
            thread.start();
        }
    }

    private class TradeRunnable implements Runnable {
        @Override
        public void run() {
            // The lock is this runnable, a new one each tick, so separate ticks are ordered only
            // by the lock on pullJsonDatas.
            synchronized (this) {
                String userToken = SharedPreferencesUtils.getString(mActivity, "userToken", "");
                // With no stored token the tick does nothing, and the list keeps its last data.
                if (!userToken.isEmpty()) {
                    String tradeData = tradeApi.getTradeData();
                    if (tradeData != null) {
                        try {
                            Log.e("我获取到的市场数据", tradeData);
                            pullJsonDatas(tradeData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        }
    }
}
