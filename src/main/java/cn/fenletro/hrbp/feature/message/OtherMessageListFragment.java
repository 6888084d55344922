/*
 * Shows the paged list of other notifications with the shared selection and batch-delete behaviour
 * of MessageBaseListFragment. This class supplies an adapter built with the activity, the list
 * endpoint and the OtherMessage parser. It does not override initData and never assigns
 * messageType, so the delete request sends whatever that field holds, which is the int default 0
 * when it is never set.
 */
package cn.fenletro.hrbp.feature.message;

import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.OtherMessage;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.message.support.MessageBaseAdapter;
import cn.fenletro.hrbp.feature.message.support.OtherMessageAdapter;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OtherMessageListFragment extends MessageBaseListFragment<OtherMessage.Message> implements
        MessageBaseAdapter.OnMessageClickListener {

    @Override
    protected LsBaseRecyclerViewAdapter<OtherMessage.Message> createAdapter() {
        // Unlike the other list adapters, this one also receives the activity.
        adapter = new OtherMessageAdapter(activity, recyclerView.getRecyclerView(), new ArrayList<OtherMessage.Message>());
        adapter.setListener(this);
        return adapter;
    }

    protected void onItemClick(View view, OtherMessage.Message message, int position) {

    }

    @Override
    protected void requestPage(final int page) {
        super.requestPage(page);
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // The page is sent as an int. A successful body goes to handleResponse, and a failure goes
        // to onLoadFailed.
        DataManage.request("/notification_other_list", true, null, params, new RequestCallBack() {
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
    protected ListEntityImpl<OtherMessage.Message> parseResponse(String responese) throws HttpResponseResultException {
        return Parser.parseObject(new OtherMessage(), responese);
    }

    @Override
    public void onItemLongClick(Object bean) {
        // OtherMessage items carry aniStatus, which applyStatusToItems updates on each positive
        // mode change.
        startSelection((OtherMessage.Message) bean);
    }

    @Override
    public void onItemClick(Object bean) {
        onMessageOpen((OtherMessage.Message) bean);
    }

    public void onMessageOpen(OtherMessage.Message bean) {

    }

    public void startSelection(OtherMessage.Message message) {
        // Selection mode is entered only when the list is currently in normal mode.
        enterSelectionMode();
    }

}
