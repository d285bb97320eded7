/*
 * Shows one item's market data as either a time chart or a K chart, and a two-tab header switches
 * between them in one container. The item id comes from the "id" argument. getData fetches that
 * item's details on a new thread and posts the text to a handler, which runs on the looper of the
 * thread that built the fragment. The handler sends each result to the time chart. The K chart
 * gets only the first result after the state field is reset. Both chart fragments are created once
 * and reused, so switching tabs keeps their instances.
 */
package com.privitia.expresstrade.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.view.klinegraph.fragment.KChartsFragment;
import com.privitia.expresstrade.view.klinegraph.fragment.TimesFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 时间和k线的碎片
 */
public class TimeAndKFragment extends BaseFragment implements View.OnClickListener {

    protected TextView tvTimeAndKTime;
    protected TextView tvTimeAndKK;

    protected FragmentManager timeAndKFragmentManager;
    protected TimesFragment timesFragment;
    protected KChartsFragment kChartsFragment;
    protected ImageView imgTimeAndKType;
    protected FrameLayout tvTimeAndKContent;
    protected Bundle bundle;
    protected String contractDetailsData;
    //商品ID
    protected  String id = "";
    /**
     * 0 means the K chart still waits for its next data; the handler sets it to 1 after one K
     * refresh, and tapping the K tab sets it back to 0.
     */
    private int state;
    protected Timer timer;
    protected String name = "";


    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_time_and_k;
        // Starting at 0 lets the first fetched data reach the K chart as well as the time chart.
        state = 0;
    }

    @Override
    protected void findViews(View v) {
        tvTimeAndKTime = (TextView) v.findViewById(R.id.tv_time_and_k_time);
        tvTimeAndKK = (TextView) v.findViewById(R.id.tv_time_and_k_k);
        imgTimeAndKType = (ImageView) v.findViewById(R.id.img_time_and_k_type);
        tvTimeAndKContent = (FrameLayout) v.findViewById(R.id.tv_time_and_k_content);
        timeAndKFragmentManager = getFragmentManager();
        Bundle arguments = getArguments();
        if (arguments != null){
            // Without arguments id stays empty, and getData then fetches nothing.
            id = arguments.getString("id");
        }
    }

    @Override
    protected void setupViews(View v) {
        // White marks the selected tab and gray (105,105,105) the other one, so the time tab
        // starts selected.
        tvTimeAndKTime.setTextColor(Color.rgb(255,255,255));
        tvTimeAndKK.setTextColor(Color.rgb(105,105,105));
        timesFragment = new TimesFragment();
        kChartsFragment = new KChartsFragment();
        // Only the time chart is attached at first; the K chart is created here but attached by
        // replace when its tab is tapped.
        timeAndKFragmentManager.beginTransaction().add(R.id.tv_time_and_k_content,timesFragment).commit();
    }

    @Override
    protected void setListener(View v) {
        tvTimeAndKTime.setOnClickListener(this);
        tvTimeAndKK.setOnClickListener(this);
    }

    @Override
    protected void fetchData(View v) {

    }

    /**
     * The details call blocks, so it runs on a new thread, and the result goes to the handler to
     * touch the chart views. Each call starts one more thread.
     */
    public void getData() {

        new Thread(){
            @Override
            public void run() {
                super.run();
                if (!id.isEmpty()){
                    String contractDetailsData  = tradeApi.getMarketDetails(id);
                    // A null response sends no message, so both charts keep what they last showed.
                    if (contractDetailsData != null){
                        Message message = new Message();
                        message.obj = contractDetailsData;
                        handler.sendMessage(message);
                    }
                }
            }
        }.start();

    }


    //使用handler发送消息更新UI
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Kept in a field so the latest details text stays available after the message is
            // handled.
            contractDetailsData = (String)msg.obj;
            if (contractDetailsData != null){
                timesFragment.refreshChart(contractDetailsData);
                // With state 0 the K chart gets this one update; later data updates only the time
                // chart until the K tab is tapped again.
                if (state == 0){
                    state++;
                    kChartsFragment.refreshChart(contractDetailsData);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        Map<String, String> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.tv_time_and_k_time:
                imgTimeAndKType.setBackgroundResource(R.mipmap.ic_time_and_k_one);
                tvTimeAndKTime.setTextColor(Color.rgb(255,255,255));
                tvTimeAndKK.setTextColor(Color.rgb(105,105,105));
                map.put("userToken", "");
                map.put("type", "");
                map.put("amount", "");
                if (timeAndKFragmentManager != null && timesFragment != null) {

                    // Replace takes out whichever chart is in the container and puts the kept time
                    // chart back.
                    timeAndKFragmentManager.
                            beginTransaction().
                            replace(R.id.tv_time_and_k_content, timesFragment).
                            commit();


                }
                break;
            case R.id.tv_time_and_k_k:
                imgTimeAndKType.setBackgroundResource(R.mipmap.ic_k);
                tvTimeAndKK.setTextColor(Color.rgb(255,255,255));
                tvTimeAndKTime.setTextColor(Color.rgb(105,105,105));
                map.put("userToken", "");
                map.put("type", "");
                map.put("amount", "");
                if (timeAndKFragmentManager != null && kChartsFragment != null) {
                    // Reset before the K chart is shown, so the next handled data refreshes it
                    // once.
                    state = 0;
                    timeAndKFragmentManager.
                            beginTransaction().
                            replace(R.id.tv_time_and_k_content, kChartsFragment).
                            commit();
                }
                break;
            case R.id.btn_conversion_money_redemption:
                tradeApi.sendConversionMoney(null,mActivity);
                break;
            default:
                break;
        }
    }


}
