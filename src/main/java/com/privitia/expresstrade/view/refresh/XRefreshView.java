package com.privitia.expresstrade.view.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Pull-to-refresh container around one content view (a ListView or a fragment frame). Pulling down
 * past the header's height while the content is at its top, and letting go, refreshes; pulling up
 * at the end of the content loads more. The listener is told, and stopRefresh() and stopLoadMore()
 * end those states. The header sits above the content and the footer below it; scrollTo moves
 * them all.
 */
public class XRefreshView extends LinearLayout {
    // Finger distance per pixel of pull
    private static final float OFFSET_RATIO = 1.8f;
    private static final int SCROLL_DURATION = 300;

    private XRefreshViewHeader mHeader;
    private XRefreshViewFooter mFooter;
    private XRefreshViewListener mListener;
    private XRefreshViewState mHeaderState = XRefreshViewState.STATE_NORMAL;
    private XRefreshViewState mFooterState = XRefreshViewState.STATE_NORMAL;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    private boolean mAutoLoadMore = true;
    private boolean mReleaseToLoadMore = true;
    private boolean mMoveFootWhenDisablePullLoadMore = true;
    private boolean mRecyclerViewPullUp = true;
    private boolean mMoveForHorizontal = false;
    private int mPinnedTime = 1000;
    private long mLastRefreshTime = 0;
    private Scroller mScroller;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    // This view moves the content for the current gesture
    private boolean mDragging;
    // The current gesture was left to the content as a horizontal move
    private boolean mHorizontal;
    private boolean mPullingDown;
    private boolean mContentAtBottom;

