/*
 * Conversation list screen built on the Rong IM ConversationListFragment, with a header view
 * placed above the list that holds two entry rows and their unread badges. onActivityCreated sets
 * a conversation-list URI that says for each conversation type whether it is grouped. onCreateView
 * registers with EventBus, inserts the header and wires the rows to open MessageViewPageFragment
 * at tab 0 or 1. Each onResume removes conversations that have no latest message and reloads the
 * two badge counts, whose sum is kept in totalCount. EventBus events tagged refresh_im can reload
 * those counts, push totalCount to SealAppContext, or mark a conversation as read.
 */
package cn.fenletro.hrbp.expect.message;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.message.support.ConversationListAdapterEx;
import cn.fenletro.hrbp.im.SealAppContext;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 消息界面
 */
public class MessageHomeFragment extends ConversationListFragment implements SwipeMenuListView.OnMenuItemClickListener {
    /**
     * Both badge views are assigned only in onCreateView, so loadBadgeCounts can write to them
     * only after the view exists.
     */
    private CircleTextImageView waitBadge;
    private CircleTextImageView checkBadge;
    private ViewGroup listContainer;
    private ConversationListAdapterEx conversationAdapter;
    private ViewGroup waitContainer;
    private ViewGroup checkContainer;
    /**
     * Sum of the last fetched wait and check counts. It is 0 until the first fetch returns, and a
     * status 1 event pushes whatever value it holds at that moment.
     */
    private int totalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each query parameter names a conversation type and a true or false value for grouped
        // display. Here only the discussion type is set to true.
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//公共服务号
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//订阅号
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "true")//讨论组
                .build();

        setUri(uri);
    }

    /**
     * 加载 Fragment 布局文件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        View v = super.onCreateView(inflater, container, savedInstanceState);

        View headView = View.inflate(getActivity(), R.layout.v_message_head, null);

        listContainer = (ViewGroup) v.findViewById(R.id.ll_list);
        // Index 0 puts the header ahead of any views ll_list already holds, so it stays above the
        // conversation list.
        listContainer.addView(headView, 0);
        initHeader();

        // The two rows open the same pager at different tabs: 0 for this row and 1 for the check
        // row below.
        waitContainer = (ViewGroup) headView.findViewById(R.id.ll_wait);
        waitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageViewPageFragment.launch(getActivity(), 0);
            }
        });

        checkContainer = (ViewGroup) headView.findViewById(R.id.ll_check);
        checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageViewPageFragment.launch(getActivity(), 1);
            }
        });

        waitBadge = (CircleTextImageView) headView.findViewById(R.id.ctiv_num1);
        checkBadge = (CircleTextImageView) headView.findViewById(R.id.ctiv_num2);
        return v;
    }

    private void initHeader() {
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        return false;
    }

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        // Kept in a field and also handed back to the base fragment, which uses it as the list
        // adapter.
        conversationAdapter = new ConversationListAdapterEx(context);

        return conversationAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both calls are asynchronous and are not chained, so the cleanup and the badge fetch can
        // finish in either order.
        removeEmptyConversations();

        // update the unread badge numbers
        loadBadgeCounts();
    }

    // 移除所有的空回话
    private void removeEmptyConversations() {
        // remove empty conversation
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // The result is cast to a list of Conversation, and a null list is skipped inside
                // removeEmpty.
                removeEmpty((List<Conversation>) o);
            }

            public void removeEmpty(List<Conversation> conversations) {
                if (conversations != null) {
                    for (int i = 0; i < conversations.size(); i++) {
                        final Conversation conversation = conversations.get(i);
                        // A conversation whose latest message is null is deleted from the IM
                        // store. Once that removal reports success, a ConversationRemoveEvent is
                        // fed straight to onEventMainThread so the shown list drops the row; this
                        // happens whatever Boolean comes back.
                        if (conversation.getLatestMessage() == null) {
                            RongIMClient.getInstance().removeConversation(conversation.getConversationType(), conversation.getTargetId(),
                                    new RongIMClient.ResultCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            onRemoveResult((Boolean) o);
                                        }

                                        public void onRemoveResult(Boolean removeResult) {
                                            MessageHomeFragment.this.onEventMainThread(new Event.ConversationRemoveEvent(conversation.getConversationType(),
                                                    conversation.getTargetId()));
                                        }

                                        // If the removal fails, nothing is done, and the
                                        // conversation stays in the shown list.
                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                        }
                                    });
                        }
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void loadBadgeCounts() {
        UserManager.fetchUnreadNotifications(getActivity(), new RequestCallBack() {
            @Override
            public void onResult(JSONObject res) {
                // optInt yields 0 for a missing key, so a missing count hides its badge. For
                // example, wait 3 and check 0 give a totalCount of 3, the wait badge showing "3",
                // and the check badge gone.
                final int waitCount = res.optInt("wait");
                int checkCount = res.optInt("check");

                totalCount = waitCount + checkCount;

                // The text is written even when the badge is hidden, so it always holds the latest
                // count.
                waitBadge.setVisibility(waitCount > 0 ? View.VISIBLE : View.GONE);
                waitBadge.setText(String.valueOf(waitCount));

                checkBadge.setVisibility(checkCount > 0 ? View.VISIBLE : View.GONE);
                checkBadge.setText(String.valueOf(checkCount));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops any further refresh_im events from reaching a
        // fragment that is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscriber(tag = "refresh_im", mode = ThreadMode.MAIN)
    protected void acceptEventBus(AndroidBUSBean bean) {
        // Status 0 refetches the badge counts and status 1 publishes the stored totalCount. Status
        // 4 marks a conversation as read, and every other status is ignored.
        switch (bean.getStatus()) {
            case 0:
                loadBadgeCounts();
                break;
            case 1:
                SealAppContext.getInstance().setUnreadCount(totalCount);
                break;
            case 4:
                //标为已读
                if (bean.getObject() != null) {
                    // Expects a map holding "type" as a ConversationType and "targetId" as a
                    // String. A null object skips the read sync entirely.
                    Map<String, Object> map = (Map<String, Object>) bean.getObject();
                    onEventMainThread(new Event.SyncReadStatusEvent((Conversation.ConversationType) map.get("type"),
                            (String) map.get("targetId")));
                }
                break;
            default:
                break;
        }
    }
}
