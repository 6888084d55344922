/*
 * Lists general approvals waiting for the user, one page at a time, from the pending-list
 * endpoint. The reply goes to handleResponse, or onLoadFailed runs on failure, and parseResponse
 * reads it into a CommonApprovalList. The fragment is registered on the default EventBus from
 * onCreate until onDestroy. While registered, an approval_success event with status 3 reloads the
 * list. Rows open the shared detail page with status 2, and a 504 error prompts a login that
 * reloads on success.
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
import cn.fenletro.hrbp.feature.common.support.CommonApprovalingAdapter;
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

public class CommonApprovalingListFragment extends LsBaseListRecyclerViewFragment<CommonApprovalList.CommonApproval> {



    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CommonApprovalList.CommonApproval> createAdapter() {
        // The adapter starts with an empty list, bound to the RecyclerView inside the base class's
        // recyclerView wrapper.
        return new CommonApprovalingAdapter(recyclerView.getRecyclerView(), new ArrayList<CommonApprovalList.CommonApproval>());
    }

    @Override
    protected void requestPage(int current_page) {
        Map params = new HashMap<>();
        // Only the page number is sent, as a string: page 1 becomes "1".
        params.put("page", current_page + "");
        // The reply text goes to handleResponse on success, and onLoadFailed runs on failure.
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
        // Runs for every code, so a 504 gets the base error handling as well as the login prompt.
        super.onRequestError(error_code, errorMsg);
    }

    @Override
    protected void onItemClick(View view, CommonApprovalList.CommonApproval entity, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("common_id", entity.getId());
        // Status 2 is shared with the pending search page. The approved pages send 3 and the
        // applying search sends 4.
        map.put("approval_status", 2);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.COMMON_APPROVAL_DETAIL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before the base creation runs. It is paired with the unregister in
        // onDestroy; without that, the bus would keep calling into a destroyed fragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown runs, mirroring the order in onCreate, where
        // registration comes first.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The bus calls this method for events posted under the approval_success tag. Only status 3
     * reloads the list; any other status, such as 2, leaves the list as it is.
     */
    @Subscriber(tag = "approval_success")
    protected void acceptEventBus(AndroidBUSBean bean) {
        switch (bean.getStatus()) {
            case 3:
                refresh();
                break;

            default:

                break;
        }
    }
}
