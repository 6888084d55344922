/*
 * Binds each basic archive entry as a single line. The gender text and passport, joined by four
 * spaces, go to tv_main, and the top block, secondary text and divider are hidden so only that
 * line shows.
 */
package cn.fenletro.hrbp.feature.set.archives.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.user.ArchivesMain;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ArchivesBaseItemAdapter extends LsBaseListAdapter<ArchivesMain.BaseItem> {
    public ArchivesBaseItemAdapter(AbsListView mListView, Collection<ArchivesMain.BaseItem> mDatas, int mItemLayoutId) {
        super(mListView, mDatas, mItemLayoutId);
    }

    @Override
    public void bindItem(AdapterHolder holder, ArchivesMain.BaseItem item, boolean isSelected, int position) {
        holder.a(R.id.tv_main, item.getGender_string() + "    " + item.getPassport());
        holder.a(R.id.tv_main).setPadding(0, 0, 0, 0);
        holder.a(R.id.ll_top).setVisibility(View.GONE);
        // INVISIBLE keeps the divider's space in the row, unlike GONE.
        holder.a(R.id.v_divider).setVisibility(View.INVISIBLE);
        holder.a(R.id.tv_other).setVisibility(View.GONE);
    }
}
