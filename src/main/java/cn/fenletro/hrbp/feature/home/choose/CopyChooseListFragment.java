/*
 * A picker list of items copied to me, built on the attendance copy list base. Tapping a row opens
 * the attendance approval detail. Selecting a row finishes the activity with result code 1014 and
 * extras under ChooseListFragment's keys. There is no type branch here: every choice is reported
 * as "Holiday".
 */
package cn.fenletro.hrbp.feature.home.choose;

import android.content.Intent;
import android.view.View;

import cn.fenletro.hrbp.bean.attendance.CopyList;
import cn.fenletro.hrbp.feature.attendance.AttendanceCopyBaseListFragment;
import cn.fenletro.hrbp.feature.home.support.CopyChooseAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 抄送我的
 */
public class CopyChooseListFragment extends AttendanceCopyBaseListFragment implements CopyChooseAdapter.OnItemSelectListener {

    /**
     * Starts with an empty list and registers this fragment through setSelectParams as the
     * adapter's OnItemSelectListener.
     */
    @Override
    protected LsBaseRecyclerViewAdapter<CopyList.Copy> createAdapter() {
        CopyChooseAdapter adapter = new CopyChooseAdapter(recyclerView.getRecyclerView(), new ArrayList<CopyList.Copy>());
        adapter.setSelectParams(mActivity,this);
        return adapter;
    }

    /**
     * Uses getAvatar_img and getVacate_id rather than the getAvatar/getDoc_id used by the other
     * lists. The vacate id is sent as text, for example 9 becomes "9", and the check id is always
     * empty. Result code 1014 is what ChooseListFragment forwards.
     */
    @Override
    public void onItemSelect(CopyList.Copy data, int position) {
        Intent intent = new Intent();
        intent.putExtra(ChooseListFragment.KEY_EMPLOYEE_ICON, data.getAvatar_img());
        intent.putExtra(ChooseListFragment.KEY_VACATE_ID, String.valueOf(data.getVacate_id()));
        intent.putExtra(ChooseListFragment.KEY_CHECK_ID, "");
        intent.putExtra(ChooseListFragment.KEY_CHECK_TYPE, "Holiday");
        intent.putExtra(ChooseListFragment.KEY_CHECK_TITLE, data.getTitle());
        mActivity.setResult(1014, intent);
        mActivity.finish();
    }

    /**
     * Opens the approval detail keyed by "is_show" and "vacate_id", the same keys the other lists
     * use for non-salary items.
     */
    @Override
    protected void onItemClick(View view, CopyList.Copy data, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("is_show", true);
        params.put("vacate_id", data.getVacate_id());
        LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.ATTENDANCE_APPROVAL_DETAIL);
    }
}
