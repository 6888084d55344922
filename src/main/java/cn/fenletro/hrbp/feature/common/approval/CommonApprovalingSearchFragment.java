/*
 * Keyword search over general approvals waiting for the user. When the search base class calls
 * search, the empty layout is reset and page 1 is loaded. requestPage sends the inherited keyword
 * and the page number to the pending-list endpoint, then hands the reply to handleResponse, or
 * calls onLoadFailed on failure. parseResponse reads the reply into a CommonApprovalList. While
 * the fragment is registered on the default EventBus, between onCreate and onDestroy, an
 * approval_success event with status 3 reloads the results.
 */
package cn.fenletro.hrbp.feature.common.approval;

import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonApprovalList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.AttendanceSearchBaseListFragment;
import cn.fenletro.hrbp.feature.common.support.CommonApprovalingAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CommonApprovalingSearchFragment  extends AttendanceSearchBaseListFragment<CommonApprovalList.CommonApproval> {


    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CommonApprovalList.CommonApproval> createAdapter() {
        // Uses the pending list's adapter, so search results look like that list's rows. It starts
        // from an empty list.
        return new CommonApprovalingAdapter(recyclerView.getRecyclerView(), new ArrayList<CommonApprovalList.CommonApproval>());
    }

    @Override
    public void search(String mKeyWordStr) {
        // Sets the empty layout to type 2, then always requests page 1, so each search restarts
        // from the first page.
        this.emptyLayout.setErrorType(2);
        this.requestPage(1);
    }

    @Override
    protected void requestPage(int current_page) {
        // Unlike the pending list, this request adds the keyword field from the base class. The
        // page number is sent as a string, so page 5 becomes "5".
        Map params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", current_page + "");
        // The raw reply goes to handleResponse on success, and onLoadFailed runs on failure.
        DataManage.sendRequest("/personal/api/generalMyList", true, null, params, new RequestCallBack() {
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
        // Runs for every code, so the base error handling is not held back while the login prompt
        // is shown for a 504.
        super.onRequestError(error_code, errorMsg);
    }

    @Override
    protected void onItemClick(View view, CommonApprovalList.CommonApproval entity, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("common_id", entity.getId());
        // Status 2 matches the pending list, so a row opens the same detail view from either page.
        map.put("approval_status", 2);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.COMMON_APPROVAL_DETAIL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the bus stops calling into
        // this fragment once it is destroyed.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so no bus event reaches this fragment after
        // onDestroy.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives events posted under the approval_success tag. Only status 3 triggers a reload; any
     * other status falls out of the switch with no change, and there is no default branch.
     */
    @Subscriber(tag = "approval_success")
    protected void acceptEventBus(AndroidBUSBean bean) {
        switch (bean.getStatus()) {
            case 3:
                refresh();

                break;

        }
    }


}
