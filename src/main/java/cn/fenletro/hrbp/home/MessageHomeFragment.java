/*
 * Builds the message tab: a server list of notification categories merged with one entry
 * summarising the latest instant-messaging conversation from RongIM. loadData requests unread
 * notifications and hands the reply to handleResponse, with parseResponse supplying the
 * MessageHome parse. bindData then posts the server unread count, keeps the item list and calls
 * loadConversations, whose callback installs the adapter and the empty state. loadConversations
 * finds the newest conversation and the total IM unread count, replaces a type 7 item with a fresh
 * one placed by time, and posts the combined badge. Reloads happen on every onResume, on return
 * from a request-108 page and on a refresh_im event with status 1.
 */
package cn.fenletro.hrbp.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.MessageHome;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.home.support.MessageHomeAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.MorePopWindow;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MessageHomeFragment extends LsBaseSimpleFragment implements AdapterView.OnItemClickListener, MainActivity.OnTabSelectedListener, MorePopWindow.PopClickListener {

    /**
     * Created in bindData's callback. The status 0 event path calls notifyDataSetChanged on it
     * after messageList has been edited.
     */
    private MessageHomeAdapter adapter;
    /**
     * Taken from the entity in bindData, then edited in place by loadConversations: the first type
     * 7 item is removed and a new one inserted.
     */
    private List<MessageHome.Item> messageList;

    @BindView(id = R.id.lv_message)
    private ListView mLvMessage;

    @Override
    protected Entity parseResponse(String jsonStr) throws HttpResponseResultException {
        return parseMessageHome(jsonStr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_home;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mLvMessage.setOnItemClickListener(this);
        initTitleBar();
    }

    @Override
    protected void loadData() {
        // Only the success path goes on to parsing and bindData. Failure shows the network error
        // view instead.
        DataManage.request("/notification_no_read", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String jsonStr) {
                super.onSuccess(jsonStr);
                MessageHomeFragment.this.handleResponse(jsonStr);
            }

            @Override
            public void onFailure(String strMsg) {
                super.onFailure(strMsg);
                MessageHomeFragment.this.showNetworkError();
            }
        });
    }

    protected MessageHome parseMessageHome(String jsonStr) throws HttpResponseResultException {
        return Parser.parseObject(new MessageHome(), jsonStr);
    }

    @Override
    protected void bindData() {
        // The badge gets the server count first. If loadConversations finds any conversation and
        // the unread count succeeds, it posts again with the IM unread added.
        EventBus.getDefault().post(Integer.valueOf(((MessageHome) entity).getCount()), "message_tip");
        messageList = ((MessageHome) entity).getMessageList();
        // The adapter is built only once the IM merge ends or fails, so the list first appears
        // with the communication item already in place when there is one.
        loadConversations(new UpdateCallback() {
            @Override
            public void onUpdate() {
                adapter = new MessageHomeAdapter(mLvMessage, messageList, R.layout.item_message_home);
                mLvMessage.setAdapter(adapter);
                updateEmptyState();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are routed by their string type. Types 1 to 6 open a page with request 108, so
        // returning reloads the list. Type 7 opens the IM conversation list, and other types do
        // nothing.
        MessageHome.Item item = (MessageHome.Item) parent.getAdapter().getItem(position);
        switch (item.getType()) {
            case "1":
                LsSimpleBackActivity.startForResult(this, null, SimpleBackPage.MESSAGE_APPROVAL, 108);
                break;
            case "3":
                LsSimpleBackActivity.startForResult(this, null, SimpleBackPage.MESSAGE_NOTICE, 108);
                break;
            case "2":
                LsSimpleBackActivity.startForResult(this, null, SimpleBackPage.MESSAGE_SALARY, 108);
                break;
            case "4":
                LsSimpleBackActivity.startForResult(this, null, SimpleBackPage.MESSAGE_HELPER, 108);
                break;
            case "5":
                LsSimpleBackActivity.startForResult(this, null, SimpleBackPage.MESSAGE_OTHER, 108);
                break;
            case "6":
                LsSimpleBackActivity.startForResult(this, null, SimpleBackPage.RADIO_LIST, 108);
                break;
            case "7":
                // Discussion is the only conversation type set to true in the map given to the
                // RongIM conversation list.
                Map<String, Boolean> supportedPrivate = new HashMap<>();
                supportedPrivate.put(Conversation.ConversationType.PRIVATE.getName(), false);
                supportedPrivate.put(Conversation.ConversationType.GROUP.getName(), false);
                supportedPrivate.put(Conversation.ConversationType.DISCUSSION.getName(), true);
                supportedPrivate.put(Conversation.ConversationType.PUBLIC_SERVICE.getName(), false);
                supportedPrivate.put(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), false);
                supportedPrivate.put(Conversation.ConversationType.SYSTEM.getName(), false);
                RongIM.getInstance().startConversationList(mActivity, supportedPrivate); //会话列表界面
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 108 comes from the item pages opened in onItemClick, and any result reloads.
        // Otherwise, result code 1011 carrying a selected list opens GROUP_ADD with it.
        if (requestCode == 108) {
            loadData();
        } else if (resultCode == 1011 && data != null) {
            ArrayList selected = data.getParcelableArrayListExtra("selected");
            if (selected != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("selected", selected);
                LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.GROUP_ADD);
            }
        }
    }

    private void initTitleBar() {
        getTitleBar().setTitle("消息");
        // ContactHomeFragment puts a search icon in this slot, while this tab sets 0 there.
        getTitleBar().setRightIcon2(0);
        final ImageView anchor = (ImageView) getTitleBar().getRightIcon();
        getTitleBar().setRightIcon(R.mipmap.icon_add).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MorePopWindow popWindow = new MorePopWindow(MessageHomeFragment.this.mActivity);
                popWindow.setPopClickListener(MessageHomeFragment.this);
                popWindow.toggleDropDown(anchor);
            }
        });
    }

    @Override
    public void onMenuItemSelected(int position) {
        // This uses the same position-to-page mapping as ContactHomeFragment.onMenuItemSelected.
        switch (position) {
            case 1:
                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.CONTACT_HOME_SINGLE_CHOOSE);
                break;
            case 2:
                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.RADIO_ADD);
                break;
            case 3:
                Map<String, Object> params = new HashMap<>();
                params.put("title", "创建讨论组");
                LsSimpleBackActivity.startForResult(MessageHomeFragment.this, params, SimpleBackPage.CONTACT_HOME_MULTIPLE_CHOOSE, 111);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new request, so the list and badge refresh whenever the fragment
        // returns to the foreground.
        loadData();
    }

    @Override
    public void onTabSelected() {
        initTitleBar();
    }

    @Override
    public void onTabReselected() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy. Dropping either leaves events
        // arriving at a released fragment or never arriving.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Status 0 re-merges only the IM item into the current list and reuses the adapter, and only
     * after a first load has set entity and messageList. Status 1 reloads everything. Other
     * statuses are ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_im")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        switch (busBean.getStatus()) {
            case 0:
                // Before the first bindData there is no list to merge into, so the event is
                // dropped.
                if (entity != null && messageList != null) {
                    loadConversations(new UpdateCallback() {
                        @Override
                        public void onUpdate() {
                            adapter.notifyDataSetChanged();
                            updateEmptyState();
                        }
                    });
                }
                break;
            case 1:
                loadData();
                break;
        }
    }

    private void updateEmptyState() {
        // Empty and non-empty lists choose different error types on the shared empty layout.
        if (messageList.size() == 0) {
            emptyLayout.setErrorType(3);
        } else {
            emptyLayout.setErrorType(4);
        }
    }

    /**
     * When a callback is given, every path ends in callback.onUpdate: no conversations, either
     * RongIM error, or after the merge. Only a successful unread count edits messageList and posts
     * the combined badge.
     */
    private void loadConversations(final UpdateCallback callback) {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback() {

            @Override
            public void onSuccess(Object o) {
                handleConversations((List<Conversation>) o);
            }

            public void handleConversations(List<Conversation> conversations) {
                if (conversations == null || conversations.isEmpty()) {
                    if (callback != null) {
                        callback.onUpdate();
                    }
                } else {
                    // The scan picks the greatest received time instead of trusting list order,
                    // and ties keep the earlier entry. Example: times 100, 300, 300 pick the
                    // second conversation.
                    Conversation latestConversation = conversations.get(0);
                    for (int i = 0; i < conversations.size(); i++) {
                        Conversation conversation = conversations.get(i);
                        if (conversation.getReceivedTime() > latestConversation.getReceivedTime()) {
                            latestConversation = conversation;
                        }
                    }
                    final Conversation finalConversation = latestConversation;
                    RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback() {

                        @Override
                        public void onSuccess(Object o) {
                            handleUnreadCount((Integer) o);
                        }

                        public void handleUnreadCount(final Integer unreadCount) {
                            // The badge is the server count plus the IM total unread, for example
                            // 3 + 5 posts 8. This replaces the server-only value posted in
                            // bindData.
                            EventBus.getDefault().post(Integer.valueOf(((MessageHome) entity).getCount() + unreadCount), "message_tip");

                            // The item time is formatted to the minute. Server item times are
                            // later parsed with the same pattern and compared against this
                            // unformatted millisecond value.
                            long time = finalConversation.getReceivedTime();
                            String formatTime = DateUtils.formatTime(time, "yyyy-MM-dd HH:mm");
                            // Content starts with the sender name and two spaces when the latest
                            // message carries user info, then gains a label by object name.
                            // Unlisted names leave only the name or an empty string.
                            String content = "";
                            MessageContent latestMessage = finalConversation.getLatestMessage();
                            if (latestMessage != null) {
                                UserInfo userInfo = latestMessage.getUserInfo();
                                if (userInfo != null) {
                                    content = userInfo.getName() + "  ";
                                }
                            }
                            switch (finalConversation.getObjectName()) {
                                case "RC:TxtMsg": { // 文本消息
                                    // Text messages show their own body. Every other listed kind
                                    // shows a bracketed label instead.
                                    TextMessage textMessage = (TextMessage) latestMessage;
                                    content += textMessage.getContent();
                                    break;
                                }
                                case "RC:ImgMsg": // 图片消息
                                    content += "[图片]";
                                    break;
                                case "RC:VcMsg": // 语音消息
                                    content += "[语音]";
                                    break;
                                case "RC:FileMsg": // 文件消息
                                    content += "[文件]";
                                    break;
                                case "RC:LBSMsg": // 位置消息
                                    content += "[位置]";
                                    break;
                                case "RC:UnknownMsg": // 未知消息类型
                                    content += "[未知消息类型]";
                                    break;
                                case "RC:SightMsg": // 小视频消息
                                    content += "[小视频]";
                                    break;
                                case "RC:InfoNtf": // 系统消息
                                    content += "[系统消息]";
                                    break;
                                case "RC:ImgTextMsg": // 图文消息
                                    content += "[图文消息]";
                                    break;
                                case "XY:CSteamMsg": // 审批流程
                                    content += "[审批流程]";
                                    break;
                                case "XY:PcardMsg": // 个人名片
                                    content += "[个人名片]";
                                    break;
                                case "XY:BAletMsg": // 广播回复提醒
                                    content += "[广播回复提醒]";
                                    break;
                            }
                            // drop the previous communication item before inserting the updated one
                            for (int i = 0; i < messageList.size(); i++) {
                                if (messageList.get(i).getType().equals("7")) {
                                    messageList.remove(i);
                                    break;
                                }
                            }
                            // The icon is an android.resource URI built from this app's package
                            // name and a fixed resource id.
                            final String icon = Uri.parse("android.resource://" + mActivity.getPackageName() + "/2130903161").toString();
                            final String finalContent = content;
                            boolean iserted = false;
                            // keep the list ordered by time, newest first
                            for (int i = 0; i < messageList.size(); i++) {
                                if (DateUtils.parseToMillis(messageList.get(i).getTime(), "yyyy-MM-dd HH:mm") <= time) {
                                    messageList.add(i, new MessageHome.Item(icon, "通讯消息", finalContent, formatTime, "7", unreadCount));
                                    iserted = true;
                                    break;
                                }
                            }
                            if (!iserted) {
                                messageList.add(new MessageHome.Item(icon, "通讯消息", finalContent, formatTime, "7", unreadCount));
                            }
                            if (callback != null) {
                                callback.onUpdate();
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            if (callback != null) {
                                callback.onUpdate();
                            }
                        }
                    });

                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onUpdate();
                }
            }
        });
    }

    /**
     * Lets bindData and the refresh_im handler choose how the view refreshes after
     * loadConversations: a new adapter, or notifyDataSetChanged on the existing one.
     */
    public interface UpdateCallback {
        void onUpdate();
    }

}
