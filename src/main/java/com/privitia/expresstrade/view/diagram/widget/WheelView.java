package com.privitia.expresstrade.view.diagram.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.privitia.expresstrade.view.diagram.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel picker. It draws its adapter's items around the current one, which sits in a
 * highlighted band in the middle, and turns by dragging, snapping to the nearest item on release.
 * Changing listeners hear of every change of the current item, from a drag or from setCurrentItem.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem = 0;
	// How far the items are moved down from their rest position, in pixels
	private int scrollingOffset = 0;
	private int itemHeight = 0;
	private int itemWidth = 0;
	private float downY;
	private float lastTouchY;
	private boolean isDragging;
	private int touchSlop;
	private Scroller scroller;
	private int lastScrollerY;
	// Parent handed to the adapter; the items are drawn by this view, never added to it
	private LinearLayout itemsParent;
	private View recycledItem;
	private View recycledEmpty;
	private Paint bandPaint = new Paint();
	private Paint linePaint = new Paint();
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scroller = new Scroller(context);
		itemsParent = new LinearLayout(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		bandPaint.setColor(0x14000000);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		recycledItem = null;
		recycledEmpty = null;
		scroller.forceFinished(true);
		scrollingOffset = 0;
		dataObserver.onChanged();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Does nothing on an empty adapter or an index out of range; notifies the changing listeners
	 * only when the current item really changes.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		if (index != currentItem) {
			changeCurrentItem(index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int newItem) {
		int oldItem = currentItem;
		currentItem = newItem;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldItem, newItem);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * The height of one row, measured from the adapter's items; the widest item gives the width.
	 */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		itemWidth = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getItemsCount(); i++) {
			View item = viewAdapter.getItem(i, recycledItem, itemsParent);
			if (item != null) {
				recycledItem = item;
				item.measure(unspecified, unspecified);
				itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
				itemWidth = Math.max(itemWidth, item.getMeasuredWidth());
			}
		}
		if (itemHeight <= 0) {
			// Nothing to measure yet: a default row height, not kept
			return (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * visibleItems;
		setMeasuredDimension(resolveSize(Math.max(itemWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		int width = getWidth();
		int centerTop = (getHeight() - height) / 2;
		canvas.drawRect(0, centerTop, width, centerTop + height, bandPaint);
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + height, width, centerTop + height, linePaint);
		if (viewAdapter == null) {
			return;
		}
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			View item;
			if (index >= 0 && index < getItemsCount()) {
				item = viewAdapter.getItem(index, recycledItem, itemsParent);
				recycledItem = item;
			} else {
				item = viewAdapter.getEmptyItem(recycledEmpty, itemsParent);
				recycledEmpty = item;
			}
			if (item == null) {
				continue;
			}
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, height);
			canvas.save();
			canvas.translate(0, centerTop + i * height + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				lastTouchY = downY;
				isDragging = false;
				scroller.forceFinished(true);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isDragging && Math.abs(event.getY() - downY) < touchSlop) {
					break;
				}
				isDragging = true;
				doScroll((int) (event.getY() - lastTouchY));
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				// Snap the nearest item into the band
				lastScrollerY = 0;
				scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
				invalidate();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			invalidate();
		}
	}

	/**
	 * Moves the items by delta pixels (down when positive); each item height passed turns the
	 * current item by one, held between the first and the last item.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int height = getItemHeight();
		scrollingOffset += delta;
		int steps = Math.round((float) scrollingOffset / height);
		int newItem = Math.max(0, Math.min(count - 1, currentItem - steps));
		scrollingOffset -= (currentItem - newItem) * height;
		if (newItem == 0 && scrollingOffset > height / 2) {
			scrollingOffset = height / 2;
		}
		if (newItem == count - 1 && scrollingOffset < -height / 2) {
			scrollingOffset = -height / 2;
		}
		if (newItem != currentItem) {
			changeCurrentItem(newItem);
		}
		invalidate();
	}
}
