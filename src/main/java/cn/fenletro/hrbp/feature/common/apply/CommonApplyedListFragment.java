/*
 * Lists the user's completed general requests, one page at a time, from generalMySendList with
 * status "2". A 504 error starts the login flow and reloads after it succeeds. Between onStart and
 * onStop the fragment is registered on the EventBus, and an "apply_resubmit" event with status 4
 * reloads the list. Tapping a row opens the request detail with approval_status 5.
 */
package cn.fenletro.hrbp.feature.common.apply;

import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonApplyList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.common.support.CommonApplyedAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CommonApplyedListFragment extends
        LsBaseListRecyclerViewFragment<CommonApplyList.CommonApply> {
    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CommonApplyList.CommonApply> createAdapter() {
        return new CommonApplyedAdapter(recyclerView.getRecyclerView(),
                new ArrayList<CommonApplyList.CommonApply>());
    }

    @Override
    protected void requestPage(int page) {
        Map<String, String> params = new HashMap<>();
        // Status "2" selects completed requests; the in-progress list sends "1" to the same path.
        params.put("status", "2");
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
        // For 504 the login flow runs and the list refreshes after success. The base error
        // handling still runs for every code, 504 included.
        if (failedCode == 504)
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    refresh();
                }
            });
        super.onRequestError(failedCode, errorMsg);
    }

    @Override
    protected void onItemClick(View view, CommonApplyList.CommonApply bean, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("common_id", bean.getId());
        // Completed rows open the detail page with approval_status 5, while in-progress rows use
        // 4.
        map.put("approval_status", 5);
        LsSimpleBackActivity.start(mActivity, map, SimpleBackPage.COMMON_APPROVAL_DETAIL);
    }

	@Override
	public void onStart() {
		// Registration lasts only from onStart to onStop, so events posted while the fragment is
		// stopped are not received here.
		EventBus.getDefault().register(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscriber(tag = "apply_resubmit")
	protected void acceptEventBus(AndroidBUSBean busBean) {
		// Only status 4 triggers a reload; other statuses on this tag are ignored.
		switch (busBean.getStatus()) {
		case 4:
			refreshList();
			break;
		}
	}
}
