/*
 * A picker list of documents waiting for my approval. Its flow matches the other choose lists:
 * tapping opens a detail page, and selecting finishes the activity with result code 1014 and
 * extras under ChooseListFragment's keys. Unlike the approved list, items that are not type 7 also
 * carry their check id, both in the result and in the detail-page parameters.
 */
package cn.fenletro.hrbp.feature.home.choose;

import android.content.Intent;
import android.view.View;

import cn.fenletro.hrbp.bean.home.CheckingList;
import cn.fenletro.hrbp.feature.home.base.CheckingListBaseFragment;
import cn.fenletro.hrbp.feature.home.support.CheckingChooseAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 待我审批的
 */
public class CheckingChooseListFragment extends CheckingListBaseFragment implements CheckingChooseAdapter.OnItemSelectListener {

    /**
     * The adapter begins with an empty list. setSelectParams wires this fragment in as the
     * selection listener, so adapter selections arrive in onItemSelect.
     */
    @Override
    protected LsBaseRecyclerViewAdapter<CheckingList.Checking> createAdapter() {
        CheckingChooseAdapter adapter = new CheckingChooseAdapter(recyclerView.getRecyclerView(), new ArrayList<CheckingList.Checking>());
        adapter.setSelectParams(mActivity, this);
        return adapter;
    }

    /**
     * For type 7 the result says "Salary" with an empty check id. For any other type it says
     * "Holiday" and passes data.getCheck_id(). The doc id is converted to a String, for example 12
     * becomes "12". Result code 1014 is the value ChooseListFragment looks for before it forwards
     * the intent.
     */
    @Override
    public void onItemSelect(CheckingList.Checking data, int position) {
        if (data.getType() == 7) {
            Intent intent = new Intent();
            intent.putExtra(ChooseListFragment.KEY_EMPLOYEE_ICON, data.getAvatar());
            intent.putExtra(ChooseListFragment.KEY_VACATE_ID, String.valueOf(data.getDoc_id()));
            intent.putExtra(ChooseListFragment.KEY_CHECK_ID, "");
            intent.putExtra(ChooseListFragment.KEY_CHECK_TYPE, "Salary");
            intent.putExtra(ChooseListFragment.KEY_CHECK_TITLE, data.getTitle());
            mActivity.setResult(1014, intent);
            mActivity.finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(ChooseListFragment.KEY_EMPLOYEE_ICON, data.getAvatar());
            intent.putExtra(ChooseListFragment.KEY_VACATE_ID, String.valueOf(data.getDoc_id()));
            intent.putExtra(ChooseListFragment.KEY_CHECK_ID, data.getCheck_id());
            intent.putExtra(ChooseListFragment.KEY_CHECK_TYPE, "Holiday");
            intent.putExtra(ChooseListFragment.KEY_CHECK_TITLE, data.getTitle());
            mActivity.setResult(1014, intent);
            mActivity.finish();
        }
    }

    /**
     * Type 7 opens the salary detail with "show"/"id". Other types open the attendance approval
     * detail with "is_show", "vacate_id" and, only in this list, "check_id".
     */
    @Override
    protected void onItemClick(View view, CheckingList.Checking data, int position) {
        if (data.getType() == 7) {
            Map<String, Object> params = new HashMap<>();
            params.put("show", true);
            params.put("id", data.getDoc_id());
            LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.SALARY_CHECK_DETAIL);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("is_show", true);
            params.put("vacate_id", data.getDoc_id());
            params.put("check_id", data.getCheck_id());
            LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.ATTENDANCE_APPROVAL_DETAIL);
        }
    }
}
