/*
 * Tests XRefreshView wrapping a three-row ListView laid out at 480 by 800 pixels. setUp adds the
 * list and a listener that counts refreshes and records load-more flags and release directions. It
 * then finds the header and footer among the view's children by type and reads their measured
 * heights. The drag helper sends a whole gesture through dispatchTouchEvent, so the view's own
 * touch handling decides the outcome. The tests pull in multiples of those heights and check which
 * callbacks fired and how often.
 */
package com.privitia.expresstrade.view.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pull-to-refresh on a short list, as the record screens use it: how far a pull must go to
 * refresh, that a refresh runs once until stopRefresh(), and load-more on a pull up at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class XRefreshViewTest {
    private XRefreshView refreshView;
    /**
     * Counts onRefresh calls; stopRefresh is what allows the next pull to add one.
     */
    private int refreshes;
    /**
     * One entry per onLoadMore call, holding its isSilence flag.
     */
    private final List<Boolean> loads = new ArrayList<Boolean>();
    /**
     * The direction passed to each onRelease; the tests expect it to be positive after a pull down
     * and negative after a pull up.
     */
    private final List<Float> releases = new ArrayList<Float>();
    private int headerHeight;
    private int footerHeight;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        refreshView = new XRefreshView(context, null);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        refreshView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                refreshes++;
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                loads.add(isSilence);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
                releases.add(direction);
            }
        });
        refreshView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        refreshView.layout(0, 0, 480, 800);
        // The header and footer are found by type because the test never adds them itself; the
        // ListView is the only child it adds.
        for (int i = 0; i < refreshView.getChildCount(); i++) {
            View child = refreshView.getChildAt(i);
            if (child instanceof XRefreshViewHeader) {
                headerHeight = child.getMeasuredHeight();
            } else if (child instanceof XRefreshViewFooter) {
                footerHeight = child.getMeasuredHeight();
            }
        }
        // Every drag distance is a multiple of these heights, so a zero height would turn each
        // drag into no movement at all.
        assertTrue(headerHeight > 0 && footerHeight > 0);
    }

    /**
     * Drags the finger by distance pixels (down when positive) and lets go.
     */
    private void drag(float distance) {
        // The gesture starts at y 400, the middle of the 800-pixel view. With distance 180, for
        // example, the moves go to 490 and then 580, and the finger is lifted at 580.
        refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400 + distance / 2, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 400 + distance, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 400 + distance, 0));
    }

    @Test
    public void pullDownRefreshesOnlyPastTheHeaderAndOnceUntilStopped() {
        // The content moves by less than the finger, so a pull of the header's height falls short
        drag(headerHeight);
        // The pull falls short, but the release is still reported, with a positive direction.
        assertEquals(0, refreshes);
        assertEquals(1, releases.size());
        assertTrue(releases.get(0) > 0);

        drag(3 * headerHeight);
        assertEquals(1, refreshes);
        // A second full pull while the first refresh is still running must not call onRefresh
        // again.
        drag(3 * headerHeight);
        assertEquals(1, refreshes);

        refreshView.stopRefresh();
        // stopRefresh ends the refresh and records a refresh time, which is what lets the next
        // pull count as a new refresh.
        assertTrue(refreshView.getLastRefreshTime() > 0);
        drag(3 * headerHeight);
        assertEquals(2, refreshes);
    }

    @Test
    public void pullUpAtTheEndLoadsMoreOnce() {
        refreshView.setPullLoadEnable(true);
        // Three short rows fit easily in 800 pixels, so the list is already at its end and an
        // upward pull reaches the footer.
        drag(-3 * footerHeight);
        assertEquals(1, loads.size());
        // A load started by the user's pull is reported as not silent.
        assertEquals(Boolean.FALSE, loads.get(0));
        assertTrue(releases.get(0) < 0);

        drag(-3 * footerHeight);
        assertEquals(1, loads.size());
        refreshView.stopLoadMore();
        drag(-3 * footerHeight);
        assertEquals(2, loads.size());
        // Pulling up only loads more; it never triggers a refresh.
        assertEquals(0, refreshes);
    }
}
