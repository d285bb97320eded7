/*
 * Shows a fixed list of up to eleven choices, whose title, texts and number of visible rows depend
 * on the integer type extra read in setLayout. setupViews fills the eleven TextViews for type 1
 * (eleven vehicle lengths), type 2 (six vehicle kinds, last five views hidden) or type 3 (five
 * company kinds, last six views hidden). setListener then routes taps on all eleven views to
 * onClick. Any other type, including 0 when the extra is missing, sets no title or text and hides
 * nothing, so the layout's own text shows.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;

// 根据type值不同，来判断如何处理逻辑

public class ProfileWriteActivity extends MobClickAgentActivity implements View.OnClickListener {
    private int type = 0;  //type ----> 1  车辆长度
    //type ----> 2  车辆规格
    //type ----> 3  公司性质
    protected TextView tvToolbarTitle;
    protected ImageButton imgbtnToolbarLeft;
    /**
     * The eleven option views are filled in order from the first. The type decides how many of
     * them, counted from the front, stay visible.
     */
    private TextView tvProfileWriteOne;
    private TextView tvProfileWriteTwo;
    private TextView tvProfileWriteThree;
    private TextView tvProfileWriteFour;
    private TextView tvProfileWriteFive;
    private TextView tvProfileWriteSix;
    private TextView tvProfileWriteSeven;
    private TextView tvProfileWriteEight;
    private TextView tvProfileWriteNine;
    private TextView tvProfileWriteTen;
    private TextView tvProfileWriteEleven;

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_profile_write);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt gives 0 when the key is missing, which leaves type at a value that no branch
            // in setupViews handles.
            type = extras.getInt("type");
        }
    }

    @Override
    protected void findViews() {
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        tvProfileWriteOne = (TextView) findViewById(R.id.tv_profile_write_one);
        tvProfileWriteTwo = (TextView) findViewById(R.id.tv_profile_write_two);
        tvProfileWriteThree = (TextView) findViewById(R.id.tv_profile_write_three);
        tvProfileWriteFour = (TextView) findViewById(R.id.tv_profile_write_four);
        tvProfileWriteFive = (TextView) findViewById(R.id.tv_profile_write_five);
        tvProfileWriteSix = (TextView) findViewById(R.id.tv_profile_write_six);
        tvProfileWriteSeven = (TextView) findViewById(R.id.tv_profile_write_seven);
        // The eighth view's id is tv_profile_write_eighty, and onClick matches that same id, so
        // the two must change together.
        tvProfileWriteEight = (TextView) findViewById(R.id.tv_profile_write_eighty);
        tvProfileWriteNine = (TextView) findViewById(R.id.tv_profile_write_nine);
        tvProfileWriteTen = (TextView) findViewById(R.id.tv_profile_write_ten);
        tvProfileWriteEleven = (TextView) findViewById(R.id.tv_profile_write_eleven);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        // Type 1 uses all eleven views and changes no visibility, so it relies on the layout
        // showing them all.
        if (type == 1) {
            tvToolbarTitle.setText("车辆长度信息");
            tvProfileWriteOne.setText("3.2米");
            tvProfileWriteTwo.setText("4.2米");
            tvProfileWriteThree.setText("5.2米");
            tvProfileWriteFour.setText("6.8米");
            tvProfileWriteFive.setText("7.2米");
            tvProfileWriteSix.setText("8.2米");
            tvProfileWriteSeven.setText("9.6米");
            tvProfileWriteEight.setText("12.5米");
            tvProfileWriteNine.setText("13米");
            tvProfileWriteTen.setText("14米");
            tvProfileWriteEleven.setText("17.5米");
        } else if (type == 2) {
            tvToolbarTitle.setText("车辆规格");
            tvProfileWriteOne.setText("高低板");
            tvProfileWriteTwo.setText("平板车");
            tvProfileWriteThree.setText("集装箱");
            tvProfileWriteFour.setText("高栏车");
            tvProfileWriteFive.setText("半封闭");
            tvProfileWriteSix.setText("冷藏车");
            // GONE rather than INVISIBLE, so the list closes up with no blank rows below the sixth
            // option, and the hidden views cannot be tapped.
            tvProfileWriteSeven.setVisibility(View.GONE);
            tvProfileWriteEight.setVisibility(View.GONE);
            tvProfileWriteNine.setVisibility(View.GONE);
            tvProfileWriteTen.setVisibility(View.GONE);
            tvProfileWriteEleven.setVisibility(View.GONE);
        }
        else if(type == 3){
            tvToolbarTitle.setText("公司性质");

            tvProfileWriteOne.setText("个人");
            tvProfileWriteTwo.setText("企业");
            tvProfileWriteThree.setText("专线");
            tvProfileWriteFour.setText("三方");
            tvProfileWriteFive.setText("信息部");
            // Type 3 has one fewer option than type 2, so the hiding starts one view earlier, at
            // the sixth.
            tvProfileWriteSix.setVisibility(View.GONE);
            tvProfileWriteSeven.setVisibility(View.GONE);
            tvProfileWriteEight.setVisibility(View.GONE);
            tvProfileWriteNine.setVisibility(View.GONE);
            tvProfileWriteTen.setVisibility(View.GONE);
            tvProfileWriteEleven.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {
        // Listeners are set on all eleven views whatever the type; views set to GONE receive no
        // taps.
        tvProfileWriteOne.setOnClickListener(this);
        tvProfileWriteTwo.setOnClickListener(this);
        tvProfileWriteThree.setOnClickListener(this);
        tvProfileWriteFour.setOnClickListener(this);
        tvProfileWriteFive.setOnClickListener(this);
        tvProfileWriteSix.setOnClickListener(this);
        tvProfileWriteSeven.setOnClickListener(this);
        tvProfileWriteEight.setOnClickListener(this);
        tvProfileWriteNine.setOnClickListener(this);
        tvProfileWriteTen.setOnClickListener(this);
        tvProfileWriteEleven.setOnClickListener(this);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onClick(View v) {
        // Each of the eleven ids has its own case and every case only breaks, so a tap changes
        // nothing and type is not checked.
        switch (v.getId()) {
            case R.id.tv_profile_write_one:
                break;
            case R.id.tv_profile_write_two:
                break;
            case R.id.tv_profile_write_three:
                break;
            case R.id.tv_profile_write_four:
                break;
            case R.id.tv_profile_write_five:
                break;
            case R.id.tv_profile_write_six:
                break;
            case R.id.tv_profile_write_seven:
                break;
            case R.id.tv_profile_write_eighty:
                break;
            case R.id.tv_profile_write_nine:
                break;
            case R.id.tv_profile_write_ten:
                break;
            case R.id.tv_profile_write_eleven:
                break;
        }
    }


}
