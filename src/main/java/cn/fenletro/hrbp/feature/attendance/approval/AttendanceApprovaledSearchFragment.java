/*
 * Searches approved leave requests by keyword, reusing the approved list's adapter and its
 * ApprovaledList parsing. search resets the empty layout and loads page 1. requestPage posts the
 * inherited keyword, a fixed node_type of "end" and the page as a string to the shared
 * myCheckVacate endpoint. It passes the body to handleResponse or calls onLoadFailed on failure.
 * Row taps open the approval detail page.
 */
package cn.fenletro.hrbp.feature.attendance.approval;

import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.ApprovaledList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.AttendanceSearchBaseListFragment;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceApprovaledAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttendanceApprovaledSearchFragment extends AttendanceSearchBaseListFragment<ApprovaledList.Approvaled> {

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovaledList.Approvaled> createAdapter() {
        return new AttendanceApprovaledAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovaledList.Approvaled>());

    }


    @Override
    public void search(String key) {
        // Each new search sets the empty layout to error type 2 and then always starts again from
        // page 1, whatever page was loaded before.
        emptyLayout.setErrorType(2);
        requestPage(1);
    }
    @Override
    protected void requestPage(int page) {
        Map params = new HashMap<String, String>();
        params.put("keyword", keyword);
        // The node_type entry is what sets this query apart from the pending search, which posts
        // to the same path without it.
        params.put("node_type", "end");
        // The page goes as a string; for example, page 2 is sent as "2".
        params.put("page", page + "");
        DataManage.request("/kaoqin/api/myCheckVacate", true, null, params, new RequestCallBack() {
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
        // This screen takes the id from getId, whereas the approved list uses getVacate_id for the
        // same vacate_id key.
        params.put("vacate_id", entity.getId());
        LsSimpleBackActivity.start(mContext, params, SimpleBackPage.APPROVAL_DETAIL);
    }
}
