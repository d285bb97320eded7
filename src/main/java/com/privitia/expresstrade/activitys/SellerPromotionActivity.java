/*
 * Shows the accounts a seller has promoted, each with a time, as a paged list, and lets the seller
 * bind a new one by scanning a QR code. getData asks personalApi on a worker thread for the page
 * that starts at the current list size. setData then appends the parsed rows to the shared list on
 * the main thread through the handler. Pull-to-refresh clears the list first so paging restarts at
 * zero, while load-more keeps it and fetches the next page. A scan result goes to
 * sellerPromotionCode, and a success reply clears and reloads the list the same way a refresh
 * does.
 */
package com.privitia.expresstrade.activitys;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.adapters.SellerPromotionAdapter;
import com.privitia.expresstrade.view.refresh.XRefreshView;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerPromotionActivity extends MobClickAgentActivity {

    protected ListView lvActivitySellerPromotionContent;
    protected ImageButton imgbtnToolbarLeft;
    protected TextView tvToolbarTitle;
    protected TextView tvRight;
    protected XRefreshView xRefreshViewBalance;
    /**
     * Rows for the adapter, each a map with "time" and "account". Its size is the paging offset,
     * so clearing it is what makes the next fetch start from the first row.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_seller_promotion);
    }

    @Override
    protected void findViews() {
        lvActivitySellerPromotionContent = (ListView) findViewById(R.id.lv_activity_seller_promotion_content);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        xRefreshViewBalance = (XRefreshView) findViewById(R.id.xrefreshview_balance);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("业务员推广");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("扫一扫");

        xRefreshViewBalance.setPullRefreshEnable(true);
        xRefreshViewBalance.setPullLoadEnable(true);
        // lastRefreshTime is static, so the time of the last pull-down survives leaving and
        // reopening this screen within the same process.
        xRefreshViewBalance.restoreLastRefreshTime(lastRefreshTime);
        xRefreshViewBalance.setAutoRefresh(false);
    }

    @Override
    protected void setListener() {
        xRefreshViewBalance.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch starts 2000 ms after the pull. Clearing first resets the offset: with
                // 25 rows loaded, the list drops to 0 and the request sends start "0".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        getData();
                        xRefreshViewBalance.stopRefresh();
                        lastRefreshTime = xRefreshViewBalance.getLastRefreshTime();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Load-more keeps the rows, so with 25 loaded the request sends start "25" and the
                // reply is appended after them.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                        xRefreshViewBalance.stopLoadMore();
                    }
                }, 2000);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
                // A positive direction is a pull down and anything else a pull up; this only logs.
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
     * 拿到数据：时间和账号
     */
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<String, String>();
                // The offset is read when the worker thread runs; a null reply posts nothing.
                map.put("start", "" + list.size());
                String sellerPromotion = personalApi.sellerPromotionUserList(map);
                if (sellerPromotion != null) {
                    Log.e("sellerPromotion", sellerPromotion);

                    Message msg = new Message();
                    msg.what = SET_DATA;
                    msg.obj = sellerPromotion;
                    handler.sendMessage(msg);
                }
            }
        }.start();


    }

    /**
     * SET_DATA (1) and UPDATE_SERVER (0) share one handler, so the two values must stay distinct.
     */
    private static final int SET_DATA = 1;
    /**
     * Created on the main thread, so setData and the toasts run there, and every write to list
     * happens on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Bind reply: code 0 toasts success and reloads from offset 0 so the new account
                // appears; any other code shows the server's message.
                case UPDATE_SERVER:
                    String resultMessage = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(resultMessage);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            Toast.makeText(SellerPromotionActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            list.clear();
                            getData();
                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(SellerPromotionActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SET_DATA:
                    String result = (String) msg.obj;
                    setData(result);
                    break;
                default:
                    break;
            }
        }
    };

    public void goBack(View v) {
        onBackPressed();
    }

    /**
     * 处理扫描二维码逻辑
     * 1.向服务器发送列数据，成功则重新拉取数据，失败则吐司：失败原因
     *
     */

    public void tvRight(View view) {
        Log.e("扫一扫启动", "start");
        // CaptureActivity hands back the decoded text in the extra "result", which
        // onActivityResult reads.
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result is treated as a scan.
        if (resultCode == RESULT_OK) {
            String scanResult = data.getExtras().getString("result");
            // 执行向服务器推用户数据
            Log.e("扫一扫二维码", scanResult);
            updateServer(scanResult);
        }
    }

    private static final int UPDATE_SERVER = 0;

    /**
     * 推送到服务器
     */
    private void updateServer(final String scanResult) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<String, String>();
                // The scanned text is sent unchanged as the "content" field.
                map.put("content", scanResult);
                String resultMessage = personalApi.sellerPromotionCode(map);
                if (resultMessage != null) {
                    Message msg = new Message();
                    msg.what = UPDATE_SERVER;
                    msg.obj = resultMessage;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Static and public, so it is shared by every instance of this screen. It is restored into the
     * refresh view in setupViews and updated after each pull-down.
     */
    public static long lastRefreshTime;
    protected SellerPromotionAdapter sellerPromotionAdapter;

    public void setData(String result) {

        try {

            // The reply must be a JSON array of objects with time and account. If an element lacks
            // either, getString throws: rows already added stay in list and the adapter is not
            // rebuilt for this reply.
            JSONArray jsonArray = new JSONArray(result);
            // Each reply is appended to the field list, whose size is the next "start".
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String time = jsonObject.getString("time");
                String account = jsonObject.getString("account");
                map.put("time", time);
                map.put("account", account);
                list.add(map);
            }

            // A new adapter is built over the whole accumulated list on every reply and set on the
            // ListView.
            sellerPromotionAdapter = new SellerPromotionAdapter(this);
            sellerPromotionAdapter.setData(list);
            lvActivitySellerPromotionContent.setAdapter(sellerPromotionAdapter);
            // Scrolls to the last row whenever this adapter reports a data change.
            sellerPromotionAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    lvActivitySellerPromotionContent.setSelection(sellerPromotionAdapter.getCount() - 1);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
