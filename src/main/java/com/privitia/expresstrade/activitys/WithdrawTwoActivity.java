/*
 * Sends the user from the withdrawal step to the bank card list. The view fields are filled in
 * findViews and read in setupViews and setListener, so both of those depend on findViews having
 * run first. Choosing a card opens the list and then closes this screen.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;

/**
 * Shown when the card chosen for a withdrawal came back incomplete: it asks for a withdrawal bank
 * card and opens the bank card list, where one is bound or chosen.
 */
public class WithdrawTwoActivity extends MobClickAgentActivity {

    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    protected Button btnWithdrawTwoChooseCard;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_withdraw_two);
    }

    @Override
    protected void findViews() {
        // Each cast assumes the id in activity_withdraw_two belongs to a widget of that type; a
        // different widget type would throw ClassCastException here.
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        btnWithdrawTwoChooseCard = (Button) findViewById(R.id.btn_withdraw_two_choose_card);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("提现");
        // The layout's left toolbar button is made visible here, since this screen offers a way
        // back.
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        btnWithdrawTwoChooseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is finished right after the new one starts, so pressing back on the
                // card list does not return here.
                toActivity(BindBackCardActivity.class);
                finish();
            }
        });
    }

    @Override
    protected void fetchData() {
    }

    /**
     * Takes a View so it can serve as a click handler, and does the same as the system back key.
     */
    public void goBack(View view) {
        onBackPressed();
    }
}
