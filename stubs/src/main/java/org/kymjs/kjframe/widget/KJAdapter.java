/**
 * Stand-in for KJFrame's KJAdapter: a BaseAdapter over a Collection whose rows are AdapterHolder
 * rows of one item layout, bound through a(holder, item, isScrolling[, position]).
 */
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class KJAdapter<T> extends BaseAdapter {
    /** The data. */
    protected Collection<T> c;
    /** The item layout id (d), also read by subclasses as layoutId, itemLayoutId and mLayoutId. */
    protected final int d;
    protected final int layoutId;
    protected final int itemLayoutId;
    protected final int mLayoutId;
    /** The list's context. */
    protected Context g;
    /**
     * Whether the list is scrolling, handed to the bind methods. The list's own scroll listener
     * is left alone, so it stays false here.
     */
    protected boolean isScrolling;

    public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        this.c = mDatas == null ? new ArrayList<T>() : mDatas;
        this.d = itemLayoutId;
        this.layoutId = itemLayoutId;
        this.itemLayoutId = itemLayoutId;
        this.mLayoutId = itemLayoutId;
        if (view != null) {
            this.g = view.getContext();
        }
    }

    /** refresh(data): replaces the data and redraws. */
    public void a(Collection<T> datas) {
        this.c = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return c == null ? 0 : c.size();
    }

    @Override
    public T getItem(int position) {
        if (c instanceof List) {
            return ((List<T>) c).get(position);
        }
        Iterator<T> it = c.iterator();
        T item = null;
        for (int i = 0; i <= position && it.hasNext(); i++) {
            item = it.next();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = AdapterHolder.a(convertView, parent, d, position);
        // The list's own scroll listener is left alone, so rows are always bound as not scrolling.
        a(holder, getItem(position), isScrolling, position);
        return holder.b();
    }

    /*
     * Binding one row. Subclasses override one of these names (the minified a, the real convert,
     * or bindView/bindItem); each default hands on to the next, so exactly the override that a
     * subclass has is called: a(4) -> convert(4) -> bindView(4) -> bindItem(4) -> a(3)
     * -> bindItem(3).
     */

    /** Minified convert(holder, item, isScrolling, position). */
    public void a(AdapterHolder holder, T item, boolean isScrolling, int position) {
        convert(holder, item, isScrolling, position);
    }

    public void convert(AdapterHolder holder, T item, boolean isScrolling, int position) {
        bindView(holder, item, isScrolling, position);
    }

    public void bindView(AdapterHolder holder, T item, boolean isScrolling, int position) {
        bindItem(holder, item, isScrolling, position);
    }

    public void bindItem(AdapterHolder holder, T item, boolean isScrolling, int position) {
        a(holder, item, isScrolling);
    }

    /** Minified convert(holder, item, isScrolling). */
    public void a(AdapterHolder holder, T item, boolean isScrolling) {
        bindItem(holder, item, isScrolling);
    }

    public void bindItem(AdapterHolder holder, T item, boolean isScrolling) {
    }
}
