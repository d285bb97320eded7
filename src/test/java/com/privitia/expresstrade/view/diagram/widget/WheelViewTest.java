/*
 * Tests WheelView's change notifications with a three-item ArrayWheelAdapter under Robolectric.
 * setUp builds a fresh wheel and registers a listener that checks the sender and records each old
 * and new value pair. Each test then drives the wheel, either by setCurrentItem or by synthetic
 * touch events, and compares the recorded pairs and the current item.
 */
package com.privitia.expresstrade.view.diagram.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.privitia.expresstrade.view.diagram.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wheel's change notifications, which AddressPopupWindow chains its province, city and
 * district wheels on.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private Context context;
    private WheelView wheel;
    /**
     * Each entry is {oldValue, newValue} in the order the listener was called; JUnit makes a new
     * instance per test, so the list starts empty in every test.
     */
    private final List<int[]> changes = new ArrayList<int[]>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        wheel = new WheelView(context);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, new String[]{"北京", "天津", "河北"}));
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView changed, int oldValue, int newValue) {
                assertSame(wheel, changed);
                changes.add(new int[]{oldValue, newValue});
            }
        });
    }

    @Test
    public void setCurrentItemNotifiesOnlyARealChange() {
        wheel.setCurrentItem(2);
        wheel.setCurrentItem(2);
        // With three items the last index is 2, so 3 is out of range; the assertions expect it to
        // leave the item unchanged and notify nothing, like the repeated 2.
        wheel.setCurrentItem(3);
        assertEquals(1, changes.size());
        assertArrayEquals(new int[]{0, 2}, changes.get(0));

        // A province without cities gives an empty adapter; its setCurrentItem(0) must stay silent
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, new String[0]));
        wheel.setCurrentItem(0);
        assertEquals(1, changes.size());
        // The wheel keeps its previous index 2 even though the new adapter has no items.
        assertEquals(2, wheel.getCurrentItem());
    }

    @Test
    public void dragUpByOneItemTurnsToTheNextItem() {
        wheel.setVisibleItems(3);
        // An unspecified height lets the wheel size itself to the three visible items set above.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        // For example, a measured height of 300 gives itemHeight 100 and a start y of 150, the
        // wheel's middle.
        int itemHeight = wheel.getMeasuredHeight() / 3;
        float y = wheel.getMeasuredHeight() / 2f;

        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, y, 0));
        // Moving the finger up by exactly one item height should scroll one row, so after the
        // release the wheel settles on item 1 and notifies once with {0, 1}.
        wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, y - itemHeight, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, y - itemHeight, 0));

        assertEquals(1, wheel.getCurrentItem());
        assertEquals(1, changes.size());
        assertArrayEquals(new int[]{0, 1}, changes.get(0));
    }
}
