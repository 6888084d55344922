/*
 * Thin base over KJAdapter. It passes the list view, data collection and item layout id to
 * KJAdapter's constructor and leaves the abstract a(holder, bean, isScrolling) to each subclass.
 */
package cn.fenletro.hrbp.ui.base;

import android.widget.AbsListView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public abstract class LsBaseAdapter<T> extends KJAdapter<T> {

    public LsBaseAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    @Override
    public abstract void a(AdapterHolder holder, T bean, boolean isScrolling);

}
