/*
 * Lets the user set or clear a profit-stop and a loss-stop for one contract. The contract id, a
 * boolean type and a multiple string come from the launching intent's extras. Save asks
 * fullStopCore to check the four inputs and build the request fields; cancel asks it for the
 * fields that clear them. Both add the contract id and call tradeApi.settingFullStop on a worker
 * thread. showFailure then reports a refusal or a failed request on the main thread and stays
 * silent on success.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.api.url.TradeApi;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;
import com.privitia.expresstrade.core.activitycore.FullStopCore;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FullStopActivity extends MobClickAgentActivity {

    protected FullStopCore fullStopCore;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected EditText etFullStopProfitPriceOnly;
    protected EditText etFullStopOnlyResale;
    protected TextView etFullStopOnlyProfitAndLoss;
    protected EditText etFullStopStopPrice;
    protected EditText etFullStopStopResale;
    protected TextView etFullStopStopProfitAndLoss;
    protected Button btActivityFullStopSave;
    protected Button btActivityFullStopCancel;
    /**
     * Read from the intent extras in setLayout; with no extras it stays null.
     */
    private String contractId;
    /**
     * Passed unchanged to fullStopCore for both save and cancel; false when the extras lack it.
     */
    private boolean type;
    private String multiple;
    private TradeApi tradeApi;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_full_stop);
        // Built here rather than in setListener, so it exists before either button can be tapped.
        tradeApi = new TradeApiImpl(this);
        fullStopCore = FullStopCore.getFullStopCore(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contractId = extras.getString("contractId");
            type = extras.getBoolean("type");
            multiple = extras.getString("multiple");
        }
    }

    @Override
    protected void findViews() {
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        etFullStopProfitPriceOnly = (EditText) findViewById(R.id.ed_full_stop_profit_price_only);
        etFullStopOnlyResale = (EditText) findViewById(R.id.ed_full_stop_only_resale);
        etFullStopOnlyProfitAndLoss = (TextView) findViewById(R.id.ed_full_stop_only_profit_and_loss);
        etFullStopStopPrice = (EditText) findViewById(R.id.ed_full_stop_stop_price);
        etFullStopStopResale = (EditText) findViewById(R.id.ed_full_stop_stop_resale);
        etFullStopStopProfitAndLoss = (TextView) findViewById(R.id.ed_full_stop_stop_profit_and_loss);
        btActivityFullStopSave = (Button) findViewById(R.id.btn_activity_full_stop_save);
        btActivityFullStopCancel = (Button) findViewById(R.id.btn_activity_full_stop_canel);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("设置止盈止损");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {

        btActivityFullStopSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save needs both the contract id and the multiple; if either is null the tap does
                // nothing, with no message.
                if (contractId != null && multiple != null) {
                    final Map<String, String> map = fullStopCore.sellFullStopSaveReady(type, multiple,
                            etFullStopStopPrice, etFullStopStopResale, etFullStopProfitPriceOnly,
                            etFullStopOnlyResale);
                    // An empty map means a check failed (it has shown its toast): nothing is sent.
                    if (map.isEmpty()) {
                        return;
                    }
                    Log.e("type", map.get("type") + ":::::::" + map.get("profitPrice"));
                    // The contract id is added only after the checks pass; fullStopCore does not
                    // receive it.
                    map.put("contract", contractId);
                    // The blocking API call runs on a worker thread. Its reply is logged, and a
                    // refusal or a failed request is shown.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            String fullStopData = null;
                            try {
                                fullStopData = tradeApi.settingFullStop(map);
                                Log.e("fullStopData", "" + fullStopData);
                            } catch (ResponseCodeException e) {
                                e.printStackTrace();
                            }
                            // Also reached after an exception; fullStopData is then still null,
                            // and the default failure text is shown.
                            showFailure(fullStopData);
                        }
                    }.start();
                }
            }
        });
        btActivityFullStopCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel makes no input checks and no null check on contractId; it sends whatever
                // cancelFullStop builds for type, plus the contract.
                final Map<String, String> map = fullStopCore.cancelFullStop(type);
                map.put("contract", contractId);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String fullStopData = null;
                        try {
                            fullStopData = tradeApi.settingFullStop(map);
                            Log.e("fullStopData", "" + fullStopData);
                        } catch (ResponseCodeException e) {
                            e.printStackTrace();
                        }
                        showFailure(fullStopData);
                    }
                }.start();
            }
        });
    }

    @Override
    protected void fetchData() {

    }

    /**
     * On the main thread, shows the server's message when it refused the request, or a failure
     * when no readable reply came. A success shows nothing here.
     */
    private void showFailure(final String fullStopData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kept when the reply is null or cannot be read as JSON with an integer "code".
                String message = "服务器连接失败，请重试";
                if (fullStopData != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(fullStopData);
                        // For example, {"code":0} gives null and no toast, while
                        // {"code":3,"message":"x"} shows "x". A reply without "code" throws here,
                        // so the default text stays.
                        message = jsonObject.getInt("code") == 0 ? null : jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (message != null) {
                    Toast.makeText(FullStopActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void goBack(View view) {
        onBackPressed();
    }
}
