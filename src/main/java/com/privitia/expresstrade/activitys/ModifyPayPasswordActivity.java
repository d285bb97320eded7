/*
 * First step of changing a password. The "password" extra picks the mode: "login", or anything
 * else for the pay password. The mode sets the title, the input length limit and the labels.
 * Tapping next forwards the mode and the typed old password to ModifyPayPasswordTwoActivity.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;

public class ModifyPayPasswordActivity extends MobClickAgentActivity {

    protected EditText inputPassword;
    protected Button btnNext;
    /**
     * Mode string from the "password" extra. setupViews and the click listener both call equals on
     * it, so the extra must be present or those calls throw.
     */
    protected String type;
    protected TextView payPassword;
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_modify_pay_password);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("password");
        }
    }

    @Override
    protected void findViews() {
        inputPassword = findViewById(R.id.ed_activity_modify_pay_password_input_password);
        btnNext = findViewById(R.id.btn_activity_modify_pay_password_next);
        payPassword = findViewById(R.id.tv_activity_modify_pay_password);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        if (type.equals("login")){
            tvToolbarTitle.setText("修改运力交易登录密码");
            // Login mode caps input at 20 characters. The pay mode below caps it at 6 and also
            // swaps the label text and the hint.
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            inputPassword.setFilters(filters);
        }else {
            tvToolbarTitle.setText("修改支付密码");
            InputFilter[] filters = {new InputFilter.LengthFilter(6)};
            inputPassword.setFilters(filters);
            payPassword.setText("请输入交易密码");
            inputPassword.setMaxWidth(6);
            inputPassword.setHint("请输入您的支付密码");
        }
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches build the same bundle, so the mode only changes what the next
                // screen receives under "password". The typed text goes out as "oldPassword" as
                // entered, even when empty.
                String password = inputPassword.getText().toString();
                if (type.equals("login")){
                    Bundle bundle = new Bundle();
                    bundle.putString("password",type);
                    bundle.putString("oldPassword",password);
                    toActivity(ModifyPayPasswordTwoActivity.class,bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("password",type);
                    bundle.putString("oldPassword",password);
                    toActivity(ModifyPayPasswordTwoActivity.class,bundle);
                }
            }
        });
    }

    @Override
    protected void fetchData() {

    }



    public void goBack(View v){
        this.onBackPressed();
    }
}
