/*
 * Shows the paged list of public notices. A tap opens the bulletin detail screen for the notice's
 * public id. Paging, selection mode and batch deletion come from MessageBaseListFragment. This
 * class supplies the adapter, the list endpoint, the NoticeMessage parser and message type 3.
 * Adapter taps and long presses come back through OnMessageClickListener, which createAdapter
 * registers.
 */
package cn.fenletro.hrbp.feature.message;

import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.NoticeMessage;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.message.support.MessageBaseAdapter;
import cn.fenletro.hrbp.feature.message.support.NoticeMessageAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoticeMessageListFragment extends MessageBaseListFragment<NoticeMessage.Message> implements
        MessageBaseAdapter.OnMessageClickListener {

    @Override
    protected void initData() {
        super.initData();
        // Sent as the type field of the delete request for notices.
        messageType = 3;
    }

    @Override
    protected LsBaseRecyclerViewAdapter<NoticeMessage.Message> createAdapter() {
        // Kept in the base field so that selection mode can read and change the adapter's mode.
        adapter = new NoticeMessageAdapter(recyclerView.getRecyclerView(), new ArrayList<NoticeMessage.Message>());
        adapter.setListener(this);
        return adapter;
    }

    protected void onItemClick(View view, NoticeMessage.Message message, int position) {

    }

    @Override
    protected void requestPage(final int page) {
        super.requestPage(page);
        Map<String, Object> params = new HashMap<>();
        // This list sends the page as a String, while the other message lists send an int.
        params.put("page", String.valueOf(page));
        DataManage.request("/notification_public_list", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A successful body is handed to the inherited handleResponse. A failure calls
                // onLoadFailed instead.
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
    protected ListEntityImpl<NoticeMessage.Message> parseResponse(String responese) throws HttpResponseResultException {
        return Parser.parseObject(new NoticeMessage(), responese);
    }

    @Override
    public void onItemLongClick(Object bean) {
        startSelection((NoticeMessage.Message) bean);
    }

    @Override
    public void onItemClick(Object bean) {
        openDetail((NoticeMessage.Message) bean);
    }

    public void openDetail(NoticeMessage.Message bean) {
        Map<String, Object> params = new HashMap<>();
        // public_id is passed under the key id to the bulletin detail screen.
        params.put("id", bean.getPublic_id());
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.BULLETIN_DETAIL);
    }

    public void startSelection(NoticeMessage.Message message) {
        // Selection is entered only from normal mode. The long-pressed notice is not marked here.
        enterSelectionMode();
    }

}
