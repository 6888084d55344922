/*
 * Searches the same generalCopyList endpoint as the plain copy list, narrowing it by the keyword
 * field from the base class. search restarts the results at page 1, and requestPage sends the
 * keyword together with the page index. Results reuse CommonCopyAdapter and the CommonCopyList
 * parser, so rows look and behave as in the unfiltered list, and tapping one opens the approval
 * detail page.
 */
package cn.fenletro.hrbp.feature.common;

import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.common.CommonCopyList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.AttendanceSearchBaseListFragment;
import cn.fenletro.hrbp.feature.common.support.CommonCopyAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonCopySearchFragment extends AttendanceSearchBaseListFragment<CommonCopyList.CommonCopy> {

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CommonCopyList.CommonCopy> createAdapter() {
        return new CommonCopyAdapter(recyclerView.getRecyclerView(), new ArrayList<>());
    }

    @Override
    public void search(String kw) {
        // Each new search restarts at page 1 rather than continuing from the last loaded page.
        emptyLayout.setErrorType(2);
        requestPage(1);
    }

    @Override
    protected void requestPage(int pageIndex) {
        Map<String, String> params = new HashMap<>();
        // Both the keyword and the page go to the same endpoint as the unfiltered list, so
        // responses share its shape and parser.
        params.put("keyword", keyword);
        params.put("page", "" + pageIndex);
        DataManage.request("/personal/api/generalCopyList", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                handleResponse(body);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<CommonCopyList.CommonCopy> parseResponse(String jsonStr) throws HttpResponseResultException {
        return Parser.parseObject(new CommonCopyList(), jsonStr);
    }

    @Override
    protected void onItemClick(View view, CommonCopyList.CommonCopy item, int position) {
        Map<String, Object> params = new HashMap<>();
        // The keys and the fixed approval_status of 6 match the unfiltered list, so an entry opens
        // the same detail view from either page.
        params.put("common_id", item.getId());
        params.put("approval_status", 6);
        LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.COMMON_APPROVAL_DETAIL);
    }
}
