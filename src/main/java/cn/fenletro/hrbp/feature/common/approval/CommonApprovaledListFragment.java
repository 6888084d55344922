/*
 * Lists general approvals the user has already handled, one page at a time. requestPage sends only
 * the page number to the approved-list endpoint. The reply goes to the base class's
 * handleResponse, or onLoadFailed runs on failure, and parseResponse reads the reply into a
 * CommonApprovalList. A 504 error also starts a login that reloads the list on success. Tapping a
 * row opens the shared approval detail page with status 3.
 */
package cn.fenletro.hrbp.feature.common.approval;

import android.view.View;

import cn.fenletro.hrbp.bean.CommonApprovalList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.common.support.CommonApprovaledAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonApprovaledListFragment extends LsBaseListRecyclerViewFragment<CommonApprovalList.CommonApproval> {


    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CommonApprovalList.CommonApproval> createAdapter() {
        // The adapter starts with an empty list, bound to the RecyclerView inside the base class's
        // recyclerView wrapper.
        return new CommonApprovaledAdapter(recyclerView.getRecyclerView(), new ArrayList<CommonApprovalList.CommonApproval>());
    }

    @Override
    protected void requestPage(int current_page) {
        Map params = new HashMap<>();
        // No keyword or status is sent here; the page number goes as a string, so page 2 becomes
        // "2".
        params.put("page", current_page + "");
        // The reply text goes to handleResponse on success, and onLoadFailed runs on failure.
        DataManage.sendRequest("/personal/api/generalApprovedList", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<CommonApprovalList.CommonApproval> parseResponse(String content) throws HttpResponseResultException {
        // Fills a new CommonApprovalList from the reply text; a bad reply can surface as the
        // declared HttpResponseResultException.
        CommonApprovalList commonApprovalList = Parser.parseObject(new CommonApprovalList(), content);
        return commonApprovalList;
    }

    @Override
    protected void onRequestError(int error_code, String errorMsg) {
        // 504 asks the user to log in again, then reloads
        if (error_code == 504) {
            LoginUtils.login(activity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    refresh();
                }
            });
        }
        // Runs for every code, 504 included, so base error handling is not skipped while the user
        // logs in.
        super.onRequestError(error_code, errorMsg);
    }

    @Override
    protected void onItemClick(View view, CommonApprovalList.CommonApproval entity, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("common_id", entity.getId());
        // Status 3 matches what the approved search page sends for the same detail page.
        map.put("approval_status", 3);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.COMMON_APPROVAL_DETAIL);
    }

}
