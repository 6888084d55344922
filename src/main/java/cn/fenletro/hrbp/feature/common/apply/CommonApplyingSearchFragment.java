/*
 * Keyword search over the user's own general applications. The search base class calls search,
 * which resets the empty layout and loads page 1. requestPage posts the inherited keyword, a fixed
 * status "1" and the page number, then hands the reply to the base class's handleResponse, or
 * calls onLoadFailed on failure. parseResponse reads the reply into a CommonApplyList, and tapping
 * a row opens the shared approval detail page with status 4.
 */
package cn.fenletro.hrbp.feature.common.apply;

import android.view.View;

import cn.fenletro.hrbp.bean.CommonApplyList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.AttendanceSearchBaseListFragment;
import cn.fenletro.hrbp.feature.common.support.CommonApplyingAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonApplyingSearchFragment extends AttendanceSearchBaseListFragment<CommonApplyList.CommonApply> {


    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CommonApplyList.CommonApply> createAdapter() {
        // The adapter starts with an empty list and is bound to the RecyclerView inside the base
        // class's recyclerView wrapper.
        return new CommonApplyingAdapter(recyclerView.getRecyclerView(), new ArrayList<CommonApplyList.CommonApply>());
    }

    @Override
    public void search(String mKeyWordStr) {
        // Sets the empty layout to type 2 before loading, and then always restarts from page 1.
        this.emptyLayout.setErrorType(2);
        this.requestPage(1);
    }

    @Override
    protected void requestPage(int current_page) {
        // The page number is sent as a string, so page 3 becomes "3". The status value stays "1"
        // on every page.
        Map params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("status", "1");
        params.put("page", current_page + "");
        // Results come back through this callback: the raw reply text goes to handleResponse on
        // success, and onLoadFailed runs on failure.
        DataManage.sendRequest("/personal/api/generalMySendList", true, null, params, new RequestCallBack() {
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
    protected ListEntityImpl<CommonApplyList.CommonApply> parseResponse(String content) throws HttpResponseResultException {
        // Fills a new CommonApplyList from the reply text; a bad reply can surface as the declared
        // HttpResponseResultException.
        CommonApplyList commonApplyList = Parser.parseObject(new CommonApplyList(), content);
        return commonApplyList;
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
        // This runs for every code, 504 included, so base error handling happens at once while the
        // login prompt is open. The list reloads only after login succeeds.
        super.onRequestError(error_code, errorMsg);
    }

    @Override
    protected void onItemClick(View view, CommonApplyList.CommonApply entity, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("common_id", entity.getId());
        // The detail page gets the row id under common_id and approval_status 4. The approval
        // lists in the other package open the same page with 3 or 2.
        map.put("approval_status", 4);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.COMMON_APPROVAL_DETAIL);
    }

}
