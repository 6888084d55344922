/*
 * Pending-approval list page, where each row can be approved or refused in place or tapped to open
 * its detail. The adapter sends approve and refuse actions to this fragment, which picks the
 * endpoint and parameters by item type. submitApproval posts them with a loading dialog and
 * reloads the list on a code 0 reply. The list is also reloaded when an "approval_success" event
 * with status 3 arrives while the fragment is started.
 */
package cn.fenletro.hrbp.feature.home;

import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.home.CheckingList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.home.base.CheckingListBaseFragment;
import cn.fenletro.hrbp.feature.home.support.CheckingListAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 首页-待审批-待我审批的
 */
public class CheckingListFragment extends CheckingListBaseFragment implements CheckingListAdapter.OnCheckingApprovalListener {

    @Override
    protected LsBaseRecyclerViewAdapter<CheckingList.Checking> createAdapter() {
        // Built with an empty list over the inner RecyclerView of the wrapper widget.
        CheckingListAdapter checkingListAdapter = new CheckingListAdapter(recyclerView.getRecyclerView(), new ArrayList<CheckingList.Checking>());
        // Without this listener, the rows' approve and refuse actions would reach no handler.
        checkingListAdapter.setApprovalListener(this);
        return checkingListAdapter;
    }

    @Override
    public void onApprove(CheckingList.Checking item) {
        // To approve, type 7 items go to /app_hander_approval with id and type 1. Other items go
        // to /adapp_vacate_check with vacate_id, check_id and status 2.
        if (item.getType() == 7) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", item.getDoc_id());
            params.put("type", 1);
            submitApproval("/app_hander_approval", params);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("vacate_id", item.getDoc_id());
            params.put("check_id", item.getCheck_id());
            params.put("status", 2);
            submitApproval("/adapp_vacate_check", params);
        }
    }

    @Override
    public void onRefuse(CheckingList.Checking item) {
        // Refuse works like onApprove but sends type 2 or status 3 where approve sends 1 or 2.
        if (item.getType() == 7) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", item.getDoc_id());
            params.put("type", 2);
            submitApproval("/app_hander_approval", params);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("vacate_id", item.getDoc_id());
            params.put("check_id", item.getCheck_id());
            params.put("status", 3);
            submitApproval("/adapp_vacate_check", params);
        }
    }

    private void submitApproval(String api, Map<String, Object> params) {
        // The dialog is shown before the request and dismissed only in onFinish.
        showLoadingDialog();
        DataManage.request(api, true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // A reply that fails to parse is only printed: no toast appears and the list
                    // is not reloaded.
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                    // Code 0 is success. Any other code goes to onRequestError first, then the server
                    // message is shown.
                    if (response.getCode() == 0) {
                        // On success the list is loaded again, so the items still pending stay.
                        refresh();
                        ToastUtils.show(activity, "提交成功!");
                    } else {
                        // onRequestError gets the server code and message before the toast. A
                        // subclass override, such as the search page's login on -2, therefore runs
                        // here too.
                        onRequestError(response.getCode(), response.getMsg());
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                // A network failure adds nothing beyond the base callback here.
                super.onFailure(strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    @Override
    protected void onItemClick(View view, CheckingList.Checking item, int position) {
        if (item.getType() == 7) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", item.getDoc_id());
            LsSimpleBackActivity.start(activity, params, SimpleBackPage.SALARY_CHECK_DETAIL);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("vacate_id", item.getDoc_id());
            // The attendance detail also gets check_id, the same keys sent on approve and refuse.
            params.put("check_id", item.getCheck_id());
            LsSimpleBackActivity.start(activity, params, SimpleBackPage.ATTENDANCE_APPROVAL_DETAIL);
        }
    }

    @Override
    public void onStart() {
        // Paired with the unregister in onStop, so events arrive only between start and
        // stop.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only status 3 on "approval_success" takes effect, reloading the list as a local successful
     * submit does. Other statuses are ignored.
     */
    @Subscriber(tag = "approval_success")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        switch (busBean.getStatus()) {
            case 3:
                refresh();
                break;
        }
    }
}
