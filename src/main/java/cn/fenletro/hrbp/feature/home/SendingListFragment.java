/*
 * In-progress list of requests the user has sent, backed by a SendingListAdapter; tapping a row
 * opens the matching detail page.
 */
package cn.fenletro.hrbp.feature.home;

import android.view.View;

import cn.fenletro.hrbp.bean.home.SendingList;
import cn.fenletro.hrbp.feature.home.base.SendingListBaseFragment;
import cn.fenletro.hrbp.feature.home.support.SendingListAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我发出的-审批中列表
 */
public class SendingListFragment extends SendingListBaseFragment {

    @Override
    protected LsBaseRecyclerViewAdapter<SendingList.Sending> createAdapter() {
        // The list starts empty, and unlike the completed list the adapter is given no activity or
        // action listener.
        return new SendingListAdapter(recyclerView.getRecyclerView(), new ArrayList<SendingList.Sending>());
    }

    @Override
    protected void onItemClick(View view, SendingList.Sending data, int position) {
        // type 7 is a salary approval
        if (data.getType() == 7) {
            // Salary pages take the document id under "id", and every other type goes to the
            // attendance approval detail with it under "vacate_id", the same routing the completed
            // list uses.
            Map<String, Object> params = new HashMap<>();
            params.put("id", data.getDoc_id());
            LsSimpleBackActivity.start(activity, params, SimpleBackPage.SALARY_CHECK_DETAIL);
        } else{
            Map<String, Object> params = new HashMap<>();
            params.put("vacate_id", data.getDoc_id());
            LsSimpleBackActivity.start(activity, params, SimpleBackPage.ATTENDANCE_APPROVAL_DETAIL);
        }
    }

}
