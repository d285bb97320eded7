package com.privitia.expresstrade.view.refresh.listener;

/**
 * Lets a custom scroll view report that it is at the top, for pull refresh.
 */
public interface OnTopRefreshTime {
    /**
     * put pullrefresh when you arrived at top of scrollview
     */
    boolean isTop();

}
