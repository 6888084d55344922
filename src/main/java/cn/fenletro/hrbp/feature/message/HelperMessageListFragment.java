/*
 * Shows the paged list of help notifications. A tap opens HelperDetailFragment for the entry's
 * helper id. Paging, selection mode and batch deletion come from MessageBaseListFragment. This
 * class supplies the adapter, the list endpoint, the HelperMessage parser and message type 4. The
 * adapter reports taps and long presses back through OnMessageClickListener, which createAdapter
 * registers.
 */
package cn.fenletro.hrbp.feature.message;

import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.HelperMessage;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.message.support.HelperMessageAdapter;
import cn.fenletro.hrbp.feature.message.support.MessageBaseAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HelperMessageListFragment extends MessageBaseListFragment<HelperMessage.Message> implements
        MessageBaseAdapter.OnMessageClickListener {

    @Override
    protected void initData() {
        super.initData();
        // Sent as the type field when deleteSelected posts to the delete endpoint.
        messageType = 4;
    }

    @Override
    protected LsBaseRecyclerViewAdapter<HelperMessage.Message> createAdapter() {
        // Stored in the base class field so that the selection-mode code can read and set the
        // adapter's mode.
        adapter = new HelperMessageAdapter(recyclerView.getRecyclerView(), new ArrayList<HelperMessage.Message>());
        adapter.setListener(this);
        return adapter;
    }

    protected void onItemClick(View view, HelperMessage.Message message, int position) {

    }

    @Override
    protected void requestPage(final int page) {
        super.requestPage(page);
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // The page number is sent as an int. A successful body goes to the inherited
        // handleResponse, and a failure calls onLoadFailed.
        DataManage.request("/notification_helper_list", true, null, params, new RequestCallBack() {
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
    protected ListEntityImpl<HelperMessage.Message> parseResponse(String responese) throws HttpResponseResultException {
        return Parser.parseObject(new HelperMessage(), responese);
    }

    @Override
    public void onItemLongClick(Object bean) {
        startSelection((HelperMessage.Message) bean);
    }

    @Override
    public void onItemClick(Object bean) {
        openDetail((HelperMessage.Message) bean);
    }

    public void openDetail(HelperMessage.Message bean) {
        Map<String, Object> params = new HashMap<>();
        // helper_id is turned into a String because HelperDetailFragment reads it with
        // getStringExtra under the same EXTRA_ID key.
        params.put(HelperDetailFragment.EXTRA_ID, bean.getHelper_id() + "");
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.HELPER_DETAIL);
    }

    public void startSelection(HelperMessage.Message message) {
        // The tapped message itself is not selected here. Selection mode is entered only from
        // normal mode.
        enterSelectionMode();
    }

}
