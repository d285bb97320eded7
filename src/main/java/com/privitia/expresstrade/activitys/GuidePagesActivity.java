/*
 * First-run guide: a pager of four images with a row of grey dots and a red dot that follows the
 * scroll. After the first layout, the dot spacing is measured from the first two grey dots. Each
 * scroll event then places the red dot at position times that spacing, plus the fraction of the
 * swipe. Only the last page arms the button, which records that the guide was seen and opens the
 * login screen.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.adapters.GuidePagesAdapter;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.Utils;

public class GuidePagesActivity extends MobClickAgentActivity implements ViewPager.OnPageChangeListener {

    /**
     * The length fixes both the number of grey dots (4) and the last page index (3) that arms the
     * button.
     */
    private static final int[] mImageIds = new int[]{
            R.mipmap.ic_guide_one, R.mipmap.ic_guide_two,
            R.mipmap.ic_guide_three, R.mipmap.ic_guide_four
    };
    protected ViewPager vpActivityGuidepages;
    private Button btActivityGuidePasges;
    private LinearLayout llActivityGuidepagesGroup;
    private View viewRedPoint;
    /**
     * 两个圆点的距离
     */
    private int mPointWidth;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_guidepages);
    }

    @Override
    protected void findViews() {
        vpActivityGuidepages = (ViewPager) findViewById(R.id.vp_activity_guidepages);
        btActivityGuidePasges = (Button) findViewById(R.id.bt_activity_guide_pasges);
        llActivityGuidepagesGroup = (LinearLayout) findViewById(R.id.ll_activity_guidepages_group);
        viewRedPoint = findViewById(R.id.view_red_point);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        vpActivityGuidepages.setAdapter(new GuidePagesAdapter(this));

    }

    @Override
    protected void setListener() {
        vpActivityGuidepages.setOnPageChangeListener(this);
    }

    @Override
    protected void fetchData() {
        for (int i = 0; i < mImageIds.length; i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.shape_point_gray);
            // Each dot is 10 dp square; the 20 margin is in raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.Dp2Px(this, 10.0F),
                    Utils.Dp2Px(this, 10.0F));
            if (i > 0) {
                params.leftMargin = 20;
            }
            point.setLayoutParams(params);
            llActivityGuidepagesGroup.addView(point);
        }
        // Child positions are known only after layout, so the spacing is read in this callback.
        llActivityGuidepagesGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                System.out.println("layout 结束");
                // Removed at once, so the spacing is measured on the first layout only.
                llActivityGuidepagesGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Needs at least two dots, which the four images ensure. The result is one dot's
                // width plus the 20 px margin.
                mPointWidth = llActivityGuidepagesGroup.getChildAt(1).getLeft()
                        - llActivityGuidepagesGroup.getChildAt(0).getLeft();
                System.out.println("圆点距离:" + mPointWidth);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // For example, with a spacing of 50 px, position 1 and offset 0.5 give 25 + 50 = 75 px of
        // left margin.
        int len = (int) (mPointWidth * positionOffset) + position * mPointWidth;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRedPoint.getLayoutParams();
        params.leftMargin = len;
        viewRedPoint.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        // Only reaching the last page sets the button's listener; until then this code gives the
        // button no action.
        if (position == mImageIds.length - 1) {
            btActivityGuidePasges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves "guidePages" as true, then goes to login, and finish drops this screen
                    // from the back stack.
                    SharedPreferencesUtils.setBoolean(GuidePagesActivity.this, "guidePages", true);
                    toActivity(LoginActivity.class);
                    finish();
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
