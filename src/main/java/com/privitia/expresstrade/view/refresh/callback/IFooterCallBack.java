/*
 * Contract that a load-more footer view implements. The refresh layout uses it to drive the footer
 * through the ready, refreshing, release-to-load, finished and complete states, and to read its
 * height and visibility.
 */
package com.privitia.expresstrade.view.refresh.callback;

import com.privitia.expresstrade.view.refresh.XRefreshView;

public interface IFooterCallBack {
    void onStateReady();//准备刷新的时候

    void onStateRefreshing();//刷新过程中

    void onReleaseToLoadMore();//释放可以加载的时候

    void onStateFinish(boolean hideFooter);//完成状态的时候

    void onStateComplete();//刷新完成的时候（是否显示footerView）

    void show(boolean show); //是否显示footview

    int getFooterHeight();

    boolean isShowing();

    void callWhenNotAutoLoadMore(XRefreshView.XRefreshViewListener listener);
}
