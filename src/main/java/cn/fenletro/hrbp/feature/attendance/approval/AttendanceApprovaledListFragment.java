/*
 * Shows leave requests the user has already approved, in a paged list built on
 * AttendanceBaseListFragment. requestPage posts the page number and the inherited filterType to
 * the approved-list endpoint. A response body goes to handleResponse, which builds an
 * ApprovaledList through parseResponse, and a failed request goes to onLoadFailed. Tapping a row
 * opens the approval detail page keyed by that row's vacate_id.
 */
package cn.fenletro.hrbp.feature.attendance.approval;

import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.ApprovaledList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.AttendanceBaseListFragment;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceApprovaledAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttendanceApprovaledListFragment extends AttendanceBaseListFragment<ApprovaledList.Approvaled> {

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovaledList.Approvaled> createAdapter() {
        return new AttendanceApprovaledAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovaledList.Approvaled>());
    }

    @Override
    protected void requestPage(int page) {
        // Values stay typed, with filterType and page as given, rather than being turned into
        // strings as the search fragments do.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vacate_type", filterType);
        params.put("page", page);
        DataManage.request("/adapp_vacate_approved_list", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                handleResponse(content);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<ApprovaledList.Approvaled> parseResponse(String content) throws HttpResponseResultException {
        return Parser.parseObject(new ApprovaledList(), content);
    }

    @Override
    protected void onItemClick(View v, ApprovaledList.Approvaled entity, int position) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only vacate_id is passed here, while the pending list also passes check_id to the same
        // detail page.
        params.put("vacate_id", entity.getVacate_id());
        LsSimpleBackActivity.start(mContext, params, SimpleBackPage.APPROVAL_DETAIL);
    }
}
