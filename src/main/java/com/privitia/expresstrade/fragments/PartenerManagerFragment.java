/*
 * Shows a partner's promotion summary: a level badge, user counts, income and balance, a paged
 * list of capital entries and one of three progress panels. Network calls through personalApi run
 * on plain background threads and pass their raw replies to the handler field. The handler applies
 * all view and list updates on its own thread: message 0 carries the summary for setData, message
 * 2 the reply to a funds extraction, and message 10 a further page of entries. fetchData loads the
 * summary first. The "more" button pages only after setData has filled the list, and a successful
 * extraction reloads the summary.
 */
package com.privitia.expresstrade.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.adapters.PartenerManagerAdapter;
import com.privitia.expresstrade.model.PartenerManagerBean;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.AutoHeightListView;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartenerManagerFragment extends BaseFragment {

    /**
     * These three panels are alternatives: each setData call that reaches the threshold check
     * shows one of them and sets the other two to GONE.
     */
    protected LinearLayout llEnjoyDividedRewardConditions, llGetUnlockFundingConditions;
    protected LinearLayout llBecomeAFranchiseeAfterThePerformance;
    protected TextView tvPartenerManagerMore;
    protected TextView tvFragmentPartenerManagerPartnerMargin, tvFragmentPartenerManagerSubordinateUser, tvFragmentPartenerManagerOneUser,
            tvFragmentPartenerManagerTwoUser, tvFragmentPartenerManagerThreeUser, tvFragmentPartenerManagerGrossIncome;
    protected TextView tvFragmentPartenerManagerResidualAmount, tvFragmentPartenerManagerExtractionAmount, tvFragmentPartenerManagerScanCodeBindNewsUser;
    protected TextView tvOneFragmentPartenerUserTotalNumberOfUsers, tvOneFragmentPartenerManagerCompleteNumber;
    protected TextView tvTwoFragmentPartenerUserTotalNumberOfUsers, tvTwoFragmentPartenerManagerCompleteNumber;
    protected TextView tvTwoFragmentPartenerManagerNumberOfNeed, tvTwoFragmentPartenerManagerAmountNeed;
    protected TextView tvThreeFragmentPartenerUserTotalNumberOfUsers, tvThreeFragmentPartenerManagerCompleteNumber;
    protected TextView tvThreeFragmentPartenerManagerNumberOfNeed, tvThreeFragmentPartenerManagerAmountNeed;
    /**
     * Unit and label views shown beside the remaining-count and remaining-amount values of the
     * dividend panel. They are set INVISIBLE, so they keep their space, when the matching target
     * is reached.
     */
    TextView tvDividedYuan, tvDividedGe, tvDividedHaixu, tvDividedHaixuYuan;
    /**
     * The same kind of unit and label views for the unlock panel, toggled by
     * setGetUnlockFundingConditions the same way.
     */
    TextView tvUnlockHaixuGe, tvUnlockGe, tvUnlockYuan, tvUnlockHaixuYuan;

    /**
     * Shows the rows of list through a fresh PartenerManagerAdapter that setLvPartenerManagerMoney
     * attaches after each change.
     */
    protected AutoHeightListView lvPartenerManagerMoney;
    /**
     * Rows for the capital-entry list, each holding "time" and "money". It is changed on the main
     * thread only: the "more" page is appended by handler message 10, and setData clears and
     * refills it.
     */
    List<Map<String, String>> list = new ArrayList<>();

    /**
     * Its background is set by setData for levels 1 to 3 only.
     */
    protected ImageView medal;


    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_partener_manager;
    }

    @Override
    protected void findViews(View v) {
        lvPartenerManagerMoney = (AutoHeightListView) v.findViewById(R.id.lv_partener_manager_money);
        tvPartenerManagerMore = (TextView) v.findViewById(R.id.tv_partener_manager_more);
        tvFragmentPartenerManagerPartnerMargin = (TextView)v.findViewById(R.id.tv_fragment_partener_manager_partner_margin);
        tvFragmentPartenerManagerSubordinateUser = (TextView)v.findViewById(R.id.tv_fragment_partener_manager_subordinate_user);
        tvFragmentPartenerManagerOneUser = (TextView) v.findViewById(R.id.tv_fragment_partener_manager_one_user);
        tvFragmentPartenerManagerTwoUser = (TextView) v.findViewById(R.id.tv_fragment_partener_manager_two_user);
        tvFragmentPartenerManagerThreeUser = (TextView) v.findViewById(R.id.tv_fragment_partener_manager_three_user);
        tvFragmentPartenerManagerGrossIncome = (TextView) v.findViewById(R.id.tv_fragment_partener_manager_gross_income);
        tvFragmentPartenerManagerResidualAmount = (TextView) v.findViewById(R.id.tv_fragment_partener_manager_residual_amount);
        tvFragmentPartenerManagerExtractionAmount = (TextView) v.findViewById(R.id.tv_fragment_partener_manager_extraction_amount);
        medal = (ImageView) v.findViewById(R.id.medal);
        llBecomeAFranchiseeAfterThePerformance = (LinearLayout) v.findViewById(R.id.ll_become_a_franchisee_after_the_performance);
        tvOneFragmentPartenerUserTotalNumberOfUsers = (TextView) v.findViewById(R.id.tv__one_fragment_partener_user_total_number_of_users);
        tvOneFragmentPartenerManagerCompleteNumber = (TextView) v.findViewById(R.id.tv_one_fragment_partener_manager_complete_number);
        llEnjoyDividedRewardConditions = (LinearLayout)v.findViewById(R.id.ll_enjoy_divided_reward_conditions);
        tvTwoFragmentPartenerUserTotalNumberOfUsers = (TextView)v.findViewById(R.id.tv__two_fragment_partener_user_total_number_of_users);
        tvTwoFragmentPartenerManagerCompleteNumber = (TextView)v.findViewById(R.id.tv_two_fragment_partener_manager_complete_number);
        tvTwoFragmentPartenerManagerNumberOfNeed = (TextView)v.findViewById(R.id.tv_two_fragment_partener_manager_number_of_need);
        tvTwoFragmentPartenerManagerAmountNeed = (TextView)v.findViewById(R.id.tv_two_fragment_partener_manager_amount_need);
        llGetUnlockFundingConditions = (LinearLayout) v.findViewById(R.id.ll_get_unlock_funding_conditions);
        tvThreeFragmentPartenerUserTotalNumberOfUsers = (TextView) v.findViewById(R.id.tv__three_fragment_partener_user_total_number_of_users);
        tvThreeFragmentPartenerManagerCompleteNumber = (TextView) v.findViewById(R.id.tv_three_fragment_partener_manager_complete_number);
        tvThreeFragmentPartenerManagerNumberOfNeed = (TextView) v.findViewById(R.id.tv_fragment_partener_manager_number_of_need);
        tvThreeFragmentPartenerManagerAmountNeed = (TextView) v.findViewById(R.id.tv_three_fragment_partener_manager_amount_need);
        tvFragmentPartenerManagerScanCodeBindNewsUser = (TextView) v.findViewById(R.id.tv_fragment_partener_manager_scan_code_bind_news_user);
        tvDividedYuan = (TextView)v.findViewById(R.id.tv_divided_yuan);
        tvDividedGe = (TextView)v.findViewById(R.id.tv_divided_ge);
        tvDividedHaixu = (TextView)v.findViewById(R.id.tv_divided_haixu);
        tvDividedHaixuYuan = (TextView)v.findViewById(R.id.tv_divided_haixu_yuan);
        tvUnlockHaixuGe = (TextView)v.findViewById(R.id.tv_unlock_haixu_ge);
        tvUnlockGe = (TextView)v.findViewById(R.id.tv_unlock_ge);
        tvUnlockYuan = (TextView)v.findViewById(R.id.tv_unlock_yuan);
        tvUnlockHaixuYuan = (TextView)v.findViewById(R.id.tv_unlock_haixu_yuan);

    }

    @Override
    protected void setupViews(View v) {

    }

    @Override
    protected void setListener(View v) {
        // Loads the next page of entries, using the current row count as the offset; with an empty
        // list the tap does nothing.
        tvPartenerManagerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.size() > 0) {
                    // The offset is captured on the main thread before the worker starts, so it
                    // matches the rows shown. For example, with 10 rows the request asks for
                    // start=10 and message 10 carries arg1=10.
                    final int start = list.size();
                    new Thread() {
                        public void run() {
                            super.run();
                            Map<String, String> map = new HashMap<>();
                            map.put("start", "" + start);
                            // The network call runs off the main thread; a null reply sends no
                            // message, so the list stays as it was.
                            String data = personalApi.userCapitalAccount(map);
                            if (data != null) {
                                Log.e("当前条目", "" + start);
                                Log.e("当前数据", data);
                                JSONArray jsonArray = null;
                                List<Map<String, String>> page = new ArrayList<>();
                                try {
                                    // The reply must be a JSON array of objects with "time" and
                                    // "amount" strings. A missing field throws, and the whole page
                                    // is dropped.
                                    jsonArray = new JSONArray(data);
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                                        Map<String, String> row = new HashMap<>();
                                        row.put("time", jsonObject.getString("time"));
                                        // The server's "amount" value is stored under "money", the
                                        // key setData uses, so rows from both sources have the
                                        // same shape for the adapter.
                                        row.put("money", jsonObject.getString("amount"));
                                        page.add(row);
                                    }
                                    // Message 10 appends the page on the main thread and rebuilds
                                    // the adapter with the grown list.
                                    handler.sendMessage(handler.obtainMessage(10, start, 0, page));
                                } catch (JSONException e) {
                                    // A JSON error partway through adds none of the page.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                }
            }
        });
        // Asks for a funds extraction with an empty parameter map. Handler message 2 shows the
        // outcome and reloads the summary on success.
        tvFragmentPartenerManagerExtractionAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread() {
                    public void run() {
                        super.run();
                        Map<String, String> map = new HashMap<>();
                        // A null reply posts nothing, so the tap then shows no feedback.
                        String extractResult = personalApi.usersToExtractFunds(map);
                        if (extractResult != null) {
                            Log.e("提取金额按钮", extractResult);
                            Message msg = new Message();
                            msg.obj = extractResult;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });
        tvFragmentPartenerManagerScanCodeBindNewsUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the QR scanner; its result comes back to this fragment with request code
                // 0.
                Intent openCameraIntent = new Intent(mActivity, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 0);
            }
        });
    }

    /**
     * Builds a new adapter over the shared list each time rather than notifying the old one, so
     * any change to list appears only after this is called again.
     */
    private void setLvPartenerManagerMoney() {
        PartenerManagerAdapter adapter = new PartenerManagerAdapter(mActivity);
        adapter.setData(list);
        lvPartenerManagerMoney.setAdapter(adapter);
    }

    @Override
    protected void fetchData(View v) {
        // Starts the summary load; every other view update follows from the handler messages it
        // and the listeners send.
        getData();
    }

    private void getData() {
        // Fetches the summary on a worker thread and posts it as message 0. It is also called
        // after a successful extraction to refresh the figures, and a null reply leaves the views
        // as they are.
        new Thread() {
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<>();
                String data = personalApi.userPromotionSummary(map);
                if (data != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Runs on the handler's thread through message 0. It replaces the contents of list, so a page
     * fetched before this reload is rejected by the size check in message 10 unless the row counts
     * happen to match.
     */
    public void setData(String data) {
        Gson gson = new Gson();
        PartenerManagerBean bean = gson.fromJson(data, PartenerManagerBean.class);
        // Levels 1 to 3 each set a label colour, a label text and a medal; any other level leaves
        // the previous label and medal in place.
        if (bean.getLevel() == 1) {
            tvFragmentPartenerManagerPartnerMargin.setTextColor(Color.rgb(228, 142, 96));
            tvFragmentPartenerManagerPartnerMargin.setText("普通加盟商");
            medal.setBackgroundResource(R.mipmap.ic_bronze_medal);
        } else if (bean.getLevel() == 2) {
            tvFragmentPartenerManagerPartnerMargin.setTextColor(Color.rgb(136, 156, 177));
            tvFragmentPartenerManagerPartnerMargin.setText("高级加盟商");
            medal.setBackgroundResource(R.mipmap.ic_the_silver_medal);
        } else if (bean.getLevel() == 3) {
            tvFragmentPartenerManagerPartnerMargin.setTextColor(Color.rgb(224, 181, 79));
            tvFragmentPartenerManagerPartnerMargin.setText("金牌加盟商");
            medal.setBackgroundResource(R.mipmap.ic_gold_medal);
        }
        int total = bean.getTotalUsers();
        int level1Users = bean.getLevel1Users();
        int level2Users = bean.getLevel2Users();
        int level3Users = bean.getLevel3Users();
        // The subordinate count excludes the three tiered groups. For example, a total of 50 with
        // 10, 5 and 3 users in levels 1 to 3 gives 50 - 18 = 32.
        int userQuantity = total - (level1Users + level2Users + level3Users);
        tvFragmentPartenerManagerSubordinateUser.setText(userQuantity + "");
        tvFragmentPartenerManagerOneUser.setText(bean.getLevel1Users()+"");
        tvFragmentPartenerManagerTwoUser.setText(bean.getLevel2Users()+"");
        tvFragmentPartenerManagerThreeUser.setText(bean.getLevel3Users()+"");
        // Income and balance pass through YUtils.amputatedString with argument 3 before display,
        // as do the charge totals in the panels.
        tvFragmentPartenerManagerGrossIncome.setText(YUtils.amputatedString(bean.getIncomes()+"",3));
        tvFragmentPartenerManagerResidualAmount.setText(YUtils.amputatedString(bean.getBalance()+"",3));
        List<PartenerManagerBean.BalancesList> balances = bean.getBalancesList();
        // a reloaded summary replaces the previously listed entries
        list.clear();
        // With no entries, list stays empty, and neither the adapter nor the more button is
        // touched here.
        if (balances.size() > 0) {
            for (int index = 0; index < balances.size(); index++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("time", balances.get(index).getTime());
                map.put("money", balances.get(index).getAmount() + "");
                list.add(map);
            }
            if (list != null) {
                tvPartenerManagerMore.setVisibility(View.VISIBLE);
            } else {
                tvPartenerManagerMore.setVisibility(View.GONE);
            }
            setLvPartenerManagerMoney();
        }
        if (bean != null) {
            int activeUsers = bean.getActiveUsers();//有效用户
            int unlockActives = bean.getUnlockActives();//解锁资金有效用户数
            int effectActives = bean.getEffectActives();//享受分红有效用户数
            double totalCharges = bean.getTotalCharges();//充值合计
            double unlockCharges = bean.getUnlockCharges();//解锁资金充值合计
            double effectCharges = bean.getEffectCharges();//享受分红充值合计
            // The checks run from the highest tier down. Meeting both unlock thresholds shows the
            // achieved panel; otherwise meeting both dividend thresholds shows the unlock panel;
            // otherwise the dividend panel shows. Example: 8 active users and 600 charged, with
            // unlock needing 10 and 1000 and dividend needing 5 and 500. The first check fails on
            // users and the second passes, so the unlock panel shows.
            if (activeUsers >= unlockActives && totalCharges >= unlockCharges) {//成为加盟商业绩后显示
                llBecomeAFranchiseeAfterThePerformance.setVisibility(View.VISIBLE);
                llGetUnlockFundingConditions.setVisibility(View.GONE);
                llEnjoyDividedRewardConditions.setVisibility(View.GONE);
                setBecomeAFranchiseeAfterThePerformance(bean);
            } else if (activeUsers >= effectActives && totalCharges >= effectCharges) {//获得解锁资金条件不满足
                llGetUnlockFundingConditions.setVisibility(View.VISIBLE);
                llBecomeAFranchiseeAfterThePerformance.setVisibility(View.GONE);
                llEnjoyDividedRewardConditions.setVisibility(View.GONE);
                setGetUnlockFundingConditions(bean);
            } else {//享受分红奖励条件
                llEnjoyDividedRewardConditions.setVisibility(View.VISIBLE);
                llBecomeAFranchiseeAfterThePerformance.setVisibility(View.GONE);
                llGetUnlockFundingConditions.setVisibility(View.GONE);
                setEnjoyDividedRewardConditions(bean);
            }
        }
    }

    /**
     * The achieved panel shows only totals: all users and all charges, with no remaining amounts.
     */
    private void setBecomeAFranchiseeAfterThePerformance(PartenerManagerBean bean) {
        tvOneFragmentPartenerUserTotalNumberOfUsers.setText("" + bean.getTotalUsers());
        tvOneFragmentPartenerManagerCompleteNumber.setText(YUtils.amputatedString("" + bean.getTotalCharges(), 3));
    }

    private void setGetUnlockFundingConditions(PartenerManagerBean bean) {
        int activeUsers = bean.getActiveUsers();//有效用户
        int unlockActives = bean.getUnlockActives();//解锁资金有效用户数
        double unlockCharges = bean.getUnlockCharges();//解锁资金充值合计
        double totalCharges = bean.getTotalCharges();//充值合计
        // The shortfall is built as a string first and parsed back below, so the string
        // amputatedString returns must parse as a double. Example: an unlock target of 1000 with
        // 600 charged passes "400.0" in.
        String amountNeeded = YUtils.amputatedString((unlockCharges - totalCharges) + "",3);
        tvThreeFragmentPartenerUserTotalNumberOfUsers.setText(bean.getTotalUsers()+"");
        tvThreeFragmentPartenerManagerCompleteNumber.setText(YUtils.amputatedString("" + bean.getTotalCharges(), 3));
        // This panel can show while the user target is still open; for example, 8 of 10 users
        // shows 2 remaining. A met target hides the unit labels and shows the achieved text
        // instead.
        if ((unlockActives - activeUsers) > 0) {
            tvThreeFragmentPartenerManagerNumberOfNeed.setText((unlockActives - activeUsers)+"");
            tvUnlockHaixuGe.setVisibility(View.VISIBLE);
            tvUnlockGe.setVisibility(View.VISIBLE);
        } else {
            tvThreeFragmentPartenerManagerNumberOfNeed.setText("已经达成");
            tvUnlockHaixuGe.setVisibility(View.INVISIBLE);
            tvUnlockGe.setVisibility(View.INVISIBLE);
        }
        // A zero or negative shortfall, where charges already exceed the target, counts as
        // reached.
        if (Double.parseDouble(amountNeeded) > 0) {
            tvThreeFragmentPartenerManagerAmountNeed.setText(amountNeeded);
            tvUnlockYuan.setVisibility(View.VISIBLE);
            tvUnlockHaixuYuan.setVisibility(View.VISIBLE);
        }else {
            tvThreeFragmentPartenerManagerAmountNeed.setText("已经达成");
            tvUnlockYuan.setVisibility(View.INVISIBLE);
            tvUnlockHaixuYuan.setVisibility(View.INVISIBLE);
        }
    }

    private void setEnjoyDividedRewardConditions(PartenerManagerBean bean) {
        // This panel shows the active-user count, while the unlock panel shows total users.
        tvTwoFragmentPartenerUserTotalNumberOfUsers.setText("" + bean.getActiveUsers());
        tvTwoFragmentPartenerManagerCompleteNumber.setText(YUtils.amputatedString("" + bean.getTotalCharges(), 3));
        int activeUsers = bean.getActiveUsers();//有效用户
        int effectActives = bean.getEffectActives();//享受分红有效用户数
        double effectCharges = bean.getEffectCharges();//享受分红充值合计
        double totalCharges = bean.getTotalCharges();//充值合计
        // Unlike the other panels, this passes 2 to amputatedString; the result is likewise parsed
        // back as a double below.
        String amountNeeded = YUtils.amputatedString((effectCharges - totalCharges) + "",2);
        // The remaining count is effectActives minus activeUsers: 5 needed with 3 active shows 2,
        // and zero or less shows the achieved text.
        if ((effectActives - activeUsers) > 0){
            tvDividedGe.setVisibility(View.VISIBLE);
            tvDividedHaixu.setVisibility(View.VISIBLE);
            tvTwoFragmentPartenerManagerNumberOfNeed.setText((effectActives - activeUsers)+"");
        }else {
            tvDividedGe.setVisibility(View.INVISIBLE);
            tvDividedHaixu.setVisibility(View.INVISIBLE);
            tvTwoFragmentPartenerManagerNumberOfNeed.setText("已经达成");
        }
        if (Double.parseDouble(amountNeeded) > 0){
            tvDividedYuan.setVisibility(View.VISIBLE);
            tvDividedHaixuYuan.setVisibility(View.VISIBLE);
            tvTwoFragmentPartenerManagerAmountNeed.setText(amountNeeded);
        }else {
            tvDividedHaixuYuan.setVisibility(View.INVISIBLE);
            tvDividedYuan.setVisibility(View.INVISIBLE);
            tvTwoFragmentPartenerManagerAmountNeed.setText("已经达成");
        }
    }

    /**
     * Created with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the fragment. Every worker thread above posts here, so views and list change on
     * that one thread only.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Carries the raw summary string; setData parses it.
                    String data = (String) msg.obj;
                    Log.e("合伙人管理数据", data);
                    setData(data);
                    break;
                case 2:
                    String extractResult = (String) msg.obj;
                    try {
                        // An extraction reply is JSON with an integer code. A code of 0 shows a
                        // toast and starts a fresh summary load; any other code shows the server's
                        // "message" text. A reply that isn't such JSON is only printed.
                        JSONObject jsonObject = new JSONObject(extractResult);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            Toast.makeText(mActivity, "提取成功", Toast.LENGTH_SHORT).show();
                            getData();
                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    // A page asked for at another size (a second tap, or a reload since) is not
                    // added, so no row is listed twice.
                    if (msg.arg1 == list.size()) {
                        list.addAll((List<Map<String, String>>) msg.obj);
                    }
                    // The adapter is rebuilt even when the page was dropped, so the list view
                    // matches list either way.
                    setLvPartenerManagerMoney();
            }
        }
    };
}
