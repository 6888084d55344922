/*
 * Binds each organization statistics row to its name and its num followed by unit.
 */
package cn.fenletro.hrbp.feature.fieldwork.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.OrganizeNext;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 统计排行 - 组织统计列表
 */
public class FieldWorkOrganizeAdapter extends LsBaseListAdapter<OrganizeNext.NextItem> {

    public FieldWorkOrganizeAdapter(AbsListView mListView, Collection<OrganizeNext.NextItem> mDatas, int itemLayoutId) {
        super(mListView, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, OrganizeNext.NextItem item, boolean isScrolling, int position) {
        holder.a(R.id.tv_organize, item.getOrganizeName());
        holder.a(R.id.tv_num, item.getNum() + item.getUnit());
        // The arrow appears only when isChild is true and is removed from layout otherwise, so a
        // recycled row never keeps an arrow from a previous item.
        holder.a(R.id.iv_arrow).setVisibility(item.isChild() ? View.VISIBLE : View.GONE);
    }
}
