package com.privitia.expresstrade.view.refresh.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of a RecyclerView adapter that may show one header row before its items and one footer row
 * after them. A subclass sets customHeaderView or customFooterView and counts only its own items.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected View customHeaderView;
    protected View customFooterView;

    /**
     * The number of items, without the header and footer rows.
     */
    public abstract int getAdapterItemCount();

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customHeaderView != null ? 1 : 0) + (customFooterView != null ? 1 : 0);
    }

    public boolean isHeader(int position) {
        return customHeaderView != null && position == 0;
    }

    public boolean isFooter(int position) {
        return customFooterView != null && position == getItemCount() - 1;
    }
}
