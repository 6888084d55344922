/*
 * Already-approved list page: it supplies its row adapter and opens a detail page for a tapped
 * item. Items of type 7 open SALARY_CHECK_DETAIL keyed by "id". Every other type opens
 * ATTENDANCE_APPROVAL_DETAIL keyed by "vacate_id".
 */
package cn.fenletro.hrbp.feature.home;

import android.view.View;

import cn.fenletro.hrbp.bean.home.CheckedList;
import cn.fenletro.hrbp.feature.home.base.CheckedListBaseFragment;
import cn.fenletro.hrbp.feature.home.support.CheckedListAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页-待审批-我已审批的
 */
public class CheckedListFragment extends CheckedListBaseFragment {

    @Override
    protected LsBaseRecyclerViewAdapter<CheckedList.Checked> createAdapter() {
        // Starts with an empty list over the inner RecyclerView of the wrapper widget.
        return new CheckedListAdapter(recyclerView.getRecyclerView(), new ArrayList<CheckedList.Checked>());
    }

    @Override
    protected void onItemClick(View view, CheckedList.Checked item, int position) {
        if (item.getType() == 7) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", item.getDoc_id());
            LsSimpleBackActivity.start(activity, params, SimpleBackPage.SALARY_CHECK_DETAIL);
        } else {
            Map<String, Object> params = new HashMap<>();
            // Unlike the pending list, no check_id is passed to the attendance detail page.
            params.put("vacate_id", item.getDoc_id());
            LsSimpleBackActivity.start(activity, params, SimpleBackPage.ATTENDANCE_APPROVAL_DETAIL);
        }
    }
}
