/*
 * Shows one contract's details by hosting three child fragments (overview, order, real-time
 * trades) and handing each the same ContractDetailsBean, and puts the account, position and
 * entrust buttons behind a payment-verification step. Network calls run on plain background
 * threads and report back through the single handler, whose message code picks the work: 1 first
 * load, 2 pull-to-refresh, 3 password-check reply, 100 a password to check, 20 verification
 * expiry. The verification state is kept in SharedPreferences under threadState, threadTime and
 * payState; fetchPaymentState and the password reply write it, and onClick reads it. getData only
 * loads once setupViews has read id from the arguments.
 */
package com.privitia.expresstrade.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.ContractsIntroductionActivity;
import com.privitia.expresstrade.activitys.EditProfileActivity;
import com.privitia.expresstrade.activitys.MainActivity;
import com.privitia.expresstrade.activitys.ModifyPayPasswordPhoneActivity;
import com.privitia.expresstrade.activitys.MyAccountActivity;
import com.privitia.expresstrade.activitys.MyProfileActivity;
import com.privitia.expresstrade.activitys.PrincipalOrderActivity;
import com.privitia.expresstrade.activitys.SerachActivity;
import com.privitia.expresstrade.model.ContractDetailsBean;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.pupopwindow.PaymentPopupWindow;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractDetailsFragment extends BaseFragment implements View.OnClickListener{
    protected FrameLayout flOverViewContainer;
    protected FrameLayout flOrderContainer;
    protected FrameLayout flRealTimeTradeListContainer;
    protected XRefreshView refreshContractDetailsFragmentContent;
    protected TextView tvContractDetailsMyAccount;
    protected TextView tvContractDetailsTakePosition;
    protected TextView tvContractDetailsMyEntrust;
    protected TextView tvContractDetailsMoreIntroduction;

    protected ContractOverviewFragment contractOverviewFragment;
    protected OrderFragment orderFragment;
    protected RealTimeTradeFragment realTimeTradeFragment;
    /**
     * Replaced by a new popup each time verifyPayment runs.
     */
    private PaymentPopupWindow menuWindow;
    /**
     * Stays empty when the fragment has no arguments, and then getData and pull-to-refresh skip
     * the network call entirely.
     */
    protected String id="";
    /**
     * Set from the loaded contract in messages 1 and 2 and passed on to the order page.
     */
    protected String name="";
    /**
     * Remembers which button was tapped, so that after a correct password (message 3) the
     * no-argument toWhereActivity still knows where to go.
     */
    private String toType;


    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_contract_details;
    }

    @Override
    protected void findViews(View v) {
        flOverViewContainer = (FrameLayout) v.findViewById(R.id.fl_overview_container);
        flOrderContainer = (FrameLayout) v.findViewById(R.id.fl_order_container);
        flRealTimeTradeListContainer = (FrameLayout) v.findViewById(R.id.fl_real_time_trade_list_container);
        refreshContractDetailsFragmentContent = (XRefreshView) v.findViewById(R.id.refresh_contract_details_fragment_content);
        tvContractDetailsMyAccount = (TextView) v.findViewById(R.id.tv_contract_details_my_account);
        tvContractDetailsTakePosition = (TextView) v.findViewById(R.id.tv_contract_details_take_position);
        tvContractDetailsMyEntrust = (TextView) v.findViewById(R.id.tv_contract_details_my_entrust);
        tvContractDetailsMoreIntroduction = (TextView) v.findViewById(R.id.tv_contract_details_more_introduction);
    }
    @Override
    protected void setupViews(View v) {
        // Only pull-down refresh is used; every load-more and horizontal-move option is switched
        // off.
        refreshContractDetailsFragmentContent.setPinnedTime(500);
        refreshContractDetailsFragmentContent.setPullLoadEnable(false);
        refreshContractDetailsFragmentContent.setMoveForHorizontal(false);
        refreshContractDetailsFragmentContent.setAutoLoadMore(false);
        refreshContractDetailsFragmentContent.enableReleaseToLoadMore(false);
        refreshContractDetailsFragmentContent.setMoveFootWhenDisablePullLoadMore(false);
        refreshContractDetailsFragmentContent.enableRecyclerViewPullUp(false);

        contractOverviewFragment=new ContractOverviewFragment();
        orderFragment=new OrderFragment();
        realTimeTradeFragment=new RealTimeTradeFragment();
        // The three children go into the activity's fragment manager, and each needs its views in
        // place before fillData can run on it.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_overview_container,contractOverviewFragment)
                .add(R.id.fl_order_container,orderFragment)
                .add(R.id.fl_real_time_trade_list_container,realTimeTradeFragment)
                .commit();
        // Read after the children are added; id must be set before getData or a refresh can fetch
        // anything.
        Bundle bundle=getArguments();
        if (bundle!=null){
            id = bundle.getString("id");
        }
    }

    @Override
    protected void setListener(View v) {
        tvContractDetailsMyAccount.setOnClickListener(this);
        tvContractDetailsMoreIntroduction.setOnClickListener(this);
        tvContractDetailsMyEntrust.setOnClickListener(this);
        tvContractDetailsTakePosition.setOnClickListener(this);
        // A refresh waits 3000 ms, then fetches on a new thread and posts the result as message 2,
        // which shows the success or failure toast.
        refreshContractDetailsFragmentContent.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                if (!id.isEmpty()){
                                    String contractDetailsData=tradeApi.getMarketDetails(id);
                                    if (contractDetailsData!=null){
                                        Gson gson=new Gson();
                                        ContractDetailsBean  contractDetailsBean=gson.fromJson(contractDetailsData,ContractDetailsBean.class);
                                        Message message=new Message();
                                        message.what=2;
                                        message.obj=contractDetailsBean;
                                        handler.sendMessage(message);
                                    }
                                }
                            }
                        }.start();
                        // Runs right after the thread starts, so the refresh indicator closes
                        // before the data has arrived.
                        refreshContractDetailsFragmentContent.stopRefresh();
                    }
                }, 3000);
            }
        });
    }
    @Override
    protected void fetchData(View v) {
        fetchPaymentState();
    }
    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, and every
     * case here touches views, toasts or the popup.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Message 1 comes from getData; a null bean is ignored.
                    ContractDetailsBean contractDetailsBean= (ContractDetailsBean) msg.obj;
                    if (contractDetailsBean!=null){
                        name=contractDetailsBean.getName();
                        contractOverviewFragment.fillData(contractDetailsBean);
                        orderFragment.fillData(contractDetailsBean);
                        realTimeTradeFragment.fillData(contractDetailsBean);
                    }
                    break;
                case 2:
                    ContractDetailsBean contractDetailsRefresh= (ContractDetailsBean) msg.obj;
                    // A non-null name counts as a good refresh; any other reply only shows the
                    // failure toast.
                    if (contractDetailsRefresh.getName()!=null){
                        name=contractDetailsRefresh.getName();
                        Toast.makeText(mActivity,"刷新成功",Toast.LENGTH_SHORT).show();
                        contractOverviewFragment.fillData(contractDetailsRefresh);
                        orderFragment.fillData(contractDetailsRefresh);
                        realTimeTradeFragment.fillData(contractDetailsRefresh);
                    }else{
                        Toast.makeText(mActivity,"刷新失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // The reply is JSON whose code field is 0 when the password is accepted.
                    String verifyMessage= (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(verifyMessage);
                        int code=jsonObject.getInt("code");
                        if (code==0) {
                            Toast.makeText(mActivity, "密码输入正确", Toast.LENGTH_SHORT).show();
                            // Accepting the password marks the state as verified: payState false,
                            // threadState "0", and threadTime set to the value returned by the
                            // server.
                            SharedPreferencesUtils.setBoolean(mActivity,"payState",false);
                            String value =jsonObject.getString("value");
                            SharedPreferencesUtils.setString(mActivity,"threadTime",value);
                            SharedPreferencesUtils.setString(mActivity,"threadState","0");
                            toWhereActivity();
                        }else {
                            String message= jsonObject.getString("message");
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            // On a wrong password the server's message is shown and the password
                            // popup opens again for another try.
                            verifyPayment();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 100:
                    // Gets a plain password string from msg.obj; the PaymentPopupWindow is given
                    // this handler when it is built.
                    String currentPassword= (String) msg.obj;
                    verifyPayPassword(currentPassword);
                    break;
                case 20:

                    // Posted by timer after the server's delay, so payState goes back to true when
                    // that time is up.
                    SharedPreferencesUtils.setBoolean(mActivity,"payState",true);
                    break;
            }
        }
    };
    /**
     * Same fetch as pull-to-refresh but with no delay, and posted as message 1, which gives no
     * toast.
     */
    public void getData(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                if (!id.isEmpty()){
                    String contractDetailsData=tradeApi.getMarketDetails(id);
                    if (contractDetailsData!=null){
                        Gson gson=new Gson();
                        ContractDetailsBean  contractDetailsBean=gson.fromJson(contractDetailsData,ContractDetailsBean.class);
                        Message message=new Message();
                        message.what=1;
                        message.obj=contractDetailsBean;
                        handler.sendMessage(message);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // The state fetch runs in the background, so the values read next are whatever was last
        // stored and not this fetch's result.
        fetchPaymentState();
        // The defaults true and "1" mean that with nothing stored yet, a tap asks for the payment
        // password.
        Boolean payState=SharedPreferencesUtils.getBoolean(mActivity,"payState",true);
        String threadState=SharedPreferencesUtils.getString(mActivity,"threadState","1");
        switch (v.getId()){
            case R.id.tv_contract_details_my_account:
                toType="myAccount";
                showMyAccount(payState,threadState);
                break;
            case R.id.tv_contract_details_take_position:
                toType="position";
                showPrincipalOrder(payState,threadState);
                break;
            case R.id.tv_contract_details_my_entrust:
                toType="serach";
                showSerach(payState,threadState);
                break;
            // The introduction page opens without any verification step.
            case R.id.tv_contract_details_more_introduction:
                Bundle bundle=new Bundle();
                bundle.putString("id",id);
                toActivity(ContractsIntroductionActivity.class,bundle);
                break;
        }
    }

    private void showMyAccount(Boolean payState, String threadState) {
        toWhereActivity(threadState);
    }
    private void showPrincipalOrder(Boolean payState, String threadState) {
        toWhereActivity(threadState);
    }
    private void showSerach(Boolean payState, String threadState) {
        toWhereActivity(threadState);
    }

    /**
     * Goes to the page chosen by toType. It is reached straight away when threadState is "0", or
     * from message 3 after a correct password.
     */
    private void toWhereActivity(){
        if (TextIsNullUtils.textISNull(toType)){
            if (toType.equals("myAccount")){
                Bundle bundle=new Bundle();
                bundle.putString("id",id);
                toActivity(MyAccountActivity.class);
            }else if (toType.equals("position")){
                // Unlike the other two targets, the order page gets both the contract id and its
                // name.
                Bundle bundle=new Bundle();
                // name is filled only after message 1 or 2 has been handled, so before that, or
                // when the loaded contract had no name, the order page gets only the id.
                if (name != null && !name.isEmpty()) {
                    bundle.putString("name",name);
                }
                bundle.putString("id",id);
                toActivity(PrincipalOrderActivity.class,bundle);
            }else if (toType.equals("serach")){
                toActivity(SerachActivity.class);
            }
        }
    }

    /**
     * Maps the stored state to an action: "0" opens the page, "1" asks for the password, and "2"
     * to "4" show a prompt. Any other value does nothing.
     */
    public void toWhereActivity(String threadState) {
        if (threadState.equals("0")){
            toWhereActivity();
        }else if (threadState.equals("1")){
            verifyPayment();
        }else if (threadState.equals("2")){
            dialog(threadState);
        }else if (threadState.equals("3")){
            dialog(threadState);
        }else if (threadState.equals("4")){
            dialog(threadState);
        }
    }
    /**
     * One dialog for states 2, 3 and 4, each with its own message and its own page on confirm:
     * profile edit, profile submission, or the pay-password setup page.
     */
    protected void dialog(final String threadState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (threadState.equals("2")) {
            builder.setMessage("请完善个人资料");
        }else if (threadState.equals("3")){
            builder.setMessage("请提交身份审核");
        }else if (threadState.equals("4")){
            builder.setMessage("请设置支付密码");
        }
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (threadState.equals("2")) {
                    toEditProfileActivity();
                }else if (threadState.equals("3")){
                    toMyProfileActivity();
                }else if (threadState.equals("4")){
                    toActivity(ModifyPayPasswordPhoneActivity.class);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * identity is read under the key "idenyity", with 0 as the default. 0 marks meType "ok" and
     * returns to MainActivity; 1 or 2 open EditProfileActivity with identity and isPromoter as a
     * string; any other value does nothing.
     */
    public void toEditProfileActivity(){
        long identity = SharedPreferencesUtils.getLong(mActivity, "idenyity", 0);
        long isPromoter = SharedPreferencesUtils.getLong(mActivity,"isPromoter",0);
        Bundle bundle=new Bundle();
        Log.e("idenyity",identity+"");
        if (identity==0){
            SharedPreferencesUtils.setString(mActivity, "meType", "ok");
            toActivity(MainActivity.class);
        }else if (identity==1){
            bundle.putInt("identity", 1);
            bundle.putString("isPromoter", isPromoter +"");
            toActivity(EditProfileActivity.class, bundle);
        }else if (identity==2){
            bundle.putInt("identity", 2);
            bundle.putString("isPromoter", isPromoter +"");
            toActivity(EditProfileActivity.class, bundle);

        }
    }
    /**
     * Same branches as toEditProfileActivity, but opens MyProfileActivity.
     */
    public void toMyProfileActivity(){
        long identity = SharedPreferencesUtils.getLong(mActivity, "idenyity", 0);
        long isPromoter = SharedPreferencesUtils.getLong(mActivity,"isPromoter",0);
        Bundle bundle=new Bundle();
        if (identity==0){
            SharedPreferencesUtils.setString(mActivity, "meType", "ok");
            toActivity(MainActivity.class);
        }else if (identity==1){
            bundle.putInt("identity", 1);
            bundle.putString("isPromoter", isPromoter +"");
            toActivity(MyProfileActivity.class, bundle);
        }else if (identity==2){
            bundle.putInt("identity", 2);
            bundle.putString("isPromoter", isPromoter +"");
            toActivity(MyProfileActivity.class, bundle);

        }
    }


    /**
     * The popup is anchored at the bottom centre of the view with id fragment_contract_details,
     * looked up in the activity.
     */
    private void verifyPayment(){
        menuWindow = new PaymentPopupWindow(mActivity, handler,"请输入支付密码","");
        menuWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_contract_details), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);
    }
    /**
     * The password is sent only after YUtils.clientEncryptPassword has run on it, under the key
     * "password". A null reply posts nothing, so no toast appears.
     */
    private void verifyPayPassword(final String password){
        new Thread(){
            @Override
            public void run() {
                super.run();
                Map<String,String >map=new HashMap<>();
                map.put("password", YUtils.clientEncryptPassword(password));
                String verifyMessage=tradeApi.verifyPayPassword(map);
                if (verifyMessage!=null){
                    Message msg=new Message();
                    msg.obj=verifyMessage;
                    Log.e("passwordd",verifyMessage);
                    msg.what=3;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
    /**
     * The server's key becomes threadState and its value becomes threadTime. For example, key "0"
     * with value "60000" stores both and schedules message 20 one minute later. A reply without
     * those fields stops at the JSONException.
     */
    private void fetchPaymentState(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                Map<String,String>map=new HashMap<>();
                String paymentVerifiedInfo =tradeApi.paymentVerifiedInfo(map);
                if (paymentVerifiedInfo !=null){
                    try {
                        Log.e("payment",paymentVerifiedInfo);
                        JSONObject jsonObject=new JSONObject(paymentVerifiedInfo);
                        String key=jsonObject.getString("key");
                        String value=jsonObject.getString("value");
                        SharedPreferencesUtils.setString(mActivity,"threadState",key);
                        SharedPreferencesUtils.setString(mActivity,"threadTime",value);
                        if (key.equals("0")){
                            timer(value);
                        }
                        Log.e("value",value+"ssss");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    private void timer(String times){
        Log.e("进来了","sss");
        // times must parse as a long: the milliseconds the server says the verification still
        // holds, after which payState is set back to true.
        handler.sendEmptyMessageDelayed(20, Long.parseLong(times));
    }
}
