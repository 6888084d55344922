/*
 * Binds each education entry into a row with a start and end date header, the school as main text
 * and the degree as secondary text. The header and secondary text are shown explicitly on every
 * bind.
 */
package cn.fenletro.hrbp.feature.set.archives.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.user.ArchivesMain;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ArchivesEduItemAdapter extends LsBaseListAdapter<ArchivesMain.EduItem> {
    public ArchivesEduItemAdapter(AbsListView mListView, Collection<ArchivesMain.EduItem> mDatas, int mItemLayoutId) {
        super(mListView, mDatas, mItemLayoutId);
    }

    @Override
    public void bindItem(AdapterHolder holder, ArchivesMain.EduItem item, boolean isSelected, int position) {
        holder.a(R.id.tv_date, item.getStarted_at() + " - " + item.getEnded_at());
        holder.a(R.id.tv_main, item.getSchool());
        holder.a(R.id.tv_other, item.getDegree());
        holder.a(R.id.ll_top).setVisibility(View.VISIBLE);
        holder.a(R.id.tv_other).setVisibility(View.VISIBLE);
        // Only the last row hides its divider: with 3 items, positions 0 and 1 get VISIBLE and
        // position 2 gets INVISIBLE.
        holder.a(R.id.v_divider).setVisibility( position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }
}
