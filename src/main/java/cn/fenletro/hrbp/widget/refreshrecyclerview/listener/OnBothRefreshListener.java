/*
 * RefreshRecyclerView calls onPullDown on refresh and onLoadMore once per onRefreshCompleted.
 */
package cn.fenletro.hrbp.widget.refreshrecyclerview.listener;

/**
 * Hears a pull-down refresh and a request for the next page (the list reached its end).
 */
public interface OnBothRefreshListener {

    void onPullDown();

    void onLoadMore();
}
