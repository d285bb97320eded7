package com.privitia.expresstrade.view.refresh.listener;

/**
 * Lets a custom scroll view report that it is at the bottom, for auto load-more.
 */
public interface OnBottomLoadMoreTime {
    /**
     * put autoloadmore if you is at bottom of scrollview
     */
    boolean isBottom();
}
