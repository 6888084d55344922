/*
 * Shows each selectable option's value in tv_select. It overrides the three-argument bindItem with
 * no position, since the row does not depend on where it sits.
 */
package cn.fenletro.hrbp.feature.set.archives.support;

import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.user.SelectItem;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class SelectListAdapter extends LsBaseListAdapter<SelectItem> {
    public SelectListAdapter(AbsListView mListView, Collection<SelectItem> mDatas, int mItemLayoutId) {
        super(mListView, mDatas, mItemLayoutId);
    }

    @Override
    public void bindItem(AdapterHolder holder, SelectItem item, boolean isSelected) {
        holder.a(R.id.tv_select, item.getValue());
    }
}
