/*
 * Shows an account summary: total assets, margin and revenue, plus a list of contracts rendered
 * through MyAccountAdapter. fillData parses a JSON string with Gson into MyAccountData and fills
 * the totals and list. setUserPhotos reads a JSON object whose "key" is an avatar path and whose
 * "value" is the user name; it then downloads the avatar on a worker thread and passes the bitmap
 * to a Handler that sets it as the background.
 */
package com.privitia.expresstrade.fragments;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.ConversionMoneyActivity;
import com.privitia.expresstrade.adapters.MyAccountAdapter;
import com.privitia.expresstrade.model.MyAccountData;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.YUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends BaseFragment {
    /**
     * 用户头像
     */
    protected ImageView imgMyAccountUserHeadPortrait;
    /**
     * 用户名
     */
    protected TextView tvMyAccountUserName;
    /**
     * 总资产
     */
    protected TextView tvMyAccountTotalAssets;
    /**
     * 总收益
     */
    protected TextView tvMyAccountTotalRevenue;
    /**
     * Filled from MyAccountData's depositAmount in fillData.
     */
    protected TextView tvMyAccountTotalMargin;
    /**
     * 我账户的数据
     */
    protected String data = "";
    /**
     * 适配器
     */
    protected MyAccountAdapter myAccountAdapter;
    /**
     * 用来显示mAccountData内容的
     */
    protected ListView lvMyAccountContent;
    /**
     * 兑换money
     */
    protected TextView tvMyAccountMoneyExchange;


    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_my_account;
    }

    /**
     * 1,给所有控件find itemid
     */
    @Override
    protected void findViews(View v) {
        imgMyAccountUserHeadPortrait = (ImageView) v.findViewById(R.id.img_my_account_user_head_portrait);
        tvMyAccountUserName = (TextView) v.findViewById(R.id.tv_my_account_user_name);
        tvMyAccountTotalAssets = (TextView) v.findViewById(R.id.tv_my_account_total_assets);
        tvMyAccountTotalRevenue = (TextView) v.findViewById(R.id.tv_my_account_total_revenue);
        tvMyAccountTotalMargin = (TextView) v.findViewById(R.id.tv_my_account_total_margin);

        lvMyAccountContent = (ListView) v.findViewById(R.id.lv_my_account_content);

        tvMyAccountMoneyExchange = (TextView) v.findViewById(R.id.tv_my_account_money_exchange);
    }

    /**
     * 2,初始化各种View所要显示的内容
     */
    @Override
    protected void setupViews(View v) {

    }

    /**
     * 3,给各种控件绑定点击事件
     */
    @Override
    protected void setListener(View v) {
        tvMyAccountMoneyExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(ConversionMoneyActivity.class);
            }
        });
    }

    /**
     * 4,fetch data
     */
    @Override
    protected void fetchData(View v) {
        // Passes the field, not a fresh request, so the screen shows whatever data held when this
        // runs.
        fillData(data);
    }

    /**
     * 填充数据
     */
    public void fillData(String data) {
        Gson gson = new Gson();
        // An empty string leaves every view unchanged. data must not be null, since isEmpty is
        // called on it directly.
        if (!data.isEmpty()) {
            //获取ListView的数据

            MyAccountData myAccountData = gson.fromJson(data, MyAccountData.class);
            String s = "" + myAccountData.getCapital().split("\\.");
            // Each total goes through YUtils.amputatedString with 2 before display.
            tvMyAccountTotalAssets.setText(YUtils.amputatedString(myAccountData.getCapital(), 2));
            tvMyAccountTotalMargin.setText(YUtils.amputatedString(myAccountData.getDepositAmount(), 2));
            tvMyAccountTotalRevenue.setText(YUtils.amputatedString(myAccountData.getProfitAmount(), 2));
            List<MyAccountData.Contracts> contracts = myAccountData.getContracts();
            // The first call creates the adapter and attaches it. Later calls take the adapter
            // back from the ListView, swap in the new contracts and call notifyDataSetChanged
            // instead of rebuilding.
            if (myAccountAdapter == null) {
                myAccountAdapter = new MyAccountAdapter(mActivity);
                myAccountAdapter.setData(contracts);
                lvMyAccountContent.setAdapter(myAccountAdapter);
            } else {
                myAccountAdapter = (MyAccountAdapter) lvMyAccountContent.getAdapter();
                myAccountAdapter.setData(contracts);
                myAccountAdapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * Handler
     */
    Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //                用户头像
                case 1:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        // YUtils.bitmapToDrawable with 8 builds the drawable. setBackground needs
                        // API 16, hence the annotation on this method.
                        imgMyAccountUserHeadPortrait.setBackground(YUtils.bitmapToDrawable(bitmap, 8));
                    }
                    break;
            }
        }
    };

    /**
     * 设置头像跟名字
     *
     * @param data
     */
    public void setUserPhotos(String data) {
        String fileRoot = SharedPreferencesUtils.getString(mActivity, "fileRoot", "");

        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when "key" or "value" is missing. The catch below
            // then leaves both the avatar and the name unchanged.
            String key = jsonObject.getString("key");
            String value = jsonObject.getString("value");

            if (key != null && fileRoot != null) {
                // The request URL is fileRoot followed by key; fileRoot defaults to empty when no
                // value is stored.
                downloadBitmap(fileRoot + key);
            }
            tvMyAccountUserName.setText(value);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 下载图片
     */
    private void downloadBitmap(final String url) {
        // Runs off the calling thread. A null bitmap sends no message, so the current avatar
        // stays.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (url != null) {
                    Bitmap bitmap = personalApi.downloadBitmap(url);
                    if (bitmap != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    }
                }
            }

        }.start();
    }

    /**
     * Only logs; it opens no screen, unlike the toActivity(Class) call used in setListener.
     */
    public void toActivity() {
        Log.e("ssss", "跳转界面");
    }

}
