/*
 * Loads the user's delegated orders on a worker thread with tradeApi.getMydelegate and shows them
 * in a ListView through MyDelegateAdapter. Each fetch result is posted to the handler, which
 * clears the shared list, parses the JSON into it with fillData and refreshes the adapter.
 * fetchData starts the first load, and pull-to-refresh starts another. The adapter receives the
 * same handler, and a message with what 100 makes the fragment show the reply and reload.
 */
package com.privitia.expresstrade.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.adapters.MyDelegateAdapter;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDelegateFragment extends BaseFragment{

    protected ListView lvFragmentBalance;
    protected XRefreshView xRefreshViewMyDelegate;

    /**
     * One map per row, keyed id, name, code, newlyPrice, price, quantity, type and forcible, all
     * as strings. The adapter is given this same instance, so clearing it empties the rows on
     * screen.
     */
    protected List<Map<String, String>> list = new ArrayList<>();

    /**
     * A Handler built without a Looper uses the looper of the thread that creates the fragment.
     * Every change to list and to the ListView happens here, not on the fetch threads.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 100 is a revoke reply: its result is shown and the list is loaded again.
            if (msg.what == 100) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    Toast.makeText(mActivity, jsonObject.getInt("code") == 0 ? "撤单成功" : jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clearing and notifying before the refetch blanks the rows while the new data
                // loads.
                list.clear();
                ((MyDelegateAdapter) lvFragmentBalance.getAdapter()).notifyDataSetChanged();
                getData();
                return;
            }
            // Every other message reaches this point: what 0 from getData and what 1 from a
            // refresh.
            String myDelegateData = (String) msg.obj;
            // getData posts even when the fetch returns null, so obj may be null. In that case
            // only the current adapter is refreshed. A fetched list replaces the one shown.
            if (myDelegateData != null) {
                list.clear();
                fillData(myDelegateData);
            }
            MyDelegateAdapter adapter = (MyDelegateAdapter)lvFragmentBalance.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Appends to list without clearing it, so callers clear it first. Each successful parse sets a
     * new adapter with the shared list and the handler.
     */
    private void fillData(String myDelegateData) {
        if (myDelegateData != null) {

            try {
                JSONArray jsonArray = new JSONArray(myDelegateData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject and getString throw when an entry or key is missing. That ends
                    // the loop and skips the adapter setup below.
                    JSONObject item = jsonArray.getJSONObject(i);
                    String id = item.getString("id");
                    String name = item.getString("name");
                    String code = item.getString("code");
                    String newlyPrice = item.getString("newlyPrice");
                    String price = item.getString("price");
                    String quantity = item.getString("quantity");
                    String type = item.getString("type");
                    String forcible = item.getString("forcible");
                    Map<String, String> map = new HashMap<>();
                    map.put("id", id);
                    map.put("name", name);
                    map.put("code", code);

                    map.put("newlyPrice", YUtils.amputatedString(newlyPrice, 2)); //保留两位小数
                    map.put("price", YUtils.amputatedString(price, 2)); //保留两位小数

                    map.put("quantity", quantity);
                    map.put("type", type);
                    map.put("forcible", forcible);
                    list.add(map);
                }

                MyDelegateAdapter myDelegateAdapter = new MyDelegateAdapter(mActivity);
                myDelegateAdapter.setData(list,handler);
                lvFragmentBalance.setAdapter(myDelegateAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_my_delegate;
    }

    @Override
    protected void findViews(View v) {
        lvFragmentBalance = v.findViewById(R.id.lv_fragment_balance);
        xRefreshViewMyDelegate = v.findViewById(R.id.xrefreshview_my_delegate);

    }

    /**
     * The second setPullLoadEnable call disables pull-up loading, so only pull-down refresh stays
     * active. Auto load-more and recycler pull-up are off as well.
     */
    @Override
    protected void setupViews(View v) {
        xRefreshViewMyDelegate.setPullLoadEnable(true);
        xRefreshViewMyDelegate.setPinnedTime(500);

        xRefreshViewMyDelegate.setPullLoadEnable(false);
        xRefreshViewMyDelegate.setMoveForHorizontal(false);
        xRefreshViewMyDelegate.setAutoLoadMore(false);
        xRefreshViewMyDelegate.enableRecyclerViewPullUp(false);
    }

    @Override
    protected void setListener(View v) {
        xRefreshViewMyDelegate.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // The 1000 ms delay comes before the fetch starts. stopRefresh runs right after
                // the thread is started, not when data arrives, and the toast below shows as soon
                // as the pull fires.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        //刷新数据
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                String myDelegateData = tradeApi.getMydelegate();
                                Message msg = new Message();
                                // Unlike getData, a null result sends no message, so the list and
                                // adapter stay as they were.
                                if (myDelegateData != null) {
                                    msg.obj = myDelegateData;
                                    msg.what=1;
                                    handler.sendMessage(msg);
                                }
                            }
                        }.start();
                        xRefreshViewMyDelegate.stopRefresh();                                             //加载完成
                    }
                }, 1000 );
                Toast.makeText(mActivity, "刷新成功", Toast.LENGTH_SHORT).show();                          //刷新完成后的处理
            }


        });



    }

    @Override
    protected void fetchData(View v) {
        getData();
    }

    /**
     * The network call runs on a new thread so it does not block the handler's thread. A message
     * is always sent, with obj left null when the fetch returns null.
     */
    private void getData() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                String myDelegateData = tradeApi.getMydelegate();
                Message msg = new Message();
                if (myDelegateData != null) {
                    msg.obj = myDelegateData;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
}
