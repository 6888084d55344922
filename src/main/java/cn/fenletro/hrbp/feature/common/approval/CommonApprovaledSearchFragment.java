/*
 * Keyword search over the general approvals the user has already handled. When the search base
 * class calls search, the empty layout is reset and page 1 is requested. requestPage sends the
 * inherited keyword and the page number to the same endpoint the approved list uses, then passes
 * the reply to handleResponse, or calls onLoadFailed on failure. parseResponse reads the reply
 * into a CommonApprovalList. Rows open the shared detail page with status 3, and a 504 error
 * prompts a login that reloads the list.
 */
package cn.fenletro.hrbp.feature.common.approval;

import android.view.View;

import cn.fenletro.hrbp.bean.CommonApprovalList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.AttendanceSearchBaseListFragment;
import cn.fenletro.hrbp.feature.common.support.CommonApprovaledAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonApprovaledSearchFragment extends AttendanceSearchBaseListFragment<CommonApprovalList.CommonApproval> {

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CommonApprovalList.CommonApproval> createAdapter() {
        // Uses the same adapter as the approved list, so search results render like that list's
        // rows, starting from an empty list.
        return new CommonApprovaledAdapter(recyclerView.getRecyclerView(), new ArrayList<CommonApprovalList.CommonApproval>());
    }

    @Override
    public void search(String mKeyWordStr) {
        // Sets the empty layout to type 2, then always requests page 1, so each new search starts
        // from the top.
        this.emptyLayout.setErrorType(2);
        this.requestPage(1);
    }

    @Override
    protected void requestPage(int current_page) {
        // The only difference from the approved list's request is the keyword field taken from the
        // base class. The page goes as a string, so page 4 becomes "4".
        Map params = new HashMap<>();
        params.put("keyword",keyword);
        params.put("page", current_page + "");
        // The raw reply goes to handleResponse on success, and onLoadFailed runs on failure.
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
        // Runs for all codes, so a 504 gets both the base error handling and the login prompt.
        super.onRequestError(error_code, errorMsg);
    }

    @Override
    protected void onItemClick(View view, CommonApprovalList.CommonApproval entity, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("common_id", entity.getId());
        // Status 3 is the same value the approved list sends, so both routes open the detail page
        // alike.
        map.put("approval_status", 3);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.COMMON_APPROVAL_DETAIL);
    }

}
