/*
 * Shows the wallet home screen. A worker thread asks paymentApi.walletHome for a JSON reply and
 * posts it to handler on the main thread, and showData then writes the balance and, for states 1
 * to 3, opens a prompt dialog. The dialog's confirm button picks a follow-up screen by comparing
 * its own message text, reads the stored identity and promoter values, and finishes this screen.
 * Each wallet row click either opens a related screen or only logs. The view fields are assigned
 * in findViews, so setupViews, setListener and the handler all depend on it having run first.
 */
package com.privitia.expresstrade.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.YUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends MobClickAgentActivity implements View.OnClickListener {

    protected LinearLayout llActivityWalletMoneyConvert;
    protected LinearLayout llActivityWalletBalance;
    protected LinearLayout llActivityWalletBindingCard;
    protected LinearLayout llActivityWalletRecharge;
    protected LinearLayout llActivityWalletWithdraw;
    protected LinearLayout llActivityWalletBalanceBilling;
    protected LinearLayout llActivityWalletCapacityTradingBill;
    protected LinearLayout llActivityWalletMessageTradingBill;
    protected LinearLayout llActivityWalletMyAccount;
    protected TextView tvActivityWalletMyMoney;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;

    /**
     * Runs on the looper of the thread that built the activity, so fetchData's worker thread hands
     * its reply here and view updates happen on that thread. Only what == 0 is handled, and obj
     * must be the JSON text of the wallet home reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String walletHome = (String) msg.obj;
                    try {
                        // getString throws if "balance" or "state" is missing, so such a reply is
                        // only printed: the balance text stays as laid out and no dialog opens.
                        JSONObject jsonObject = new JSONObject(walletHome);
                        String balance = jsonObject.getString("balance");
                        String state = jsonObject.getString("state");
                   /* 0：正常
                            1：缺少基本信息
                    2：缺少身份审核
                    3：缺少支付密码*/
                        showData(balance, state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The shown text is the label 余额, then a line break, then ￥ and the result of
     * YUtils.amputatedString(balance, 2). A state of "0", or any value other than "1", "2" or "3",
     * updates the balance but opens no dialog.
     */
    private void showData(String balance, String state) {
        tvActivityWalletMyMoney.setText("余额\n￥" + YUtils.amputatedString(balance, 2));
        if (state.equals("1")) {

            // These three message texts are also what the confirm handler in showDialog compares
            // against, so a text changed here must be changed there too, or the button will only
            // dismiss.
            showDialog("请完善个人资料");

        } else if (state.equals("2")) {
            showDialog("请提交身份审核");
        } else if (state.equals("3")) {
            showDialog("请设置支付密码");
        }
    }

    /**
     * 弹框提示
     */
    private void showDialog(final String message) {
        // No cancelable setting is made, so the builder's default applies: back can close the
        // dialog without running the confirm handler and without finishing this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The identity is read under the key "idenyity" as stored. When it is unset, the
                // default 0 sends the user to MainActivity.
                if (message.equals("请完善个人资料")) {
                    long identity = SharedPreferencesUtils.getLong(WalletActivity.this, "idenyity", 0);//身份0未填写，1个人,2企业,3空运商,4代理人'
                    long isPromoter = SharedPreferencesUtils.getLong(WalletActivity.this, "isPromoter", 0);
                    Bundle bundle = new Bundle();
                    // Identity 0 also stores meType = "ok" before opening MainActivity. Identities
                    // 1 and 2 pass their number and the promoter flag as text; for example,
                    // isPromoter 1 becomes "1". Any other identity, such as 3, opens nothing.
                    if (identity == 0) {
                        SharedPreferencesUtils.setString(WalletActivity.this,"meType","ok");
                        toActivity(MainActivity.class);
                    } else if (identity == 1) {
                        bundle.putInt("identity", 1);
                        bundle.putString("isPromoter", isPromoter + "");
                        toActivity(EditProfileActivity.class, bundle);
                    } else if (identity == 2) {
                        bundle.putInt("identity", 2);
                        bundle.putString("isPromoter", isPromoter + "");
                        toActivity(EditProfileActivity.class, bundle);
                    }
                    // finish runs for every identity, so the wallet screen closes even when no new
                    // screen was opened.
                    finish();
                } else if (message.equals("请提交身份审核")) {
                    long identity = SharedPreferencesUtils.getLong(WalletActivity.this, "idenyity", 0);//身份0未填写，1个人,2企业,3空运商,4代理人'
                    long isPromoter = SharedPreferencesUtils.getLong(WalletActivity.this, "isPromoter", 0);
                    Bundle bundle = new Bundle();
                    // Same identity split as above, but the target is MyProfileActivity, and
                    // identity 0 opens MainActivity without setting meType.
                    if (identity == 0) {
                        toActivity(MainActivity.class);
                    } else if (identity == 1) {
                        bundle.putInt("identity", 1);
                        bundle.putString("isPromoter", isPromoter + "");
                        toActivity(MyProfileActivity.class, bundle);
                    } else if (identity == 2) {
                        bundle.putInt("identity", 2);
                        bundle.putString("isPromoter", isPromoter + "");
                        toActivity(MyProfileActivity.class, bundle);
                    }
                    finish();
                } else if (message.equals("请设置支付密码")) {
                    // Opens the phone-based pay password screen with no extras, then closes the
                    // wallet.
                    toActivity(ModifyPayPasswordPhoneActivity.class);
                    finish();
                }

                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_wallet);
    }

    @Override
    protected void findViews() {
        llActivityWalletMoneyConvert = (LinearLayout) findViewById(R.id.ll_activity_wallet_money_convert);
        llActivityWalletBalance = (LinearLayout) findViewById(R.id.ll_activity_wallet_balance);
        llActivityWalletBindingCard = (LinearLayout) findViewById(R.id.ll_activity_wallet_binding_card);
        llActivityWalletRecharge = (LinearLayout) findViewById(R.id.ll_activity_wallet_recharge);
        llActivityWalletWithdraw = (LinearLayout) findViewById(R.id.ll_activity_wallet_withdraw);
        llActivityWalletBalanceBilling = (LinearLayout) findViewById(R.id.ll_activity_wallet_balance_billing);
        llActivityWalletCapacityTradingBill = (LinearLayout) findViewById(R.id.ll_activity_wallet_capacity_trading_bill);
        llActivityWalletMessageTradingBill = (LinearLayout) findViewById(R.id.ll_activity_wallet_message_trading_bill);
        llActivityWalletMyAccount = (LinearLayout) findViewById(R.id.ll_activity_wallet_my_account);
        tvActivityWalletMyMoney = (TextView) findViewById(R.id.tv_activity_wallet_my_money);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("钱包");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        llActivityWalletMoneyConvert.setOnClickListener(this);
        llActivityWalletBalance.setOnClickListener(this);
        llActivityWalletBindingCard.setOnClickListener(this);
        llActivityWalletRecharge.setOnClickListener(this);     //充值
        llActivityWalletWithdraw.setOnClickListener(this);        //提现
        llActivityWalletBalanceBilling.setOnClickListener(this);
        llActivityWalletCapacityTradingBill.setOnClickListener(this);//支付设置
        llActivityWalletMessageTradingBill.setOnClickListener(this);
        llActivityWalletMyAccount.setOnClickListener(this);//我的账户

    }

    @Override
    protected void fetchData() {
        // The request runs off the main thread with an empty parameter map. A null reply sends no
        // message, so the balance text keeps its layout value and no dialog appears.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<>();
                String walletHome = paymentApi.walletHome(map);
                if (walletHome != null) {
                    Log.e("我的钱包", walletHome);
                    Message msg = new Message();
                    msg.obj = walletHome;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * The View parameter gives it the signature Android needs for a layout onClick attribute. It
     * only runs the normal back handling.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by view id. The balance row and the message trading bill row only log,
        // and the capacity trading bill row opens WalletSettingActivity.
        switch (v.getId()) {
            case R.id.ll_activity_wallet_money_convert:
                toActivity(ConversionMoneyActivity.class);
                Log.e("ssss", "资金兑换");
                break;
            case R.id.ll_activity_wallet_balance:
                Log.e("ssss", "余额");
                break;
            case R.id.ll_activity_wallet_binding_card:
                toActivity(BindBackCardActivity.class);
                Log.e("ssss", "绑定银行卡");
                break;
            case R.id.ll_activity_wallet_recharge:
                Log.e("ssss", "充值");
                toActivity(RechargeActivity.class);
                break;
            case R.id.ll_activity_wallet_withdraw:
                Log.e("ssss", "提现");
                toActivity(WithdrawActivity.class);
                break;
            case R.id.ll_activity_wallet_balance_billing:
                Log.e("ssss", "余额账单");
                toActivity(WalletBalanceBillingActivity.class);
                break;
            case R.id.ll_activity_wallet_capacity_trading_bill:
                Log.e("ssss", "设置");
                toActivity(WalletSettingActivity.class);
                break;
            case R.id.ll_activity_wallet_message_trading_bill:
                Log.e("ssss", "信息交易账单");
                break;
            case R.id.ll_activity_wallet_my_account:
                Log.e("ssss", "我的账户");
                toActivity(MyAccountActivity.class);
                break;
        }

    }
}
