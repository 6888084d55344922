/*
 * Renders three kinds of archive entries from OtherInfo with one row layout. The archiveType fixed
 * at construction decides which fields fill tv_line1 and tv_line2.
 */
package cn.fenletro.hrbp.feature.set.archives.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.userinfo.OtherInfo;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ArchivesListAdapter extends LsBaseListAdapter<OtherInfo> {

    /**
     * 1 shows start-end dates plus school and education, 2 shows name, relation and phone, and 3
     * shows dates plus company. Any other value sets no text.
     */
    private int archiveType;

    public ArchivesListAdapter(AbsListView listView, Collection<OtherInfo> datas, int itemLayoutId, int archiveType) {
        super(listView, datas, itemLayoutId);
        this.archiveType = archiveType;
    }

    @Override
    public void bindItem(AdapterHolder helper, OtherInfo data, boolean mIsScrolling, int position) {
        switch (archiveType) {
            case 1:
                helper.a(R.id.tv_line1, data.getStarted_at() + "-" + data.getEnded_at());
                helper.a(R.id.tv_line2, data.getSchool() + "  " + data.getEducation());
                break;
            case 2:
                helper.a(R.id.tv_line2, data.getName() + "  " + data.getRelation() + "  " + data.getPhone());
                break;
            case 3:
                helper.a(R.id.tv_line1, data.getStarted_at() + "-" + data.getEnded_at());
                helper.a(R.id.tv_line2, data.getCompany());
                break;
        }
        // Type 2 has no date line, so tv_line1 is hidden only for that type.
        helper.a(R.id.tv_line1).setVisibility(archiveType == 2 ? View.GONE : View.VISIBLE);
        // The divider is hidden only on the first row, e.g. position 0 gets GONE and position 1
        // gets VISIBLE, so it separates each later row from the one above.
        helper.a(R.id.v_divider_line).setVisibility((position > 0 ? View.VISIBLE : View.GONE));

    }
}
