package com.privitia.expresstrade.view.refresh.listener;

/**
 * Lets a custom scroll view report that it is at the top, for pull refresh.
 */
public interface OnTopRefreshTime {
    /**
     * Whether the scroll view is at its top, where a pull may refresh
     */
    boolean isTop();

}
