/*
 * Lets the user move balance to a bank card. On start it reads the balance and default card in the
 * background and shows them. Tapping the card opens card selection, whose result replaces the
 * shown card. Confirm checks the card and amount and opens a PaymentPopupWindow, and the password
 * it returns through handler triggers the withdrawal request. Worker threads never touch views:
 * each posts its string to handler (what 1 for the withdrawal result, 2 for card and balance data,
 * 100 for the password), and handler updates the screen. withdrawAmount and bankCardId are the
 * state shared by the confirm step, the retry dialog and the request.
 */
package com.privitia.expresstrade.activitys;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.utils.GetBankIconUtils;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.pupopwindow.PaymentPopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends MobClickAgentActivity {
    protected ImageButton imgbtnToolbarLeft;
    protected TextView tvToolbarTitle;
    protected TextView tvRight;
    protected TextView activityWithdrawBankNumber;
    protected TextView activityWithdrawBankName;
    protected ImageView activityWithdrawBankIcon;
    protected EditText etActivityWithdrawInputBankCardNumber;
    protected TextView tvActivityWithdrawAllWithdraw;
    protected TextView tvActivityWithdrawCurrentBalance;
    protected Button btnWithdrawConfirmTurnOut;
    protected TextView tvActivityWithdrawRecord;
    protected PaymentPopupWindow menuWindow;
    protected String withdrawAmount;
    protected String withdrawBankNumber;//bank卡号
    /**
     * The card sent as cardId. It comes from the launching intent and is overwritten by every
     * picked card in onActivityResult and by every complete read in showData, so the last of these
     * wins.
     */
    protected String bankCardId;
    /**
     * Card name and number from the launching intent; setupViews shows them only when both are
     * present.
     */
    private String bankName;
    private String bankCardNumber;
    private String code;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_withdraw);
        // A launch without extras leaves all four fields null. The card row then keeps the
        // layout's text until showData or onActivityResult fills it, and bankCardId stays null
        // until then.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bankName = bundle.getString("bankName");
            bankCardNumber = bundle.getString("number");
            code = bundle.getString("code");
            bankCardId = bundle.getString("id");
        }
    }

    @Override
    protected void findViews() {
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        activityWithdrawBankNumber = (TextView) findViewById(R.id.activity_withdraw_bank_number);
        activityWithdrawBankName = (TextView) findViewById(R.id.activity_withdraw_bank_name);
        activityWithdrawBankIcon = (ImageView) findViewById(R.id.activity_withdraw_bank_icon);
        etActivityWithdrawInputBankCardNumber = (EditText) findViewById(R.id.et_activity_withdraw_input_bank_card_number);
        tvActivityWithdrawAllWithdraw = (TextView) findViewById(R.id.tv_activity_withdraw_all_withdraw);
        tvActivityWithdrawCurrentBalance = (TextView) findViewById(R.id.tv_activity_withdraw_current_balance);
        btnWithdrawConfirmTurnOut = (Button) findViewById(R.id.btn_withdraw_confirm_turn_out);
        tvActivityWithdrawRecord = (TextView) findViewById(R.id.tv_activity_withdraw_record);

    }

    @Override
    protected void setupViews(Bundle bundle) {
        tvToolbarTitle.setText("运价宝提现");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        // Both values must be present. A name without a number, or the reverse, shows neither.
        if (bankCardNumber != null && bankName != null) {
            activityWithdrawBankNumber.setText(bankCardNumber);
            activityWithdrawBankName.setText(bankName);
        }
    }


    @Override
    protected void setListener() {
        // Opens BindBackCardActivity for a result with request code 1. The picked card comes back
        // in onActivityResult, which does not look at the request code.
        activityWithdrawBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WithdrawActivity.this, BindBackCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("result", "result");
                intent.putExtras(bundle);
                WithdrawActivity.this.startActivityForResult(intent, 1);
            }
        });
        // Same as the card-name listener, so either half of the card row starts the same
        // selection.
        activityWithdrawBankNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WithdrawActivity.this, BindBackCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("result", "result");
                intent.putExtras(bundle);
                WithdrawActivity.this.startActivityForResult(intent, 1);
            }
        });

        // Copies the displayed balance text into the amount field as it stands. That is the value
        // showData passed through amputatedString, or the layout's own text if the read hasn't
        // arrived.
        tvActivityWithdrawAllWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentBalance = tvActivityWithdrawCurrentBalance.getText().toString();
                etActivityWithdrawInputBankCardNumber.setText(currentBalance);
            }
        });
        tvActivityWithdrawRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(WithdrawRecordActivity.class);
            }
        });

        btnWithdrawConfirmTurnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount as typed, rounded to two places below; withdraw() later sends it as
                // "amount".
                withdrawAmount = etActivityWithdrawInputBankCardNumber.getText().toString();
                // This local hides the field of the same name. Only the presence of the card text
                // is checked here, not bankCardId.
                String withdrawBankNumber = activityWithdrawBankNumber.getText().toString();

                // Each failed check shows its own toast. Missing card text gives the card prompt
                // and missing amount text gives the amount prompt. Text that isn't a number, e.g.
                // "abc", also gives the amount prompt through the catch.
                if (TextIsNullUtils.textISNull(withdrawBankNumber)) {
                    if (TextIsNullUtils.textISNull(withdrawAmount)) {
                        double withdrawMoney;
                        try {
                            withdrawMoney = Double.parseDouble(withdrawAmount);
                        } catch (NumberFormatException e) {
                            Toast.makeText(WithdrawActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only amounts above 0.01 open the popup. For example, "5" parses to 5.0
                        // and proceeds, while "0.01" or "0" leaves the screen unchanged with no
                        // message.
                        if (withdrawMoney > 0.01) {
                            // The popup gets this handler and answers with what 100 carrying the
                            // entered password. The amount shown is the one sent.
                            withdrawAmount = YUtils.amputatedString(withdrawMoney + "", 2);
                            menuWindow = new PaymentPopupWindow(WithdrawActivity.this, handler
                                    , "提现", withdrawAmount);
                            menuWindow.showAtLocation((View) WithdrawActivity.this.findViewById(R.id.activity_withdraw)
                                    , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    } else {
                        Toast.makeText(WithdrawActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(WithdrawActivity.this, "请选择提现银行卡", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Created with the activity on the main thread, so every case runs there and may change views.
     * The worker threads in withdraw and getData only send messages to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null response shows nothing. A body that isn't JSON, or lacks code or
                    // message, is only printed by the catch.
                    String withdrawMessage = (String) msg.obj;
                    if (withdrawMessage != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(withdrawMessage);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            // Code 0 passes an empty message. Any other code passes the server's
                            // message, or "提现失败" when it is empty, which decides which set of
                            // buttons the dialog gets.
                            if (code == 0) {
                                showWithdrawMessageDialog("");
                            } else {
                                showWithdrawMessageDialog(TextIsNullUtils.textISNull(message) ? message : "提现失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    String withdrawReadMessage = (String) msg.obj;
                    // Balance and card data from getData, which sends only non-null responses.
                    showData(withdrawReadMessage);
                    break;
                case 100:
                    // Only a password that passes the textISNull check is sent; otherwise the flow
                    // ends without a request.
                    String password = (String) msg.obj;
                    if (TextIsNullUtils.textISNull(password)) {
                        withdraw(password);
                    }
                    break;
            }
        }

    };

    /**
     * The check on message picks the dialog. A message that passes it is shown with a retry
     * button, which reopens the password popup, and a cancel button. The else branch shows a fixed
     * completion text, and both of its buttons reload through getData before closing.
     */
    private void showWithdrawMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提现结果");
        if (TextIsNullUtils.textISNull(message)) {
            builder.setMessage(message);
            builder.setPositiveButton("重新输入", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The retry shows the two-place amount built in the confirm handler.
                    menuWindow = new PaymentPopupWindow(WithdrawActivity.this, handler
                            , "提现", withdrawAmount);
                    menuWindow.showAtLocation((View) WithdrawActivity.this.findViewById(R.id.activity_withdraw)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setMessage("提现完成");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rereading after success refreshes the balance and resets the card fields and
                    // bankCardId to what the server returns.
                    getData();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getData();
                    dialog.dismiss();
                }
            });
        }

        builder.create().show();
    }


    /**
     * Needs the confirm step to have set withdrawAmount first. The password goes through
     * YUtils.clientEncryptPassword before it enters the map. The request runs off the main thread,
     * and its raw response, possibly null, reaches handler as what 1.
     */
    private void withdraw(String password) {
        // Declared final so the worker thread can read it. It is filled completely before the
        // thread starts and is not changed afterwards.
        final Map<String, String> map = new HashMap<>();
        map.put("cardId", bankCardId);//银行卡id
        map.put("amount", withdrawAmount);//提现金额
        map.put("password", YUtils.clientEncryptPassword(password));//支付密码
        new Thread() {
            @Override
            public void run() {
                super.run();
                String withdrawMessage = paymentApi.paymentWithdraw(map);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = withdrawMessage;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Any returned intent is handled, whatever requestCode or resultCode is; a return with no data
     * does nothing. bankCardId is replaced even when the other values are missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            String bankName = bundle.getString("bankName");
            String number = bundle.getString("number");
            String code = bundle.getString("code");
            bankCardId = bundle.getString("id");
            if (number != null && bankName != null && code != null) {
                // Keeps only the last four characters for display, e.g. "123456789" shows "6789".
                String subNumber = number.substring(number.length() - 4, number.length());
                activityWithdrawBankNumber.setText(subNumber);
                activityWithdrawBankName.setText(bankName);
                activityWithdrawBankIcon.setBackgroundResource(GetBankIconUtils.getIconId(code));
            } else {
                Toast.makeText(this, "请选择提现银行卡", Toast.LENGTH_SHORT).show();
                toActivity(WithdrawTwoActivity.class);
            }
        }
    }

    /**
     * Same read that the success dialog's buttons repeat.
     */
    @Override
    protected void fetchData() {
        getData();
    }

    /**
     * Sends an empty parameter map. A null response sends no message, so the screen keeps what it
     * showed.
     */
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<>();
                String withdrawRead = paymentApi.withdrawRead(map);
                if (withdrawRead != null) {
                    Log.e("提现前准备数据", withdrawRead);
                    Message msg = new Message();
                    msg.obj = withdrawRead;
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * All five keys are read before any view or bankCardId changes, so a response missing any one
     * of them updates nothing. org.json's getString gives the text "null" for a JSON null, and the
     * two "null" comparisons catch that for the name and the number.
     */
    private void showData(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            String balance = jsonObject.getString("balance");
            String bankName = jsonObject.getString("bankName");
            String number = jsonObject.getString("number");
            String bankCode = jsonObject.getString("bankCode");
            bankCardId = jsonObject.getString("cardId");

            if (TextIsNullUtils.textISNull(balance)) {
                // The balance passes through amputatedString with 2 places. The all-withdraw
                // button copies exactly this text.
                tvActivityWithdrawCurrentBalance.setText(YUtils.amputatedString(balance, 2));
            }
            if (TextIsNullUtils.textISNull(bankName) && !bankName.equals("null")) {
                activityWithdrawBankName.setText(bankName);
            }
            if (TextIsNullUtils.textISNull(number) && !number.equals("null")) {
                // Same four-character tail as in onActivityResult.
                String subNumber = number.substring(number.length() - 4, number.length());
                activityWithdrawBankNumber.setText(subNumber);
            }
            if (TextIsNullUtils.textISNull(bankCode)) {
                activityWithdrawBankIcon.setBackgroundResource(GetBankIconUtils.getIconId(bankCode));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public and taking a View so it can serve as a click handler; it only delegates to
     * onBackPressed.
     */
    public void goBack(View view) {
        onBackPressed();
    }
}