    private final Runnable mRetract = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) {
                mHeader.onStateNormal();
                smoothScrollTo(0);
            }
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = getContentView();
            if (content == null) {
                return;
            }
            // Loads once each time the content scrolls to its end
            boolean atBottom = canScroll(content, -1) && !canScroll(content, 1);
            if (atBottom && !mContentAtBottom && mAutoLoadMore && mPullLoadEnable && !mDragging
                    && getScrollY() == 0 && mHeaderState == XRefreshViewState.STATE_NORMAL) {
                startLoadMore();
            }
            mContentAtBottom = atBottom;
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new XRefreshViewHeader(context);
        mFooter = new XRefreshViewFooter(context);
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooter.show(mPullLoadEnable);
    }

    /**
     * The listener of refresh and load-more.
     */
    public interface XRefreshViewListener {
        /**
         * A pull down was let go past the header: refresh, then call stopRefresh().
         */
        void onRefresh();

        /**
         * More content is wanted: load it, then call stopLoadMore().
         */
        void onLoadMore(boolean isSilence);

        /**
         * The finger let go of a pull: direction > 0 after a pull down, < 0 after a pull up.
         */
        void onRelease(float direction);
    }

    /**
     * A listener that does nothing, for overriding only the callbacks needed.
     */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }

        @Override
        public void onRelease(float direction) {
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (enable) {
            mHeader.show();
        } else {
            mHeader.hide();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooter.show(enable);
    }

    /**
     * When false, the content's end loads nothing by itself: a pull up or a tap on the footer does.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
        mFooter.callWhenNotAutoLoadMore(autoLoadMore ? null : new SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                startLoadMore();
            }
        });
    }

    /**
     * When false, a pull up starts loading as soon as the footer is out, without waiting for the
     * finger to let go.
     */
    public void enableReleaseToLoadMore(boolean enable) {
        mReleaseToLoadMore = enable;
    }

    /**
     * Whether the content may still be pulled up, with nothing loaded, while loading is disabled.
     */
    public void setMoveFootWhenDisablePullLoadMore(boolean moveFoot) {
        mMoveFootWhenDisablePullLoadMore = moveFoot;
    }

    /**
     * Whether a RecyclerView content may be pulled up at its end.
     */
    public void enableRecyclerViewPullUp(boolean enable) {
        mRecyclerViewPullUp = enable;
    }

    /**
     * When true, a gesture that starts mostly sideways is left to the content.
     */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        mMoveForHorizontal = moveForHorizontal;
    }

    /**
     * How long, in ms, the header stays out after stopRefresh().
     */
    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        mLastRefreshTime = lastRefreshTime;
        mHeader.setRefreshTime(lastRefreshTime);
    }

    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }

    /**
     * Ends a refresh: the header shows it is done for the pinned time, then goes back.
     */
    public void stopRefresh() {
        if (mHeaderState != XRefreshViewState.STATE_REFRESHING) {
            return;
        }
        mHeaderState = XRefreshViewState.STATE_NORMAL;
        mLastRefreshTime = System.currentTimeMillis();
        mHeader.onStateFinish();
        mHeader.setRefreshTime(mLastRefreshTime);
        removeCallbacks(mRetract);
        postDelayed(mRetract, mPinnedTime);
    }

    /**
     * Ends a load-more and hides the footer again.
     */
    public void stopLoadMore() {
        if (mFooterState != XRefreshViewState.STATE_LOADING) {
            return;
        }
        mFooterState = XRefreshViewState.STATE_NORMAL;
        mFooter.onStateFinish(true);
        if (!mDragging) {
            smoothScrollTo(0);
        }
    }

    private void startRefresh() {
        if (mHeaderState == XRefreshViewState.STATE_REFRESHING) {
            return;
        }
        removeCallbacks(mRetract);
        mHeaderState = XRefreshViewState.STATE_REFRESHING;
        mHeader.onStateRefreshing();
        smoothScrollTo(mHeader.getHeaderHeight());
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (mFooterState == XRefreshViewState.STATE_LOADING || mHeaderState == XRefreshViewState.STATE_REFRESHING) {
            return;
        }
        mFooterState = XRefreshViewState.STATE_LOADING;
        mFooter.onStateRefreshing();
        if (!mDragging) {
            smoothScrollTo(-mFooter.getFooterHeight());
        }
        if (mListener != null) {
            mListener.onLoadMore(false);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    /**
     * Whether the view, or a view inside it, can still scroll up (-1) or down (1).
     */
    private boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canPullUp() {
        return (mPullLoadEnable || mMoveFootWhenDisablePullLoadMore)
                && (mRecyclerViewPullUp || !(getContentView() instanceof RecyclerView));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChild(mHeader, widthMeasureSpec, unspecified);
        measureChild(mFooter, widthMeasureSpec, unspecified);
        View content = getContentView();
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mHeader.layout(0, -mHeader.getMeasuredHeight(), width, 0);
        View content = getContentView();
        if (content != null) {
            content.layout(0, 0, width, content.getMeasuredHeight());
        }
        mFooter.layout(0, height, width, height + mFooter.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getContentView() == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (mHorizontal || !startDrag(ev.getX() - mDownX, ev.getY() - mDownY)) {
                        break;
                    }
                    mDragging = true;
                    mLastY = mDownY;
                    // The content loses this gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                pull(ev.getY() - mLastY);
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether a move of (dx, dy) from the touch down starts a pull, and on which side.
     */
    private boolean startDrag(float dx, float dy) {
        if (Math.abs(dy) < mTouchSlop) {
            return false;
        }
        if (mMoveForHorizontal && Math.abs(dx) > Math.abs(dy)) {
            mHorizontal = true;
            return false;
        }
        if (mHeaderState == XRefreshViewState.STATE_REFRESHING || mFooterState == XRefreshViewState.STATE_LOADING) {
            return false;
        }
        View content = getContentView();
        int offset = -getScrollY();
        if (offset > 0 || (offset == 0 && dy > 0 && mPullRefreshEnable && !canScroll(content, -1))) {
            mPullingDown = true;
            mHeader.onStateNormal();
        } else if (offset < 0 || (dy < 0 && canPullUp() && !canScroll(content, 1))) {
            mPullingDown = false;
            mFooter.onStateReady();
        } else {
            return false;
        }
        removeCallbacks(mRetract);
        mScroller.forceFinished(true);
        return true;
    }

    private void pull(float dy) {
        int offset = -getScrollY() + (int) (dy / OFFSET_RATIO);
        offset = mPullingDown ? Math.max(0, offset) : Math.min(0, offset);
        scrollTo(0, -offset);
        if (mPullingDown) {
            int headerHeight = mHeader.getHeaderHeight();
            mHeader.onHeaderMove(offset, (int) dy, headerHeight);
            XRefreshViewState state = mPullRefreshEnable && offset >= headerHeight
                    ? XRefreshViewState.STATE_READY : XRefreshViewState.STATE_NORMAL;
            if (state != mHeaderState) {
                mHeaderState = state;
                if (state == XRefreshViewState.STATE_READY) {
                    mHeader.onStateReady();
                } else {
                    mHeader.onStateNormal();
                }
            }
        } else if (mPullLoadEnable && mFooterState != XRefreshViewState.STATE_LOADING) {
            if (-offset >= mFooter.getFooterHeight()) {
                if (!mReleaseToLoadMore) {
                    startLoadMore();
                } else if (mFooterState != XRefreshViewState.STATE_RELEASE_TO_LOADMORE) {
                    mFooterState = XRefreshViewState.STATE_RELEASE_TO_LOADMORE;
                    mFooter.onReleaseToLoadMore();
                }
            } else if (mFooterState == XRefreshViewState.STATE_RELEASE_TO_LOADMORE) {
                mFooterState = XRefreshViewState.STATE_NORMAL;
                mFooter.onStateReady();
            }
        }
    }

    private void release() {
        int offset = -getScrollY();
        if (offset == 0) {
            return;
        }
        if (mListener != null) {
            mListener.onRelease(offset);
        }
        if (offset > 0) {
            if (mHeaderState == XRefreshViewState.STATE_READY) {
                startRefresh();
            } else {
                smoothScrollTo(0);
            }
        } else if (mFooterState == XRefreshViewState.STATE_RELEASE_TO_LOADMORE) {
            startLoadMore();
        } else if (mFooterState == XRefreshViewState.STATE_LOADING) {
            smoothScrollTo(-mFooter.getFooterHeight());
        } else {
            smoothScrollTo(0);
        }
    }

    /**
     * Scrolls so that offset pixels of the header (positive) or the footer (negative) show.
     */
    private void smoothScrollTo(int offset) {
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, -offset - getScrollY(), SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        removeCallbacks(mRetract);
        super.onDetachedFromWindow();
    }
}
