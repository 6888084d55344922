/*
 * Lists the IM conversations that hold at least one message, newest last message first, and opens
 * the tapped one as a one-to-one or group chat. initView builds the adapter and runs the first
 * refresh. onResume registers the fragment as a message listener and refreshes again, and onPause
 * unregisters it, so SDK callbacks only arrive while the fragment is in front. Every SDK callback
 * and every "refresh_im" event ends in refresh, which rebuilds the whole list from the SDK and
 * sets the empty layout. SDK callbacks are posted to the UI thread through refreshOnUiThread
 * before they touch any view.
 */
package cn.fenletro.hrbp.im.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 消息: the IM conversations that hold messages, the latest first, each with its last message,
 * time and unread count; a row opens the chat. It follows new and changed messages while shown,
 * and "refresh_im" (status 0: refresh; status 1: the user has left the group whose id is the
 * event's object, so its conversation goes).
 */
public class ConversationListFragment extends LsBaseFragment
        implements AdapterView.OnItemClickListener, EMMessageListener {
    @BindView(id = R.id.lv_conversation)
    private ListView mLvConversation;
    @BindView(id = R.id.error_layout)
    private EmptyLayout mEmptyLayout;

    /**
     * Stays null until initView runs; refresh checks it before doing anything.
     */
    private ConversationAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        adapter = new ConversationAdapter();
        mLvConversation.setAdapter(adapter);
        mLvConversation.setOnItemClickListener(this);
        mEmptyLayout.setNoDataContent(getString(R.string.im_conversation_empty));
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so a paused fragment is never left registered with
        // the chat manager.
        EMClient.getInstance().chatManager().addMessageListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    private void refresh() {
        // Guards calls that arrive before initView has created the adapter, such as an early
        // "refresh_im" event.
        if (adapter == null) {
            return;
        }
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations with no messages are dropped, which also means the comparator below
            // only calls getLastMessage on conversations that have one.
            if (conversation.getAllMsgCount() > 0) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Comparing b before a gives descending order, so a last message at time 2000
                // sorts ahead of one at time 1000.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.setConversations(list);
        // Shows one error type when the list is empty and another when it has rows.
        mEmptyLayout.setErrorType(list.isEmpty() ? 3 : 4);
    }

    private void refreshOnUiThread() {
        // When the fragment has no activity, the callback is dropped and the list catches up on
        // the next onResume.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_im")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        switch (busBean.getStatus()) {
            case 0:
                refresh();
                break;
            case 1:
                if (busBean.getObject() != null) {
                    // Removes the conversation of the group the user left, passing true as the
                    // SDK's delete flag, before the list is rebuilt without it.
                    EMClient.getInstance().chatManager().deleteConversation(String.valueOf(busBean.getObject()), true);
                }
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EMConversation conversation = adapter.getItem(position);
        if (conversation.getType() == EMConversation.EMConversationType.Chat) {
            // For a one-to-one chat, the conversation id goes through DemoHelper.toUserId and
            // StringUtils.toInt to get the user id. A group chat passes the conversation id as it
            // is.
            DemoHelper.startChat(this, StringUtils.toInt(DemoHelper.toUserId(conversation.conversationId())), "");
        } else {
            DemoHelper.startGroupChat(this, conversation.conversationId());
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        refreshOnUiThread();
    }

    /**
     * Command messages never change the list, so they are ignored.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        refreshOnUiThread();
    }

    /**
     * Delivery receipts do not refresh the list.
     */
    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        refreshOnUiThread();
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        refreshOnUiThread();
    }

    @Override
    public void onDestroy() {
        // The view may never have been bound, so the empty layout is released only if it exists.
        if (mEmptyLayout != null) {
            mEmptyLayout.release();
        }
        super.onDestroy();
    }

    /**
     * Holds its own copy of the sorted conversations, replaced as a whole on each refresh.
     */
    private class ConversationAdapter extends BaseAdapter {
        private final List<EMConversation> conversations = new ArrayList<>();

        /**
         * Copies the entries instead of keeping the caller's list, then redraws.
         */
        void setConversations(List<EMConversation> list) {
            conversations.clear();
            conversations.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only inflated when the ListView has none to give.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_conversation, parent, false);
            }
            EMConversation conversation = getItem(position);
            CircleTextImageView avatarView = (CircleTextImageView) convertView.findViewById(R.id.ctiv_avatar);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
            if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                DemoHelper.showUser(conversation.conversationId(), avatarView, nameView);
            } else {
                DemoHelper.showGroup(conversation.conversationId(), avatarView, nameView);
            }
            // May be null; the time then shows blank and the null is passed on to
            // getMessageDigest.
            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.tv_message)).setText(DemoHelper.getMessageDigest(last));
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(last == null ? "" : DemoHelper.getTimeText(last.getMsgTime()));
            TextView unreadView = (TextView) convertView.findViewById(R.id.tv_unread);
            int unread = conversation.getUnreadMsgCount();
            // Counts above 99 are capped in the badge, so 150 shows "99+"; a count of 0 hides the
            // badge.
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
