/*
 * Binds each family member entry as one line that joins name, relation and phone with four spaces
 * each. The top block, secondary text and divider are hidden so only tv_main remains.
 */
package cn.fenletro.hrbp.feature.set.archives.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.user.ArchivesMain;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ArchivesFamilyItemAdapter extends LsBaseListAdapter<ArchivesMain.FamilyItem> {
    public ArchivesFamilyItemAdapter(AbsListView mListView, Collection<ArchivesMain.FamilyItem> mDatas, int mItemLayoutId) {
        super(mListView, mDatas, mItemLayoutId);
    }

    @Override
    public void bindItem(AdapterHolder holder, ArchivesMain.FamilyItem item, boolean isSelected, int position) {
        holder.a(R.id.tv_main, item.getName() + "    " + item.getRelation() + "    " + item.getPhone());
        // Padding is cleared to zero on every bind, so the main text keeps no inset from the
        // layout.
        holder.a(R.id.tv_main).setPadding(0, 0, 0, 0);
        holder.a(R.id.ll_top).setVisibility(View.GONE);
        holder.a(R.id.v_divider).setVisibility(View.INVISIBLE);
        holder.a(R.id.tv_other).setVisibility(View.GONE);
    }
}
