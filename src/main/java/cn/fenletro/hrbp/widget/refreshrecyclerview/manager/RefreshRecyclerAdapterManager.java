/*
 * Setters called before attachTo are only stored, and attachTo pushes them all onto the view at
 * once. After attaching, setMode also updates the view, but later listener setters do not reach
 * it. onRefreshCompleted ends the view's load state and rebinds every row from the adapter.
 */
package cn.fenletro.hrbp.widget.refreshrecyclerview.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.widget.refreshrecyclerview.RefreshRecyclerView;
import cn.fenletro.hrbp.widget.refreshrecyclerview.adapter.RefreshRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.refreshrecyclerview.listener.OnBothRefreshListener;

/**
 * Collects an adapter, a layout manager, the refresh mode and the listeners, and puts them on a
 * RefreshRecyclerView with attachTo.
 */
public class RefreshRecyclerAdapterManager {

    private final RecyclerView.Adapter adapter;
    private final RecyclerView.LayoutManager layoutManager;
    private RecyclerMode mode = RecyclerMode.BOTH;
    private OnBothRefreshListener refreshListener;
    private RefreshRecyclerViewAdapter.OnItemClickListener itemClickListener;
    private RefreshRecyclerViewAdapter.OnItemLongClickListener itemLongClickListener;
    private RefreshRecyclerView refreshView;

    public RefreshRecyclerAdapterManager(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public RefreshRecyclerAdapterManager setOnBothRefreshListener(OnBothRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public RefreshRecyclerAdapterManager setOnItemClickListener(RefreshRecyclerViewAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public RefreshRecyclerAdapterManager setOnItemLongClickListener(RefreshRecyclerViewAdapter.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        return this;
    }

    public RefreshRecyclerAdapterManager setMode(RecyclerMode mode) {
        this.mode = mode;
        if (refreshView != null) {
            refreshView.setMode(mode);
        }
        return this;
    }

    /**
     * Call once per view: each call adds a new touch listener, so a second call on the same view
     * would report every tap twice.
     */
    public RefreshRecyclerAdapterManager attachTo(RefreshRecyclerView view, Context context) {
        refreshView = view;
        RecyclerView recyclerView = view.getRecyclerView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The context only builds the gesture detector. Null listeners are accepted, and taps are
        // then ignored.
        RefreshRecyclerViewAdapter clicks = new RefreshRecyclerViewAdapter(context, recyclerView);
        clicks.setOnItemClickListener(itemClickListener);
        clicks.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.addOnItemTouchListener(clicks);
        view.setMode(mode);
        view.setOnBothRefreshListener(refreshListener);
        return this;
    }

    /**
     * Ends the refresh or load in progress and redraws the rows.
     */
    public void onRefreshCompleted() {
        // Before attachTo there is no view, and only the adapter is notified.
        if (refreshView != null) {
            refreshView.onRefreshCompleted();
        }
        // Rebinds every row from the adapter, so the adapter's data must already hold the new page
        // before this call.
        adapter.notifyDataSetChanged();
    }
}
