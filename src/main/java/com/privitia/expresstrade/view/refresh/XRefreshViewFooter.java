/*
 * Shows the load-more state as one centred line of text, driven by XRefreshView: ready while
 * pulling up, release-to-load past its height, loading, then finished and hidden. show() records
 * whether loading is enabled so later state calls keep a disabled footer gone, and the measured
 * height is how far a pull up must go. When loading is not automatic, taps are passed on as
 * load-more requests.
 */
package com.privitia.expresstrade.view.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.privitia.expresstrade.view.refresh.callback.IFooterCallBack;

/**
 * The default footer of XRefreshView: one centred line with the load-more state. When loading is
 * not automatic, a tap on it asks for more.
 */
public class XRefreshViewFooter extends TextView implements IFooterCallBack {
    /**
     * Set only by show(); onStateReady reads it, so a later pull cannot bring back a footer turned
     * off with show(false).
     */
    private boolean showFooter = true;

    public XRefreshViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF666666);
        setTextSize(13);
        // 14 dp in pixels: at density 2 the padding is 28 px on each side.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        onStateReady();
    }

    @Override
    public void onStateReady() {
        setText("上拉加载更多");
        setVisibility(showFooter ? VISIBLE : GONE);
    }

    @Override
    public void onStateRefreshing() {
        setText("正在加载...");
    }

    @Override
    public void onReleaseToLoadMore() {
        setText("松开加载更多");
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        setText("加载完成");
        if (hideFooter) {
            // The next onStateReady makes it visible again if show() allowed it.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onStateComplete() {
        setText("没有更多数据了");
    }

    @Override
    public void show(boolean show) {
        showFooter = show;
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public int getFooterHeight() {
        return getMeasuredHeight();
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * A null listener turns the tap off again.
     */
    @Override
    public void callWhenNotAutoLoadMore(final XRefreshView.XRefreshViewListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            // setOnClickListener leaves the view clickable even when given null, so clickability
            // is turned off separately.
            setClickable(false);
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoadMore(false);
            }
        });
    }
}
