/*
 * Lists leave requests waiting for the user's approval and lets the user agree or refuse directly
 * from a row. The adapter made in createAdapter reports button taps back to this fragment as its
 * listener. onAgree and onRefuse call submitApproval with status 2 or 3, which posts vacate_id,
 * check_id and status to the check endpoint and reloads the list when the server returns code 0.
 * Paging works like the approved list but against the check-list endpoint. While started, the
 * fragment is registered on the EventBus and reloads when an "approval_success" event with status
 * 3 arrives.
 */
package cn.fenletro.hrbp.feature.attendance.approval;

import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.ApprovalingList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.AttendanceBaseListFragment;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceApprovalingAdapter;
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

public class AttendanceApprovalingListFragment extends AttendanceBaseListFragment<ApprovalingList.Approvaling> implements AttendanceApprovalingAdapter.OnAttendanceApprovalListener {
    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovalingList.Approvaling> createAdapter() {
        AttendanceApprovalingAdapter adapter = new AttendanceApprovalingAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovalingList.Approvaling>());
        // Without this, the adapter's agree and refuse taps would never reach onAgree and
        // onRefuse.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected void requestPage(int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vacate_type", filterType);
        params.put("page", page);
        DataManage.request("/adapp_vacate_check_list", true, null, params, new RequestCallBack() {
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
    protected ListEntityImpl<ApprovalingList.Approvaling> parseResponse(String content) throws HttpResponseResultException {
        return Parser.parseObject(new ApprovalingList(), content);
    }

    @Override
    public void onAgree(ApprovalingList.Approvaling entity) {
        // Agree is sent as status 2 and refuse as 3 in the request that submitApproval builds.
        submitApproval(entity, 2);
    }

    @Override
    public void onRefuse(ApprovalingList.Approvaling entity) {
        submitApproval(entity, 3);
    }

    private void submitApproval(ApprovalingList.Approvaling entity, final int result) {
        // Paired with dismissDialog in onFinish, so the indicator is not cleared in the success or
        // failure branches themselves.
        showLoadingDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // Both ids come from the tapped row, so a row must carry vacate_id and check_id for the
        // submission to identify the approval step.
        params.put("vacate_id", entity.getVacate_id());
        params.put("check_id", entity.getCheck_id());
        params.put("status", result);
        DataManage.request("/adapp_vacate_check", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(content);
                    // Code 0 reloads the list from the server. Any other code goes to onRequestError,
                    // and the server message is shown.
                    if (response.getCode() == 0) {
                        refreshList();
                        ToastUtils.show(mContext, "提交成功!");
                    } else {
                        onRequestError(response.getCode(), response.getMsg());
                        ToastUtils.show(mContext, response.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A network failure adds nothing beyond the base callback's handling: no toast is
                // shown here and the list stays as it was.
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }


    @Override
    protected void onItemClick(View v, ApprovalingList.Approvaling entity, int position) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vacate_id", entity.getVacate_id());
        // Unlike the approved list, the detail page also receives check_id along with vacate_id.
        params.put("check_id", entity.getCheck_id());
        LsSimpleBackActivity.start(mContext, params, SimpleBackPage.APPROVAL_DETAIL);
    }


    /*********** subscribe event & register *************/
    @Override
    public void onStart() {
        // Registering in onStart and unregistering in onStop keeps the two calls paired, so events
        // arrive only while the fragment is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "approval_success")
    protected void acceptEventBus(AndroidBUSBean obj) {
        // Events with this tag reload the list only when their status is 3; any other status is
        // ignored.
        switch (obj.getStatus()) {
            case 3:
                refreshList();
                break;
        }
    }
}
