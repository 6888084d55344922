/*
 * Shows the list of leave requests copied to the user, with the type filter from its base classes.
 * The title bar's search icon opens the copy search page. Tapping an entry opens the approval
 * detail page with only its vacate_id, so no check_id reaches that page from here.
 */
package cn.fenletro.hrbp.feature.attendance;

import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.CopyList;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceCopyAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 抄送列表界面
 */

public class AttendanceCopyListFragment extends AttendanceCopyBaseListFragment {
    @Override
    protected void initView(View view) {
        super.initView(view);

        getTitleBar().setRightIcon(R.mipmap.icon_search);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.ATTENDANCE_COPY_SEARCH);
            }
        });
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CopyList.Copy> createAdapter() {
        // The adapter starts with an empty list.
        return new AttendanceCopyAdapter(recyclerView.getRecyclerView(), new ArrayList<CopyList.Copy>());
    }

    @Override
    protected void onItemClick(View view, CopyList.Copy entity, int pos) {
        Map<String, Object> args = new HashMap<>();
        args.put("vacate_id", entity.getVacate_id());
        LsSimpleBackActivity.start(mActivity, args, SimpleBackPage.APPROVAL_DETAIL);
    }
}
