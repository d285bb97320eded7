/*
 * Hosts a ConversionMoneyFragment inside a frame and switches it between two conversion directions
 * by passing "type" "0" or "1" in its arguments; the screen opens with "0". Tapping either label
 * at the top changes the icon and label colours and commits a new fragment for that direction. The
 * field conversionMoneyFragment always tracks the fragment committed most recently, so
 * pull-to-refresh reloads whichever direction is currently shown.
 */
package com.privitia.expresstrade.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.fragments.ConversionMoneyFragment;
import com.privitia.expresstrade.view.refresh.XRefreshView;

public class ConversionMoneyActivity extends MobClickAgentActivity implements View.OnClickListener {
    protected XRefreshView xrefreshviewConversionMoney;
    protected FrameLayout flConversionMoneyContent;
    protected ImageButton imgbtnToolbarLeft;
    protected TextView tvConversionMoneyTrueToFalse;
    protected TextView tvConversionMoneyFalseToTrue;
    protected TextView tvToolbarTitle;
    protected ImageView imgConversionMoneyType;
    /**
     * The refresh runnable reads this field when it runs, not when it is registered, which lets
     * the refresh follow tab switches.
     */
    ConversionMoneyFragment conversionMoneyFragment;

    /**
     * 设置布局
     */
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_conversion_money);
    }

    /**
     * 查找界面的控件
     */
    @Override
    protected void findViews() {
        this.xrefreshviewConversionMoney = (XRefreshView) findViewById(R.id.xrefreshview_conversion_money);
        this.flConversionMoneyContent = (FrameLayout) findViewById(R.id.fl_conversion_money_content);
        this.tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        this.imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        this.tvConversionMoneyTrueToFalse = (TextView) findViewById(R.id.tv_conversion_money_true_to_false);
        this.tvConversionMoneyFalseToTrue = (TextView) findViewById(R.id.tv_conversion_money_false_to_true);
        this.imgConversionMoneyType = (ImageView) findViewById(R.id.img_conversion_money_type);
    }

    /**
     * 设置界面的控件的内容
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        this.tvToolbarTitle.setText("资金转换");
        this.imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        // "0" is the same type the false-to-true label passes, so the first screen matches tapping
        // that label.
        bundle.putString("type", "0");
        conversionMoneyFragment = new ConversionMoneyFragment();
        conversionMoneyFragment.setArguments(bundle);
        // Replace, not add: a screen made again (turned) drops the restored fragment for this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_conversion_money_content, conversionMoneyFragment).commit();
    }

    /**
     * 设置按键的监听
     */
    @Override
    protected void setListener() {
        this.tvConversionMoneyTrueToFalse.setOnClickListener(this);
        this.tvConversionMoneyFalseToTrue.setOnClickListener(this);
        // Pull-to-refresh waits 1000 ms, then reloads the fragment shown and stops the spinner.
        this.xrefreshviewConversionMoney.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the user switches direction during the 1000 ms delay, the field
                        // already points at the new fragment and that one is reloaded.
                        conversionMoneyFragment.getData();
                        xrefreshviewConversionMoney.stopRefresh();
                    }
                }, 1000);
            }
        });
    }

    /**
     * 设置功能逻辑
     */
    @Override
    protected void fetchData() {

    }

    /**
     * Behaves the same as pressing Back.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Each tap replaces the fragment shown with a new one of that direction.
        switch (view.getId()) {
            // True-to-false passes type "1" and the ic_k icon, colours this label white and the
            // other one grey at rgb(93, 89, 90); the other case mirrors this with type "0" and
            // ic_time.
            case R.id.tv_conversion_money_true_to_false:
                this.imgConversionMoneyType.setBackgroundResource(R.mipmap.ic_k);
                Bundle bundle1 = new Bundle();
                bundle1.putString("type", "1");
                this.tvConversionMoneyTrueToFalse.setTextColor(Color.WHITE);
                this.tvConversionMoneyFalseToTrue.setTextColor(Color.rgb(93, 89, 90));
                ConversionMoneyFragment trueToFalseFragment = new ConversionMoneyFragment();
                trueToFalseFragment.setArguments(bundle1);
                // The field is updated before the commit so that a refresh already in progress
                // targets the fragment being shown.
                conversionMoneyFragment = trueToFalseFragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_conversion_money_content, trueToFalseFragment).commit();
                break;
            case R.id.tv_conversion_money_false_to_true:
                this.imgConversionMoneyType.setBackgroundResource(R.mipmap.ic_time);
                this.tvConversionMoneyTrueToFalse.setTextColor(Color.rgb(93, 89, 90));
                this.tvConversionMoneyFalseToTrue.setTextColor(Color.WHITE);
                Bundle bundle2 = new Bundle();
                bundle2.putString("type", "0");
                //重新请求数据
                ConversionMoneyFragment falseToTrueFragment = new ConversionMoneyFragment();
                falseToTrueFragment.setArguments(bundle2);
                conversionMoneyFragment = falseToTrueFragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_conversion_money_content, falseToTrueFragment).commit();
                break;
        }
    }
}
