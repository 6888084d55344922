/*
 * Two paths feed one listener. The SwipeRefreshLayout callback and autoRefresh call onPullDown,
 * while the scroll listener runs checkLoadMore, which calls onLoadMore when the last row is
 * visible. loadingMore is set when more is requested and cleared only by onRefreshCompleted, which
 * also hides the refresh circle, so the caller must call it after either kind of load.
 */
package cn.fenletro.hrbp.widget.refreshrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import cn.fenletro.hrbp.widget.refreshrecyclerview.listener.OnBothRefreshListener;
import cn.fenletro.hrbp.widget.refreshrecyclerview.manager.RecyclerMode;

/**
 * A RecyclerView inside a SwipeRefreshLayout. Pulling down asks the listener to refresh; in
 * RecyclerMode.BOTH, showing the last row (by scrolling, or because the rows all fit) asks it for
 * more, once, until onRefreshCompleted.
 * A RefreshRecyclerAdapterManager sets the adapter, layout manager and listeners.
 */
public class RefreshRecyclerView extends SwipeRefreshLayout {

    /**
     * Created in code and added as the layout's only child, which SwipeRefreshLayout uses as the
     * view whose scroll position decides whether a pull-down may start.
     */
    private final ContentRecyclerView recyclerView;
    private RecyclerMode mode = RecyclerMode.BOTH;
    private OnBothRefreshListener refreshListener;
    /**
     * Set just before onLoadMore is called and cleared in onRefreshCompleted; while set, no
     * further onLoadMore is sent.
     */
    private boolean loadingMore;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new ContentRecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(recyclerView);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onPullDown();
                } else {
                    // Without a listener nothing would ever end the refresh, so the circle is
                    // hidden at once.
                    setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy is 0 after a layout, so a first page too short to scroll also asks for more.
                if (dy >= 0) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Rechecks when scrolling stops, so a list left at its end while a refresh was
                    // running or a load was unfinished asks again once it comes to rest.
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        // No request in TOP mode, while a pull-down refresh is showing, while the previous load is
        // unfinished, or with no listener.
        if (mode != RecyclerMode.BOTH || loadingMore || isRefreshing() || refreshListener == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Example: with 20 rows, a last visible position of 19 meets 19 ≥ 19 and requests more.
        // NO_POSITION (-1) never passes, because an empty adapter has already returned.
        if (lastVisiblePosition() >= adapter.getItemCount() - 1) {
            loadingMore = true;
            refreshListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            // One last-visible position per span; passing null lets the manager allocate the
            // array. Example: spans reporting 17 and 19 give 19.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        // Other layout managers yield NO_POSITION, which turns off load-more. GridLayoutManager is
        // a LinearLayoutManager and is handled above.
        return RecyclerView.NO_POSITION;
    }

    public ContentRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.removeItemDecoration(decoration);
    }

    public void setMode(RecyclerMode mode) {
        this.mode = mode;
    }

    public void setOnBothRefreshListener(OnBothRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * After delayMillis, refreshes as a pull-down would; with showIndicator the refresh circle
     * shows until onRefreshCompleted.
     */
    public void autoRefresh(final boolean showIndicator, int delayMillis) {
        // Posted, so it can be called before the view is laid out. It does not check whether a
        // refresh or a load is already running.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showIndicator) {
                    setRefreshing(true);
                }
                if (refreshListener != null) {
                    refreshListener.onPullDown();
                }
            }
        }, delayMillis);
    }

    /**
     * Ends a refresh or a load of more rows.
     */
    public void onRefreshCompleted() {
        // Clears both states, so a single call ends whichever kind of load was in progress.
        setRefreshing(false);
        loadingMore = false;
    }

    /**
     * The list inside a RefreshRecyclerView.
     */
    public static class ContentRecyclerView extends RecyclerView {

        public ContentRecyclerView(Context context) {
            super(context);
        }

        /**
         * Binds the row at this adapter position again.
         */
        public void refreshItem(int position) {
            // Passes the position straight to the adapter without a range check; with no adapter
            // it does nothing.
            if (getAdapter() != null) {
                getAdapter().notifyItemChanged(position);
            }
        }
    }
}
