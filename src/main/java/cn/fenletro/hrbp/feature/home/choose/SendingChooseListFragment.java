/*
 * Shows the sending list with a selection adapter and handles two user actions on an item.
 * Selecting an item puts its avatar, doc id and title into an Intent, sets it on y with result
 * code 1014 and finishes y. Clicking an item instead opens a read-only detail page. Both paths
 * branch on getType() == 7: type 7 is handled as a salary check and every other type as attendance
 * or holiday.
 */
package cn.fenletro.hrbp.feature.home.choose;

import android.content.Intent;
import android.view.View;

import cn.fenletro.hrbp.bean.home.SendingList;
import cn.fenletro.hrbp.feature.home.base.SendingListBaseFragment;
import cn.fenletro.hrbp.feature.home.salary.SalaryCheckDetailFragment;
import cn.fenletro.hrbp.feature.home.support.SendingChooseAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists sendings to pick from. Selecting an item hands it back to the caller through y's result;
 * onItemClick only previews it.
 */
public class SendingChooseListFragment extends SendingListBaseFragment implements SendingChooseAdapter.OnItemSelectListener {

    @Override
    protected LsBaseRecyclerViewAdapter<SendingList.Sending> createAdapter() {
        // The adapter starts with an empty list. Passing this as the listener is what routes
        // selections back to onItemSelected below.
        SendingChooseAdapter sendingChooseAdapter = new SendingChooseAdapter(recyclerView.getRecyclerView(), new ArrayList<SendingList.Sending>());
        sendingChooseAdapter.setActivityAndListener(y, this);
        return sendingChooseAdapter;
    }

    @Override
    public void onItemSelected(SendingList.Sending sending, int position) {
        // The two branches differ only in check_type: "Salary" for type 7 and "Holiday" for every
        // other type, including unknown ones. check_id is always an empty string, and vacate_id is
        // the doc id as text, so doc id 42 is sent as "42".
        if (sending.getType() == 7) {
            Intent intent = new Intent();
            intent.putExtra("employee_icon", sending.getAvatar());
            intent.putExtra("vacate_id", String.valueOf(sending.getDoc_id()));
            intent.putExtra("check_id", "");
            intent.putExtra("check_type", "Salary");
            intent.putExtra("check_title", sending.getTitle());
            y.setResult(1014, intent);
            y.finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("employee_icon", sending.getAvatar());
        intent.putExtra("vacate_id", String.valueOf(sending.getDoc_id()));
        intent.putExtra("check_id", "");
        intent.putExtra("check_type", "Holiday");
        intent.putExtra("check_title", sending.getTitle());
        y.setResult(1014, intent);
        y.finish();
    }

    @Override
    protected void onItemClick(View view, SendingList.Sending item, int position) {
        // Type 7 opens the salary check page with EXTRA_SHOW true and the int doc id under
        // EXTRA_ID. SalaryCheckDetailFragment.initData reads both, and showOnly = true hides its
        // approve and refuse bar.
        if (item.getType() == 7) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(SalaryCheckDetailFragment.EXTRA_SHOW, true);
            map.put(SalaryCheckDetailFragment.EXTRA_ID, item.getDoc_id());
            LsSimpleBackActivity.start(y, map, SimpleBackPage.SALARY_CHECK_DETAIL);
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        // The attendance page gets raw string keys, and the doc id goes in unconverted, unlike the
        // String.valueOf form used in onItemSelected.
        map.put("is_show", true);
        map.put("vacate_id", item.getDoc_id());
        LsSimpleBackActivity.start(y, map, SimpleBackPage.ATTENDANCE_APPROVAL_DETAIL);
    }

}
