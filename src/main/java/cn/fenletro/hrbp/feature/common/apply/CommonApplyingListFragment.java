/*
 * Lists the user's general requests that are still in progress, one page at a time, from
 * generalMySendList with status "1". A 504 error starts the login flow and refreshes once it
 * succeeds, and the base error handling runs for every code. Tapping a row opens the request
 * detail with approval_status 4. Unlike the completed list, it does not register on the EventBus,
 * so it reloads only through refresh or paging.
 */
package cn.fenletro.hrbp.feature.common.apply;

import android.view.View;

import cn.fenletro.hrbp.bean.CommonApplyList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.common.support.CommonApplyingAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonApplyingListFragment extends LsBaseListRecyclerViewFragment<CommonApplyList.CommonApply> {
    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CommonApplyList.CommonApply> createAdapter() {
        return new CommonApplyingAdapter(recyclerView.getRecyclerView(),
                new ArrayList<CommonApplyList.CommonApply>());
    }

    @Override
    protected void requestPage(int page) {
        Map<String, String> params = new HashMap<>();
        // Status "1" selects in-progress requests; the completed list and its search send "2" to
        // the same path.
        params.put("status", "1");
        params.put("page", "" + page);
        DataManage.get("/personal/api/generalMySendList", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<CommonApplyList.CommonApply> parseResponse(String response) throws HttpResponseResultException {
        return Parser.parseObject(new CommonApplyList(), response);
    }

    @Override
    protected void onRequestError(int failedCode, String errorMsg) {
        // For 504 the login flow runs first and the list refreshes on success; other codes go
        // straight to the base handling below.
        if (failedCode == 504)
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    refresh();
                }
            });
        super.onRequestError((failedCode), errorMsg);
    }

    @Override
    protected void onItemClick(View view, CommonApplyList.CommonApply bean, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("common_id", bean.getId());
        // In-progress rows open the shared detail page with approval_status 4, where completed
        // rows pass 5.
        map.put("approval_status", 4);
        LsSimpleBackActivity.start(mActivity, map, SimpleBackPage.COMMON_APPROVAL_DETAIL);
    }
}
