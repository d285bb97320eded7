/*
 * Loads a list of titled text sections for one contract and shows them one at a time, with one
 * radio tab per section. fetchData reads the contract "id" from the intent and the saved
 * "userToken", then getData fetches the raw response on a background thread and posts it to
 * handler. On the main thread, handleMessage keeps the string in data, and fillData parses it into
 * mList, checks the first tab and shows entry 0. After that, onCheckedChanged shows the entry
 * whose index matches the tab's position.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.api.url.TradeApi;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractsIntroductionActivity extends MobClickAgentActivity implements RadioGroup.OnCheckedChangeListener {
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected RadioGroup rgContractIntroductionRbList;
    protected RadioButton rbContractIntroductionVariety;
    protected RadioButton rbContractIntroductionTradingRules;
    protected RadioButton rbContractIntroductionStandardGoods;
    protected RadioButton rbContractIntroductionMentionCarRule;
    protected RadioButton rbContractIntroductionCapacitySupplier;
    protected TextView tvContractIntroductionContent;
    private String id;
    private String userToken;
    private String data;
    /**
     * Each map holds exactly the keys "title" and "content". The list is only ever appended to, so
     * a second response would add its entries after the first ones.
     */
    List<Map<String, String>> mList = new ArrayList<>();

    /**
     * The handler is created while the activity is being built, so handleMessage runs on the main
     * thread; that is why the worker thread posts the response here instead of touching the views
     * itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is null when the API returned null; fillData then leaves the screen unchanged.
            data = (String) msg.obj;
            fillData(data);
        }
    };


    /**
     * 设置布局
     */
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_contracts_introduction);
    }

    /**
     * 查找界面控件
     */
    @Override
    protected void findViews() {
        this.tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        this.imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        this.rgContractIntroductionRbList = (RadioGroup) findViewById(R.id.rg_contract_introduction_rb_list);
        this.rbContractIntroductionVariety = (RadioButton) findViewById(R.id.rb_contract_introduction_variety);
        this.rbContractIntroductionTradingRules = (RadioButton) findViewById(R.id.rb_contract_introduction_trading_rules);
        this.rbContractIntroductionStandardGoods = (RadioButton) findViewById(R.id.rb_contract_introduction_standard_goods);
        this.rbContractIntroductionMentionCarRule = (RadioButton) findViewById(R.id.rb_contract_introduction_mention_car_rule);
        this.rbContractIntroductionCapacitySupplier = (RadioButton) findViewById(R.id.rb_contract_introduction_capacity_supplier);
        this.tvContractIntroductionContent = (TextView) findViewById(R.id.tv_contract_introduction_content);
    }

    /**
     * 配置界面控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        this.tvToolbarTitle.setText("合约详情");
        this.imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        this.rgContractIntroductionRbList.setOnCheckedChangeListener(this);
        this.rbContractIntroductionVariety.setClickable(true);
    }


    /**
     * For the response [{"title":"A","content":"x"},{"title":"B","content":"y"}], mList ends with
     * two maps and the content reads "A\nx"; tabs three to five then show the not-found toast. A
     * missing key makes getString throw, which stops the loop.
     */
    private void fillData(String data) {
        if (data != null) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String title = jsonObject.getString("title");
                    String content = jsonObject.getString("content");
                    map.put("title", title);
                    map.put("content", content);
                    mList.add(map);
                    Log.e("ssss", mList.size() + ":" + mList.get(i).get("title") + ":" + mList.get(i).get("content") + "\n");
                    // These two lines run once per array entry but always show entry 0, so the
                    // result is the same as running them once after the first entry is added.
                    rbContractIntroductionVariety.setChecked(true);
                    tvContractIntroductionContent.setText(mList.get(0).get("title") + "\n" + mList.get(0).get("content"));
                }
            } catch (JSONException e) {
                // A malformed response is only printed, and entries parsed before the failure stay
                // in mList.
                e.printStackTrace();
            }
        }
    }

    /**
     * 监听
     */
    @Override
    protected void setListener() {
    }

    /**
     * 逻辑功能
     */
    @Override
    protected void fetchData() {
        // Precondition: the starting intent must carry extras; getExtras() returning null makes
        // this line throw.
        id = getIntent().getExtras().getString("id");
        // The "" default means userToken is never null after this line, so a missing token still
        // passes the check in getData.
        userToken = SharedPreferencesUtils.getString(ContractsIntroductionActivity.this, "userToken", "");
        getData();
    }

    /**
     * Tab N shows mList entry N. If the response had fewer entries, the tab shows a "data not
     * found" toast.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab indexes are: variety 0, trading rules 1, standard goods 2, car-pickup rule 3,
        // capacity supplier 4. With three entries, tapping tab 3 makes get(3) throw; the catch
        // shows the toast and the text keeps its previous value.
        switch (checkedId) {
            case R.id.rb_contract_introduction_variety:
                try {
                    if (mList != null) {
                        tvContractIntroductionContent.setText(mList.get(0).get("title") + "\n" + mList.get(0).get("content"));
                    }
                } catch (IndexOutOfBoundsException exception) {
                    Toast.makeText(this, "数据不存在", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rb_contract_introduction_trading_rules:
                try {
                    if (mList != null) {
                        tvContractIntroductionContent.setText(mList.get(1).get("title") + "\n" + mList.get(1).get("content"));
                    }
                } catch (IndexOutOfBoundsException exception) {
                    Toast.makeText(this, "数据不存在", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rb_contract_introduction_standard_goods:
                try {
                    if (mList != null) {
                        tvContractIntroductionContent.setText(mList.get(2).get("title") + "\n" + mList.get(2).get("content"));
                    }
                } catch (IndexOutOfBoundsException exception) {
                    Toast.makeText(this, "数据不存在", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rb_contract_introduction_mention_car_rule:
                try {
                    if (mList != null) {
                        tvContractIntroductionContent.setText(mList.get(3).get("title") + "\n" + mList.get(3).get("content"));
                    }
                } catch (IndexOutOfBoundsException exception) {
                    Toast.makeText(this, "数据不存在", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rb_contract_introduction_capacity_supplier:
                try {
                    if (mList != null) {
                        tvContractIntroductionContent.setText(mList.get(4).get("title") + "\n" + mList.get(4).get("content"));
                    }
                } catch (IndexOutOfBoundsException exception) {
                    Toast.makeText(this, "数据不存在", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Behaves the same as pressing Back.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * Reads id and userToken, so it must run after fetchData has set them. If either is null no
     * message is sent and the content area stays empty.
     */
    public void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A new TradeApiImpl is built on every call, bound to this activity; the blocking
                // request stays off the main thread.
                TradeApi tradeApi = new TradeApiImpl(ContractsIntroductionActivity.this);
                if (userToken != null && id != null) {
                    String data = tradeApi.getContractDescription(id);
                    Message message = new Message();
                    message.obj = data;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }
}
