/*
 * Contract that a pull-to-refresh header view implements. The refresh layout uses it to report
 * state changes, the last refresh time and each pull movement, and to read the header height.
 */
package com.privitia.expresstrade.view.refresh.callback;

/**
 * headerView对象必须实现的方法接口，若要自定义header，确保该方法被实现
 */
public interface IHeaderCallBack {
    //普通的状态
    void onStateNormal();

    //准备刷新
    void onStateReady();

    //正在刷新
    void onStateRefreshing();

    //刷新完毕
    void onStateFinish();

    void setRefreshTime(long lastRefreshTime);

    void onHeaderMove(double offsetY, int deltaY, int headerHeight);

    void show();

    void hide();

    int getHeaderHeight();
}
