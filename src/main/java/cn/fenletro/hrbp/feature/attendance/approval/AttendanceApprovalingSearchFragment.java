/*
 * Keyword search over pending leave requests, offering the same in-row agree action as the pending
 * list but against the kaoqin endpoints. search restarts from page 1. requestPage posts the
 * inherited keyword and the page as a string to myCheckVacate, passing the body to handleResponse
 * or calling onLoadFailed. Agreeing submits the row's id with result 1 to vacateCheck and reloads
 * the results when the server returns code 0. Like the pending list, it listens on the EventBus
 * while started and reloads on "approval_success" with status 3.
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
import cn.fenletro.hrbp.feature.attendance.AttendanceSearchBaseListFragment;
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

public class AttendanceApprovalingSearchFragment extends AttendanceSearchBaseListFragment<ApprovalingList.Approvaling> implements AttendanceApprovalingAdapter.OnAttendanceApprovalListener {
    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovalingList.Approvaling> createAdapter() {
        AttendanceApprovalingAdapter adapter = new AttendanceApprovalingAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovalingList.Approvaling>());
        // Hooks the adapter's row buttons to onAgree and onRefuse in this fragment.
        adapter.setListener(this);
        return adapter;
    }


    @Override
    public void search(String key) {
        // As in the approved search, each search sets error type 2 on the empty layout and
        // restarts from page 1.
        emptyLayout.setErrorType(2);
        requestPage(1);
    }
    @Override
    protected void requestPage(int page) {
        // All values go as strings; for example, page 1 is sent as "1". There is no node_type
        // entry, which the approved search adds when it posts to this same path.
        Map params = new HashMap<String, String>();
        params.put("keyword", keyword);
        params.put("page", page + "");
        DataManage.request("/kaoqin/api/myCheckVacate", true, null, params, new RequestCallBack() {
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
        // Agree is sent as result 1 to vacateCheck, whereas the pending list sends status 2 for
        // agree to its own check endpoint.
        submitApproval(entity, 1);
    }

    @Override
    public void onRefuse(ApprovalingList.Approvaling entity) {
    }

    private void submitApproval(ApprovalingList.Approvaling entity, final int result) {
        showLoadingDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // The id and result are both sent as strings, for example result 1 as "1", and no check_id
        // is included, unlike the pending list's submission.
        params.put("vacate_id", entity.getId() + "");
        params.put("result", result + "");
        DataManage.request("/kaoqin/api/vacateCheck", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(content);
                    // Code 0 reloads the results. Any other code goes to onRequestError, and the
                    // server message is shown.
                    if (response.getCode() == 0) {
                        refreshList();
                        ToastUtils.show(mContext, "提交成功!");
                    } else {
                        onRequestError(response.getCode(), response.getMsg());
                        ToastUtils.show(mContext, response.getMsg().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A network failure adds no handling here beyond the base callback, and the shown
                // results stay unchanged.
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
        // The detail page gets the row's getId value as vacate_id, without a check_id.
        params.put("vacate_id", entity.getId());
        LsSimpleBackActivity.start(mContext, params, SimpleBackPage.APPROVAL_DETAIL);
    }


    /*********** subscribe event & register *************/
    @Override
    public void onStart() {
        // Registration and unregistration are paired across onStart and onStop, so events are
        // delivered only while the fragment is started.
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
        // Only status 3 reloads the search results; any other status carried on this tag is
        // ignored.
        switch (obj.getStatus()) {
            case 3:
                refreshList();
                break;
        }
    }
}
