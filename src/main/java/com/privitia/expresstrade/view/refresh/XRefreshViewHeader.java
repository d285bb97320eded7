/*
 * Shows the pull state above the last refresh time as two centred lines, driven by XRefreshView:
 * normal, ready to release, refreshing, then finished. Each state call changes only the state line
 * and setRefreshTime only the time line, and updateText joins them, so neither wipes the other.
 * Its measured height is the pull distance past which a release refreshes, and it fades in as it
 * is pulled.
 */
package com.privitia.expresstrade.view.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.privitia.expresstrade.view.refresh.callback.IHeaderCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The default header of XRefreshView: two centred lines, the pull state and the last refresh time.
 */
public class XRefreshViewHeader extends TextView implements IHeaderCallBack {
    private String stateText = "下拉刷新";
    private String timeText = "尚未刷新";

    public XRefreshViewHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF666666);
        setTextSize(13);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        updateText();
    }

    private void updateText() {
        setText(stateText + "\n" + timeText);
    }

    @Override
    public void onStateNormal() {
        stateText = "下拉刷新";
        updateText();
    }

    @Override
    public void onStateReady() {
        stateText = "松开刷新数据";
        updateText();
    }

    @Override
    public void onStateRefreshing() {
        stateText = "正在刷新...";
        updateText();
    }

    @Override
    public void onStateFinish() {
        stateText = "刷新完成";
        updateText();
    }

    /**
     * 0 means never refreshed.
     */
    @Override
    public void setRefreshTime(long lastRefreshTime) {
        // Formatted in the default time zone; any value at or below zero keeps the never-refreshed
        // text.
        timeText = lastRefreshTime <= 0 ? "尚未刷新"
                : "上次更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(lastRefreshTime));
        updateText();
    }

    /**
     * Fades the header in as it is pulled out, fully shown at its own height.
     */
    @Override
    public void onHeaderMove(double offsetY, int deltaY, int headerHeight) {
        // With a height of 80, an offset of 40 gives alpha 0.5 and 120 gives 1; a height of zero
        // or less gives 1 rather than dividing by it.
        setAlpha(headerHeight <= 0 ? 1f : (float) Math.min(1.0, offsetY / headerHeight));
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public int getHeaderHeight() {
        return getMeasuredHeight();
    }
}
