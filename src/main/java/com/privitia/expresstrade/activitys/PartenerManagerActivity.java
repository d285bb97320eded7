/*
 * Shows the franchisee management screen: a toolbar plus a PartenerManagerFragment in the content
 * frame. It also turns a scan result returned to the activity into a server update, then refreshes
 * the fragment's data. onActivityResult passes the returned text to updateServer, which posts the
 * server's reply to handler as message 0. A reply with code 0 makes handler call getData, whose
 * summary comes back as message 1 and goes to the fragment through setData. Both network calls run
 * on their own threads and reach the screen only through handler.
 */
package com.privitia.expresstrade.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.fragments.PartenerManagerFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//合伙人管理页面
public class PartenerManagerActivity extends MobClickAgentActivity {

    protected FrameLayout flActivityPartenerManagerContent;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected TextView tvRight;

    /**
     * Created in setLayout and placed by setupViews. Message 1 writes into this same instance, so
     * it has to stay the fragment that setupViews committed.
     */
    PartenerManagerFragment partenerManagerFragment;

    @Override
    protected void setLayout() {
        // setupViews commits this instance, so it must exist before that transaction runs.
        partenerManagerFragment = new PartenerManagerFragment();
        setContentView(R.layout.activity_partener_manager);
    }

    @Override
    protected void findViews() {
        flActivityPartenerManagerContent = (FrameLayout) findViewById(R.id.fl_activity_partener_manager_content);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("加盟商管理");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        // Replace, not add: a screen made again (turned) drops the restored fragment for this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_partener_manager_content, partenerManagerFragment).commit();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {

    }

    /**
     * Takes a View so it can serve as a click method. It only defers to onBackPressed.
     */
    public void goBack(View view) {
        onBackPressed();

    }

    /**
     * Takes a View so it can serve as a click method. It only writes a log entry.
     */
    public void tvRight(View v) {
        //扫一扫
        Log.e("ssss", "扫一扫");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked and any request code is accepted, so every RESULT_OK
        // return is treated as a scan.
        if (resultCode == RESULT_OK) {
            // data and its extras are read without a null check, so an OK result must carry a
            // bundle holding a "result" string.
            Bundle bundle = data.getExtras();
            Log.e("扫一扫二维码", bundle.getString("result"));
            String scanResult = bundle.getString("result");
            updateServer(scanResult);

        }
    }

    /**
     * Sends the scanned text under the key "content" from a new thread because the API call
     * blocks. A null reply sends no message, so nothing appears for it.
     */
    private void updateServer(final String scanResult) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> params = new HashMap<>();
                params.put("content", scanResult);
                String scanResultString = personalApi.scanQRCode(params);
                if (scanResultString != null) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = scanResultString;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Called only from handler after a scan update returned code 0. It sends an empty parameter
     * map and, like updateServer, posts nothing when the reply is null.
     */
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> params = new HashMap<>();
                String userPromotionSummary = personalApi.userPromotionSummary(params);
                if (userPromotionSummary != null) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = userPromotionSummary;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Created while the activity is built on the main thread, so it is bound to the main looper
     * and may touch views and the fragment. Message 0 carries the scan reply and message 1 the
     * promotion summary.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String resultMessage = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(resultMessage);
                        // For example, {"code":0} starts getData, while {"code":2,"message":"bad"}
                        // shows a toast reading "bad". A reply that is not JSON, or lacks "code"
                        // or "message", ends in the catch and shows nothing.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            getData();
                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(PartenerManagerActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    String partenerManagerData = (String) msg.obj;
                    // The summary string is passed on unparsed; any parsing happens in the
                    // fragment's setData.
                    partenerManagerFragment.setData(partenerManagerData);
                    break;

            }
        }
    };
}
