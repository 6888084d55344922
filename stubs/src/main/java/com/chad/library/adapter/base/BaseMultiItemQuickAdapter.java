/**
 * Stand-in for BRVAH's BaseMultiItemQuickAdapter: a BaseQuickAdapter whose items are
 * MultiItemEntity; each item's getItemType() picks the layout registered with addItemType.
 */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private SparseIntArray layouts;

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    /**
     * An unregistered type throws here, unlike BRVAH, which returns a not-found layout id that
     * fails later when inflated.
     */
    private int getLayoutId(int viewType) {
        int id = layouts == null ? 0 : layouts.get(viewType, 0);
        if (id == 0) {
            throw new IllegalStateException("No layout registered for item type " + viewType);
        }
        return id;
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = getData().get(position);
        return item != null ? item.getItemType() : 0;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }
}
