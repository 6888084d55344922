/*
 * A picker list of my own requests whose approval is complete. Tapping a row opens its detail
 * page. Selecting a row sets result code 1014 with extras under ChooseListFragment's keys and
 * finishes the activity, and ChooseListFragment passes that result further back. Items of type 7
 * follow a salary path and all others a holiday path.
 */
package cn.fenletro.hrbp.feature.home.choose;

import android.content.Intent;
import android.view.View;

import cn.fenletro.hrbp.bean.home.SendedList;
import cn.fenletro.hrbp.feature.home.base.SendedListBaseFragment;
import cn.fenletro.hrbp.feature.home.support.SendedChooseAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 审批完成的
 */
public class SendedChooseListFragment extends SendedListBaseFragment implements SendedChooseAdapter.OnItemSelectListener {

    /**
     * The adapter begins with an empty list. setSelectParams gives it the activity and registers
     * this fragment as the listener that receives onItemSelect.
     */
    @Override
    protected LsBaseRecyclerViewAdapter<SendedList.Sended> createAdapter() {
        SendedChooseAdapter adapter = new SendedChooseAdapter(recyclerView.getRecyclerView(), new ArrayList<SendedList.Sended>());
        adapter.setSelectParams(mActivity, this);
        return adapter;
    }

    /**
     * The branches differ only in KEY_CHECK_TYPE: "Salary" for type 7 and "Holiday" otherwise. The
     * check id stays empty in both. The doc id becomes text, for example 40 becomes "40". The
     * result code 1014 must stay equal to the value ChooseListFragment checks.
     */
    @Override
    public void onItemSelect(SendedList.Sended data, int position) {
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
            intent.putExtra(ChooseListFragment.KEY_CHECK_ID, "");
            intent.putExtra(ChooseListFragment.KEY_CHECK_TYPE, "Holiday");
            intent.putExtra(ChooseListFragment.KEY_CHECK_TITLE, data.getTitle());
            mActivity.setResult(1014, intent);
            mActivity.finish();
        }
    }

    /**
     * The salary detail takes "show"/"id" and the attendance approval detail takes
     * "is_show"/"vacate_id". Both are filled from doc_id, and the choice is made by type 7 as in
     * onItemSelect.
     */
    @Override
    protected void onItemClick(View view, SendedList.Sended data, int position) {
        if (data.getType() == 7) {
            Map<String, Object> params = new HashMap<>();
            params.put("show", true);
            params.put("id", data.getDoc_id());
            LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.SALARY_CHECK_DETAIL);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("is_show", true);
            params.put("vacate_id", data.getDoc_id());
            LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.ATTENDANCE_APPROVAL_DETAIL);
        }
    }
}
