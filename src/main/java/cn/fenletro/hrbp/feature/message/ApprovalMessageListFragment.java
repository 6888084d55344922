/*
 * Shows the paged list of approval notifications and opens the matching approval detail screen
 * when one is tapped. Paging, selection mode and batch deletion come from MessageBaseListFragment.
 * This class supplies the adapter, the list endpoint, the ApprovalMessage parser and message type
 * 1. Taps and long presses arrive from the adapter through OnMessageClickListener, so
 * createAdapter must register this fragment as the adapter's listener.
 */
package cn.fenletro.hrbp.feature.message;

import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.ApprovalMessage;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.message.support.ApprovalMessageAdapter;
import cn.fenletro.hrbp.feature.message.support.MessageBaseAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApprovalMessageListFragment extends MessageBaseListFragment<ApprovalMessage.Message> implements
        MessageBaseAdapter.OnMessageClickListener {

    @Override
    protected void initData() {
        super.initData();
        // Assigned after super.initData returns. deleteSelected sends this value as the type field
        // of the delete request.
        messageType = 1;
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovalMessage.Message> createAdapter() {
        // The adapter is kept in the base class field typed as MessageBaseAdapter, where selection
        // mode reads and sets its mode. It is also returned for the list base class to use.
        adapter = new ApprovalMessageAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovalMessage.Message>());
        adapter.setListener(this);
        return adapter;
    }

    protected void onItemClick(View view, ApprovalMessage.Message message, int position) {

    }

    @Override
    protected void requestPage(final int page) {
        // The base call resets selection to normal mode when page is 1, before the request goes
        // out.
        super.requestPage(page);
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // A successful body goes to the inherited handleResponse. A failed request only calls
        // onLoadFailed and parses nothing.
        DataManage.request("/notification_check_list", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<ApprovalMessage.Message> parseResponse(String responese) throws HttpResponseResultException {
        return Parser.parseObject(new ApprovalMessage(), responese);
    }

    @Override
    public void onItemLongClick(Object bean) {
        startSelection((ApprovalMessage.Message) bean);
    }

    @Override
    public void onItemClick(Object bean) {
        openDetail((ApprovalMessage.Message) bean);
    }

    public void openDetail(ApprovalMessage.Message bean) {
        // check_type picks the screen. Type 1 opens the attendance approval detail with the vacate
        // and check ids and an approval_message flag. Type 2 opens the salary check detail,
        // passing vacate_id under the key id. Any other value opens nothing.
        if (bean.getCheck_type() == 1) {
            Map<String, Object> params = new HashMap<>();
            params.put("vacate_id", bean.getVacate_id());
            params.put("check_id", bean.getCheck_id());
            params.put("approval_message", true);
            LsSimpleBackActivity.start(activity, params, SimpleBackPage.ATTENDANCE_APPROVAL_DETAIL);
        } else if (bean.getCheck_type() == 2) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", bean.getVacate_id());
            LsSimpleBackActivity.start(activity, params, SimpleBackPage.SALARY_CHECK_DETAIL);
        }
    }

    /**
     * The long-pressed message is not marked here. enterSelectionMode only acts in normal mode, so
     * a long press while already selecting changes nothing.
     */
    public void startSelection(ApprovalMessage.Message message) {
        enterSelectionMode();
    }

}
