/*
 * Only checkLoadMore reads this; only BOTH lets onLoadMore fire, TOP never does.
 */
package cn.fenletro.hrbp.widget.refreshrecyclerview.manager;

/**
 * What a RefreshRecyclerView offers: TOP only pull-down refresh, BOTH also loading more when the
 * list is scrolled to its end.
 */
public enum RecyclerMode {
    TOP,
    BOTH
}
