package com.privitia.expresstrade.view.refresh.listener;

/**
 * Lets a custom scroll view report that it is at the bottom, for auto load-more.
 */
public interface OnBottomLoadMoreTime {
    /**
     * Whether the scroll view is at its bottom, where load-more may start by itself
     */
    boolean isBottom();
}
