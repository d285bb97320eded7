/*
 * Drives a partner-application screen. On creation it fetches the level data on a background
 * thread, and the handler hands that JSON string back to fill the deposit labels, balance and
 * submit-button state from the parsed bean. The three agent rows choose which deposit is shown,
 * and the franchise rows and protocol link open ProtocolActivity with a title and content.
 * Submitting requires the checkbox, compares the balance with the shown deposit, maps that deposit
 * back to a level string and posts it on another thread. The bean field is the shared state, and
 * the row clicks and the submit path do nothing further until setData has set it.
 */
package com.privitia.expresstrade.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.ProtocolActivity;
import com.privitia.expresstrade.model.ApplicationPartnersReadBean;
import com.privitia.expresstrade.utils.YUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请合伙人
 */

public class ApplyForAPartnercFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned only by setData from the read response. It stays null if that request returns
     * nothing, which is why each row click and select() test it before use.
     */
    protected ApplicationPartnersReadBean applicationPartnersReadBean;
    protected CheckBox cbFragmentApplyForAPartenerProtocol;
    protected Button btnFragmentApplyForAPartenerCommit;
    protected TextView tvFragmentApplyForAPartenerProtocol;
    protected TextView tvFragmentApplyForAPartenerGeneralAgent;
    protected TextView tvFragmentApplyForAPartenerSeniorAgent;
    protected TextView tvFragmentApplyForAPartenerGoldAgent;
    protected TextView tvFragmentApplyForAPartenerPayDeposit;
    protected TextView tvFragmentApplyForAPartenerPay;
    protected ImageView imgFragmentApplyForAPartenerGeneralAgent;
    protected ImageView imgFragmentApplyForAPartenerSeniorAgent;
    protected ImageView imgFragmentApplyForAPartenerGoldAgent;
    protected LinearLayout llFragmentApplyForAPartenerGeneralAgent;
    protected LinearLayout llFragmentApplyForAPartenerSeniorAgent;
    protected LinearLayout llFragmentApplyForAPartenerGoldAgent;
    protected LinearLayout llFragmentApplyForAPartenerApplicationFranchisee;
    protected LinearLayout llFragmentApplyForAPartenerCommonFranchisee;
    protected LinearLayout llFragmentApplyForAPartenerAdvancedFranchisee;
    protected LinearLayout llFragmentApplyForAPartenerGoldFranchisee;

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_apply_for_apartner;
    }

    @Override
    protected void findViews(View v) {
        cbFragmentApplyForAPartenerProtocol = (CheckBox) v.findViewById(R.id.cb_fragment_apply_for_a_partener_protocol);
        btnFragmentApplyForAPartenerCommit = (Button) v.findViewById(R.id.btn_fragment_apply_for_a_partener_commit);
        tvFragmentApplyForAPartenerProtocol = (TextView) v.findViewById(R.id.tv_fragment_apply_for_a_partener_protocol);
        tvFragmentApplyForAPartenerGeneralAgent = (TextView) v.findViewById(R.id.tv_fragment_apply_for_a_partener_general_agent);
        tvFragmentApplyForAPartenerSeniorAgent = (TextView) v.findViewById(R.id.tv_fragment_apply_for_a_partener_senior_agent);
        tvFragmentApplyForAPartenerGoldAgent = (TextView) v.findViewById(R.id.tv_fragment_apply_for_a_partener_gold_agent);
        tvFragmentApplyForAPartenerPayDeposit = (TextView) v.findViewById(R.id.tv_fragment_apply_for_a_partener_pay_deposit);
        tvFragmentApplyForAPartenerPay = (TextView) v.findViewById(R.id.tv_fragment_apply_for_a_partener_pay);//支付总额
        imgFragmentApplyForAPartenerGeneralAgent = (ImageView) v.findViewById(R.id.img_fragment_apply_for_a_partener_general_agent);
        imgFragmentApplyForAPartenerSeniorAgent = (ImageView) v.findViewById(R.id.img_fragment_apply_for_a_partener_senior_agent);
        imgFragmentApplyForAPartenerGoldAgent = (ImageView) v.findViewById(R.id.img_fragment_apply_for_a_partener_gold_agent);
        llFragmentApplyForAPartenerGeneralAgent = (LinearLayout) v.findViewById(R.id.ll_fragment_apply_for_a_partener_general_agent);
        llFragmentApplyForAPartenerSeniorAgent = (LinearLayout) v.findViewById(R.id.ll_fragment_apply_for_a_partener_senior_agent);
        llFragmentApplyForAPartenerGoldAgent = (LinearLayout) v.findViewById(R.id.ll_fragment_apply_for_a_partener_gold_agent);
        llFragmentApplyForAPartenerApplicationFranchisee = (LinearLayout) v.findViewById(R.id.ll_fragment_apply_for_a_partener_application_franchisee);
        llFragmentApplyForAPartenerCommonFranchisee = (LinearLayout) v.findViewById(R.id.ll_fragment_apply_for_a_partener_common_franchisee);
        llFragmentApplyForAPartenerAdvancedFranchisee = (LinearLayout) v.findViewById(R.id.ll_fragment_apply_for_a_partener_advanced_franchisee);
        llFragmentApplyForAPartenerGoldFranchisee = (LinearLayout) v.findViewById(R.id.ll_fragment_apply_for_a_partener_gold_franchisee);

    }

    @Override
    protected void setupViews(View v) {

        // The initial background follows the checkbox state at inflation, and the checked-change
        // listener keeps it in sync afterwards.
        boolean isChecked = cbFragmentApplyForAPartenerProtocol.isChecked();
        if (isChecked) {
            btnFragmentApplyForAPartenerCommit.setBackgroundResource(R.drawable.btn_login_rounded);
        } else {
            btnFragmentApplyForAPartenerCommit.setBackgroundResource(R.drawable.btn_commit_rounded);
        }

    }

    @Override
    protected void setListener(View v) {
        llFragmentApplyForAPartenerGeneralAgent.setOnClickListener(this);
        llFragmentApplyForAPartenerSeniorAgent.setOnClickListener(this);
        llFragmentApplyForAPartenerGoldAgent.setOnClickListener(this);
        tvFragmentApplyForAPartenerProtocol.setOnClickListener(this);
        llFragmentApplyForAPartenerApplicationFranchisee.setOnClickListener(this);
        llFragmentApplyForAPartenerCommonFranchisee.setOnClickListener(this);
        llFragmentApplyForAPartenerAdvancedFranchisee.setOnClickListener(this);
        llFragmentApplyForAPartenerGoldFranchisee.setOnClickListener(this);
        btnFragmentApplyForAPartenerCommit.setOnClickListener(this);

        // Only the background changes here and the button stays enabled either way, so onClick
        // checks the box again before submitting.
        cbFragmentApplyForAPartenerProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    btnFragmentApplyForAPartenerCommit.setBackgroundResource(R.drawable.btn_login_rounded);
                } else {
                    btnFragmentApplyForAPartenerCommit.setBackgroundResource(R.drawable.btn_commit_rounded);
                }

            }
        });

    }

    @Override
    protected void fetchData(View v) {

        // The network call runs off the main thread and the result comes back through the handler
        // as what 0. A null response sends no message, so the labels keep their layout text and
        // the bean stays null.
        new Thread() {
            @Override
            public void run() {
                super.run();

                Map<String, String> map = new HashMap<>();
                String applicationPartnersRead = personalApi.applicationPartnersRead(map);
                if (applicationPartnersRead != null) {
                    Log.e("申请合伙人准备", applicationPartnersRead);
                    Message msg = new Message();
                    msg.obj = applicationPartnersRead;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Handler() takes the Looper of the thread that constructs the fragment, and the view updates
     * in every case below rely on that being the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 carries the read data, 1 the submit result and 2 the protocol text. Any other
            // code is ignored.
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    setData(data);
                    break;
                case 1:
                    String applicationResult = (String) msg.obj;
                    applicationResults(applicationResult);
                    break;
                // A message with code 2 may arrive with a null obj, and pullProtocol returns early
                // on that.
                case 2:
                    String protocol = (String) msg.obj;
                    pullProtocol(protocol);
                    break;
            }
        }
    };

    /**
     * 申请合伙人返回结果
     */
    protected void applicationResults(String result) {

        // Expects JSON with an integer "code" and a string "message". A missing key throws
        // JSONException, which is only printed, so the user sees no feedback.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            // Code 0 puts the button into the same disabled "waiting for review" state and locks
            // the checkbox, as setData does for a nonzero state. Any other code shows the server's
            // message.
            if (code == 0) {
                Toast.makeText(mActivity, "申请已提交", Toast.LENGTH_SHORT).show();
                btnFragmentApplyForAPartenerCommit.setBackgroundResource(R.drawable.btn_commit_rounded);
                btnFragmentApplyForAPartenerCommit.setText("等待审核");
                btnFragmentApplyForAPartenerCommit.setEnabled(false);
                cbFragmentApplyForAPartenerProtocol.setClickable(false);

            } else if (message != null) {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setData(String data) {
        Gson gson = new Gson();
        // Each deposit is concatenated into label text, and selectLevel later compares the shown
        // deposit against that same string form, so the two must stay consistent.
        applicationPartnersReadBean = gson.fromJson(data, ApplicationPartnersReadBean.class);
        tvFragmentApplyForAPartenerGeneralAgent.setText("普通代理(" + applicationPartnersReadBean.getDeposit1() + ")  ");
        tvFragmentApplyForAPartenerSeniorAgent.setText("高级代理(" + applicationPartnersReadBean.getDeposit2() + ")  ");
        tvFragmentApplyForAPartenerGoldAgent.setText("金牌代理(" + applicationPartnersReadBean.getDeposit3() + ")");
        // Starts with the ordinary-agent deposit as the selected amount, which is the same value
        // the general-agent row click sets.
        tvFragmentApplyForAPartenerPayDeposit.setText(applicationPartnersReadBean.getDeposit1() + "");

        String balance = applicationPartnersReadBean.getBalance();
        // Only the displayed balance is trimmed. select() parses the raw getBalance() string.
        String shownBalance = YUtils.amputatedString(balance, 2); //修改为两位小数
        tvFragmentApplyForAPartenerPay.setText(shownBalance);

        int state = applicationPartnersReadBean.getState();
        // Only state 0 leaves submission open. Any other state disables the button and locks the
        // checkbox, so a second application cannot be sent from this screen.
        if (state == 0) {
            btnFragmentApplyForAPartenerCommit.setBackgroundResource(R.drawable.btn_login_rounded);
        } else {
            btnFragmentApplyForAPartenerCommit.setBackgroundResource(R.drawable.btn_commit_rounded);
            btnFragmentApplyForAPartenerCommit.setText("等待审核");
            cbFragmentApplyForAPartenerProtocol.setClickable(false);
            btnFragmentApplyForAPartenerCommit.setEnabled(false);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//申请免费加盟
            case R.id.ll_fragment_apply_for_a_partener_application_franchisee:
                if (applicationPartnersReadBean != null) {
                    List<ApplicationPartnersReadBean.Explains> explains = applicationPartnersReadBean.getExplains();
                    // The free-join row always uses the first explains entry.
                    joinConditionsDisplay(explains.get(0).getKey(), explains.get(0).getValue());
                }
                break;
            //普通代理加盟
            case R.id.ll_fragment_apply_for_a_partener_common_franchisee:

                if (applicationPartnersReadBean != null) {
                    List<ApplicationPartnersReadBean.Explains> explains = applicationPartnersReadBean.getExplains();
                    // The three agent levels are counted from the end of the list, so they take
                    // the last three entries. For example, with five entries this picks index 2,
                    // senior picks 3 and gold picks 4, and index 1 is not used by this screen.
                    joinConditionsDisplay(explains.get(explains.size() - 3).getKey(), explains.get(explains.size() - 3).getValue());
                }
                break;
            //高级代理
            case R.id.ll_fragment_apply_for_a_partener_advanced_franchisee:

                if (applicationPartnersReadBean != null) {
                    List<ApplicationPartnersReadBean.Explains> explains = applicationPartnersReadBean.getExplains();
                    joinConditionsDisplay(explains.get(explains.size() - 2).getKey(), explains.get(explains.size() - 2).getValue());
                }
                break;
            //金牌代理加盟
            case R.id.ll_fragment_apply_for_a_partener_gold_franchisee:

                if (applicationPartnersReadBean != null) {
                    List<ApplicationPartnersReadBean.Explains> explains = applicationPartnersReadBean.getExplains();
                    joinConditionsDisplay(explains.get(explains.size() - 1).getKey(), explains.get(explains.size() - 1).getValue());
                }
                break;

            case R.id.tv_fragment_apply_for_a_partener_protocol:
                // The protocol link does not depend on the bean and fetches the text again on
                // every click.
                getProtocol();
                break;

            case R.id.ll_fragment_apply_for_a_partener_general_agent:
                if (applicationPartnersReadBean != null) {
                    // The shown deposit text is the selection state that select() and
                    // selectLevel() read back. The icons only mirror it.
                    tvFragmentApplyForAPartenerPayDeposit.setText("" + applicationPartnersReadBean.getDeposit1());
                    imgFragmentApplyForAPartenerGeneralAgent.setBackgroundResource(R.mipmap.ic_select);
                    imgFragmentApplyForAPartenerSeniorAgent.setBackgroundResource(R.mipmap.ic_default);
                    imgFragmentApplyForAPartenerGoldAgent.setBackgroundResource(R.mipmap.ic_default);
                }
                break;

            case R.id.ll_fragment_apply_for_a_partener_senior_agent:
                if (applicationPartnersReadBean != null) {
                    tvFragmentApplyForAPartenerPayDeposit.setText("" + applicationPartnersReadBean.getDeposit2());
                    imgFragmentApplyForAPartenerGeneralAgent.setBackgroundResource(R.mipmap.ic_default);
                    imgFragmentApplyForAPartenerSeniorAgent.setBackgroundResource(R.mipmap.ic_select);
                    imgFragmentApplyForAPartenerGoldAgent.setBackgroundResource(R.mipmap.ic_default);
                }
                break;

            case R.id.ll_fragment_apply_for_a_partener_gold_agent:
                if (applicationPartnersReadBean != null) {
                    tvFragmentApplyForAPartenerPayDeposit.setText("" + applicationPartnersReadBean.getDeposit3());
                    imgFragmentApplyForAPartenerGeneralAgent.setBackgroundResource(R.mipmap.ic_default);
                    imgFragmentApplyForAPartenerSeniorAgent.setBackgroundResource(R.mipmap.ic_default);
                    imgFragmentApplyForAPartenerGoldAgent.setBackgroundResource(R.mipmap.ic_select);
                }
                break;

            case R.id.btn_fragment_apply_for_a_partener_commit:
                // The checkbox is checked at click time, because ticking or unticking it never
                // disables the button.
                boolean isChecked = cbFragmentApplyForAPartenerProtocol.isChecked();
                if (isChecked) {
                    select();
                } else {
                    Toast.makeText(mActivity, "同意用户协议后方可申请合伙人！", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * 加盟条件展示
     */
    private void joinConditionsDisplay(String key, String value) {
        // Uses the same title and content keys as pullProtocol, so ProtocolActivity gets both
        // kinds of content in one shape.
        Bundle bundle = new Bundle();
        bundle.putString("title", key);
        bundle.putString("content", value);
        toActivity(ProtocolActivity.class, bundle);
    }

    private void select() {

        // No read data yet (or a failed read), or a null balance, skips submission without any
        // message.
        if (applicationPartnersReadBean != null && applicationPartnersReadBean.getBalance() != null) {

            // The balance is compared as a double against an integer deposit. For example, a
            // balance of "1000.50" and a deposit of "1000" gives 1000.5 >= 1000, which passes.
            double balance = Double.parseDouble(applicationPartnersReadBean.getBalance());
            String deposit = tvFragmentApplyForAPartenerPayDeposit.getText().toString();
            // The deposit label must hold a plain integer string, or parseInt throws
            // NumberFormatException.
            int depositAmount = Integer.parseInt(deposit);
            Log.e("余额", balance+":"+depositAmount);
            if (balance >= depositAmount){
                Log.e("显示金额", tvFragmentApplyForAPartenerPayDeposit.getText().toString());
                String payMoney = tvFragmentApplyForAPartenerPayDeposit.getText().toString();
                // payMoney is the same label text as deposit, and selectLevel turns it into the
                // level that is submitted.
                applicationSelect(selectLevel(payMoney));

            }else {
                Toast.makeText(mActivity, "余额不足，请先进行充值！", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Looks up the level from the displayed deposit text by string equality with each deposit's
     * concatenated form. The first match wins, so equal deposits resolve to the lower level, and
     * no bean or no match gives "0". For example, with deposits 1000, 3000 and 5000, a shown
     * "3000" returns "2".
     */
    private String selectLevel(String shownDeposit) {
        String deposit1;
        String deposit2;
        String deposit3;
        if (applicationPartnersReadBean != null) {
            Log.e("ssss1", applicationPartnersReadBean.getDeposit1() + "");
            Log.e("ssss2", applicationPartnersReadBean.getDeposit2() + "");
            Log.e("ssss3", applicationPartnersReadBean.getDeposit3() + "");
            deposit1 = applicationPartnersReadBean.getDeposit1() + "";
            deposit2 = applicationPartnersReadBean.getDeposit2() + "";
            deposit3 = applicationPartnersReadBean.getDeposit3() + "";

            if (shownDeposit.equals(deposit1)) {
                return "1";
            } else if (shownDeposit.equals(deposit2)) {
                return "2";
            } else if (shownDeposit.equals(deposit3)) {
                return "3";
            }
        }
        return "0";
    }

    /**
     * 申请合伙人
     */
    private void applicationSelect(final String level) {
        // Sends the level as the "level" parameter, and the response comes back as what 1. A null
        // response sends nothing, so the button stays enabled with no feedback.
        new Thread() {
            @Override
            public void run() {
                super.run();

                Map<String, String> map = new HashMap<>();
                map.put("level", level);
                String applicationResult = personalApi.applicationPartners(map);
                if (applicationResult != null) {
                    Message msg = new Message();
                    msg.obj = applicationResult;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * 获取合伙人协议
     */
    protected void getProtocol() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Unlike the other two requests, this one always sends what 2, even on a null
                // response, with obj left null.
                Map<String, String> map = new HashMap<>();
                String protocol = personalApi.userSpreadProtocol(map);
                Message msg = new Message();
                if (protocol != null) {
                    msg.obj = protocol;
                }
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * 协议跳转
     */
    protected void pullProtocol(String protocol) {
        // the request may have failed and delivered no content
        if (protocol == null) {
            return;
        }

        try {
            // Expects top-level string fields "key" and "value", which become the title and
            // content in the same way as for the franchise rows.
            JSONObject jsonObject = new JSONObject(protocol);
            String key = jsonObject.getString("key");
            String value = jsonObject.getString("value");

            Bundle bundle = new Bundle();
            bundle.putString("title", key);
            bundle.putString("content", value);
            toActivity(ProtocolActivity.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
