/*
 * Binds each work history entry into a row with a start and end date header, the company as main
 * text and the title as secondary text. The header and secondary text are shown explicitly on
 * every bind.
 */
package cn.fenletro.hrbp.feature.set.archives.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.user.ArchivesMain;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ArchivesWorkItemAdapter extends LsBaseListAdapter<ArchivesMain.WorkItem> {
    public ArchivesWorkItemAdapter(AbsListView mListView, Collection<ArchivesMain.WorkItem> mDatas, int mItemLayoutId) {
        super(mListView, mDatas, mItemLayoutId);
    }

    @Override
    public void bindItem(AdapterHolder holder, ArchivesMain.WorkItem item, boolean isSelected, int position) {
        holder.a(R.id.tv_date, item.getStarted_at() + " - " + item.getEnded_at());
        holder.a(R.id.tv_main, item.getCompany());
        holder.a(R.id.tv_other, item.getTitle());
        holder.a(R.id.ll_top).setVisibility(View.VISIBLE);
        holder.a(R.id.tv_other).setVisibility(View.VISIBLE);
        // Only the final row hides its divider, e.g. when getCount() is 4 only position 3 gets
        // INVISIBLE.
        holder.a(R.id.v_divider).setVisibility( position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }
}
