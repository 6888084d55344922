/*
 * One chat screen for a single contact or a group. On start it opens or creates the conversation
 * and loads the title. While resumed it listens for new messages, marks them read and redraws the
 * list. When paused it stops listening and posts an event so the main screen can refresh its
 * unread badge. Sent messages go through DemoHelper.send and trigger a redraw that scrolls to the
 * newest row. The adapter copies the conversation's messages on every refresh and picks each row's
 * presenter from the message's kind and direction.
 */
package cn.fenletro.hrbp.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.common.RequestListener;
import cn.fenletro.hrbp.feature.contact.select.single.ContactSingleSelectFragment;
import cn.fenletro.hrbp.im.widget.ChatContactPresenter;
import cn.fenletro.hrbp.im.widget.ChatImagePresenterEx;
import cn.fenletro.hrbp.im.widget.ChatRowFile;
import cn.fenletro.hrbp.im.widget.ChatRowLocation;
import cn.fenletro.hrbp.im.widget.ChatTextPresenterEx;
import cn.fenletro.hrbp.im.widget.ChatVacatePresenter;
import cn.fenletro.hrbp.im.widget.ChatVoicePresenterEx;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 聊天界面: one IM conversation with a colleague or a group. The messages are drawn by the
 * im.widget chat rows, one presenter per row view, chosen by message type and direction. Typed
 * text is sent with the send button; messages of this conversation are marked read while the
 * screen shows them. The title bar's right icon opens the chat settings page. Started with
 * approval JSON, it offers that approval as a card to send.
 */
public class ChatActivity extends LsBaseActivity implements EMMessageListener {
    /**
     * Intent extras read in initTitleAndData. Without a target id the activity finishes at once.
     */
    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_IS_GROUP = "isGroup";
    public static final String EXTRA_APPROVAL_DATA = "approvalData";

    /**
     * Attributes of an approval card (a text message); ChatRowVacate reads them.
     */
    static final String ATTR_VACATE_ID = "message_vacate_id";
    static final String ATTR_VACATE_AVATAR = "message_vacate_send_avatar";
    static final String ATTR_VACATE_NAME = "message_vacate_send_name";
    static final String ATTR_VACATE_DEPARTMENT = "message_vacate_department_name";
    static final String ATTR_VACATE_DATE = "message_vacate_create_date";
    static final String ATTR_VACATE_TITLE = "message_vacate_check_title";
    static final String ATTR_VACATE_TYPE = "message_vacate_check_type";
    /**
     * Attribute of a contact card (a text message); ChatRowContact reads it.
     */
    static final String ATTR_CONTACT_NAME = "message_contact_name";

    @BindView(id = R.id.lv_message)
    private ListView mLvMessage;
    @BindView(id = R.id.et_message)
    private EditText mEtMessage;
    @BindView(id = R.id.btn_send, click = true)
    private TextView mBtnSend;
    @BindView(id = R.id.ll_approval_send)
    private ViewGroup mLlApprovalSend;
    @BindView(id = R.id.ctiv_avator)
    private CircleTextImageView mAvatarView;
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;
    @BindView(id = R.id.tv_department)
    private TextView mTvDepartment;
    @BindView(id = R.id.tv_date)
    private TextView mTvDate;
    @BindView(id = R.id.btn_approval_send)
    private TextView mBtnApprovalSend;

    /**
     * Kept so the async title loads can set the name once it arrives.
     */
    private LsCommonTitleBuilder titleBuilder;
    private String targetId;
    private boolean isGroup;
    private EMConversation conversation;
    private MessageAdapter adapter;
    /**
     * Time of the last accepted tap on the approval send button, used to ignore double taps. It
     * starts at 0, so the first tap always passes.
     */
    private long lastClickTime;

    public static Intent createIntent(Context context, String targetId, boolean isGroup, String approvalData) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        intent.putExtra(EXTRA_IS_GROUP, isGroup);
        // A null or empty approval string leaves the approval panel hidden.
        intent.putExtra(EXTRA_APPROVAL_DATA, approvalData);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public void initTitleAndData() {
        super.initTitleAndData();
        titleBuilder = new LsCommonTitleBuilder(this).setLeftIcon(R.mipmap.icon_back)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        titleBuilder.getTitleText().setTextColor(getResources().getColor(R.color.white));

        targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        isGroup = getIntent().getBooleanExtra(EXTRA_IS_GROUP, false);
        if (TextUtils.isEmpty(targetId)) {
            finish();
            return;
        }
        // Passing true creates the conversation when it does not exist yet, so refreshMessages
        // always has one to read.
        conversation = EMClient.getInstance().chatManager().getConversation(targetId, conversationType(), true);

        if (isGroup) {
            UserInfoManager.getInstance().loadGroup(targetId, new RequestListener<GroupList.Group>() {
                @Override
                public void onSuccess(GroupList.Group data) {
                    if (data != null) {
                        titleBuilder.setTitle(data.getGroup_name());
                    }
                }
            });
            titleBuilder.setRightIcon(R.mipmap.icon_group_set);
        } else {
            // A single chat's target id is converted with DemoHelper.toUserId before the contact
            // lookup.
            UserInfoManager.getInstance().loadContact(DemoHelper.toUserId(targetId), new RequestListener<ContactList.Contact>() {
                @Override
                public void onSuccess(ContactList.Contact data) {
                    if (data != null) {
                        titleBuilder.setTitle(data.getName());
                    }
                }
            });
            titleBuilder.setRightIcon(R.mipmap.icon_user_set);
        }
        titleBuilder.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConversationDetail();
            }
        });

        // Must run before the adapter setup only in that both belong to this one start-up pass. A
        // parse failure just leaves the panel hidden.
        showApprovalData(getIntent().getStringExtra(EXTRA_APPROVAL_DATA));

        adapter = new MessageAdapter();
        mLvMessage.setAdapter(adapter);
        mLvMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMessageMenu(adapter.getItem(position));
                return true;
            }
        });
        // Scrolls to the newest message on first load.
        refreshMessages(true);
    }

    private EMConversation.EMConversationType conversationType() {
        return isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null only after an empty target id made initTitleAndData finish early, so nothing is
        // registered in that case.
        if (conversation == null) {
            return;
        }
        // The listener is added on resume and removed on pause, so only a visible screen marks
        // messages read.
        EMClient.getInstance().chatManager().addMessageListener(this);
        conversation.markAllMessagesAsRead();
        // The refresh keeps the scroll position, because the user may have been reading older
        // messages.
        refreshMessages(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
        // The main screen's badge adds the IM unread count to the app's own count (status 1
        // carries the latter), so it drops the messages read here.
        AndroidBUSBean bean = new AndroidBUSBean(1);
        // The current page index travels with the event, for the receiver's use.
        bean.setObject(AppContext.getInstance().getPageIndex());
        EventBus.getDefault().post(bean, "message_tip");
    }

    @Override
    protected void onWidgetClick(View v) {
        if (v.getId() == mBtnSend.getId()) {
            sendTextMessage(mEtMessage.getText().toString());
        }
        super.onWidgetClick(v);
    }

    private void sendTextMessage(String content) {
        // Empty input sends nothing and leaves the field as it is.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        sendMessage(EMMessage.createTxtSendMessage(content, targetId));
        mEtMessage.setText("");
    }

    private void sendMessage(EMMessage message) {
        DemoHelper.send(message, isGroup);
        refreshMessages(true);
    }

    private void refreshMessages(boolean scrollToLast) {
        // Fetches the conversation again on each refresh rather than trusting the copy kept from
        // start-up.
        conversation = EMClient.getInstance().chatManager().getConversation(targetId, conversationType(), true);
        adapter.setMessages(conversation.getAllMessages());
        // Scrolling to the last row is asked for only after loading, sending or receiving in this
        // chat.
        if (scrollToLast && adapter.getCount() > 0) {
            mLvMessage.setSelection(adapter.getCount() - 1);
        }
    }

    private boolean isOfThisChat(EMMessage message) {
        // Messages whose conversation id differs belong to other chats.
        return targetId.equals(message.conversationId());
    }

    private void showConversationDetail() {
        Map<String, Object> map = new HashMap<>();
        // The detail page reads the target under the key "TargetId", for both group and single
        // chats.
        map.put("TargetId", targetId);
        LsSimpleBackActivity.start(this, map, isGroup ? SimpleBackPage.GROUP_DETAIL : SimpleBackPage.PRIVATE_CHAT_DETAIL);
    }

    private void showMessageMenu(final EMMessage message) {
        if (message == null) {
            return;
        }
        new ActionSheetDialog(this).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItem("转发", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                // Forwarding hands only the message id to the contact picker.
                                ContactSingleSelectFragment.launchContactSelect(ChatActivity.this, message.getMsgId());
                            }
                        })
                .show();
    }

    /**
     * The approval panel stays hidden without approval data; absent fields show as empty text.
     */
    private void showApprovalData(String approvalData) {
        if (TextUtils.isEmpty(approvalData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(approvalData);
            final String applyId = jsonObject.optString("apply_id");
            JSONObject applyFormObj = jsonObject.optJSONObject("apply_form_info");
            // Without apply_form_info the panel stays hidden. Any field missing inside it reads as
            // "".
            if (applyFormObj == null) {
                return;
            }
            final String avatarUrl = applyFormObj.optString("avatar_url");
            final String proposerName = applyFormObj.optString("proposer_name");
            final String organizeName = applyFormObj.optString("organize_name");
            String appliedAt = applyFormObj.optString("applied_at");
            // "yyyy-MM-dd ..." shows as "MM-dd"
            if (appliedAt.length() >= 10) {
                appliedAt = appliedAt.substring(5, 10);
            }
            final String title = applyFormObj.optString("title");
            final String date = appliedAt;

            mLlApprovalSend.setVisibility(View.VISIBLE);
            mAvatarView.setAvatar(avatarUrl, proposerName);
            mTvName.setText(proposerName);
            mTvDepartment.setText(organizeName);
            mTvDate.setText(date);
            mTvTitle.setText(title);
            mBtnApprovalSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within a second of the last accepted one are ignored.
                    long currentTime = System.currentTimeMillis();
                    // With the last accepted tap at 10,000 ms, a tap at 10,500 is ignored and one
                    // at 11,200 is sent. A clock that went backwards gives a negative gap, and
                    // that tap is accepted.
                    if (currentTime - lastClickTime < 1000 && currentTime - lastClickTime > 0) {
                        return;
                    }
                    lastClickTime = currentTime;
                    sendApprovalMessage(applyId, avatarUrl, proposerName, organizeName, date, title);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendApprovalMessage(String applyId, String avatarUrl, String proposerName,
                                     String organizeName, String date, String title) {
        // A text message carrying approval attributes. kindOf sees ATTR_VACATE_NAME and draws it
        // as an approval card rather than as the text "[审批流程]".
        EMMessage message = EMMessage.createTxtSendMessage("[审批流程]", targetId);
        message.setAttribute(ATTR_VACATE_ID, applyId);
        message.setAttribute(ATTR_VACATE_AVATAR, avatarUrl);
        message.setAttribute(ATTR_VACATE_NAME, proposerName);
        message.setAttribute(ATTR_VACATE_DEPARTMENT, organizeName);
        message.setAttribute(ATTR_VACATE_DATE, date);
        message.setAttribute(ATTR_VACATE_TITLE, title);
        // The check type is always "0" for cards sent from here.
        message.setAttribute(ATTR_VACATE_TYPE, "0");
        sendMessage(message);
    }

    /**
     * Status 3: the user has left the group (GroupDetailFragment).
     */
    @Subscriber(tag = "close_chat")
    protected void acceptEventBus(AndroidBUSBean eventBusBean) {
        // This screen acts only on status 3. Other statuses on the "close_chat" tag are ignored.
        if (eventBusBean.getStatus() == 3) {
            finish();
        }
    }

    @Override
    public void onMessageReceived(final List<EMMessage> messages) {
        // The list and views are touched only on the UI thread, because the SDK's listener can
        // call from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean ofThisChat = false;
                for (EMMessage message : messages) {
                    // Messages for other chats only trigger the notifier's tone and vibration. The
                    // rows redraw only when this chat got something.
                    if (isOfThisChat(message)) {
                        ofThisChat = true;
                    } else {
                        DemoHelper.getInstance().getNotifier().vibrateAndPlayTone(message);
                    }
                }
                if (ofThisChat) {
                    // The screen is visible while the listener is registered, so new messages here
                    // count as read at once.
                    conversation.markAllMessagesAsRead();
                    refreshMessages(true);
                }
            }
        });
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        refreshOnUiThread();
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        refreshOnUiThread();
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        refreshOnUiThread();
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        refreshOnUiThread();
    }

    /**
     * Read, delivered, recalled and changed events all redraw the rows without scrolling.
     */
    private void refreshOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMessages(false);
            }
        });
    }

    /**
     * One row view per message, made by the presenter of the message's kind; a recycled row keeps
     * its presenter, since rows differ by kind and direction.
     */
    private class MessageAdapter extends BaseAdapter {
        /**
         * Row kinds used for view types. Each kind takes two types, one per direction, so
         * KIND_COUNT * 2 types exist in all.
         */
        private static final int KIND_TEXT = 0;
        private static final int KIND_VACATE = 1;
        private static final int KIND_CONTACT = 2;
        private static final int KIND_IMAGE = 3;
        private static final int KIND_VOICE = 4;
        private static final int KIND_FILE = 5;
        private static final int KIND_LOCATION = 6;
        private static final int KIND_COUNT = 7;

        private final List<EMMessage> messages = new ArrayList<>();

        /**
         * Copies the list, so the rows keep a fixed snapshot until the next refresh.
         */
        void setMessages(List<EMMessage> list) {
            messages.clear();
            messages.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            // Out-of-range positions give null, which showMessageMenu ignores.
            return position >= 0 && position < messages.size() ? messages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return KIND_COUNT * 2;
        }

        @Override
        public int getItemViewType(int position) {
            EMMessage message = getItem(position);
            // Sent rows get even types and received rows odd ones. For example, a received image
            // is 3 * 2 + 1 = 7 and a sent file is 5 * 2 = 10, within 0 to 13.
            return kindOf(message) * 2 + (message.direct() == EMMessage.Direct.RECEIVE ? 1 : 0);
        }

        /**
         * Text messages are told apart by their attributes. The approval name is checked first, so
         * a message with both attributes is drawn as an approval card. Types not listed here are
         * drawn as text.
         */
        private int kindOf(EMMessage message) {
            switch (message.getType()) {
                case TXT:
                    Map<String, Object> ext = message.ext();
                    if (ext.containsKey(ATTR_VACATE_NAME)) {
                        return KIND_VACATE;
                    }
                    if (ext.containsKey(ATTR_CONTACT_NAME)) {
                        return KIND_CONTACT;
                    }
                    return KIND_TEXT;
                case IMAGE:
                    return KIND_IMAGE;
                case VOICE:
                    return KIND_VOICE;
                case FILE:
                    return KIND_FILE;
                case LOCATION:
                    return KIND_LOCATION;
                default:
                    return KIND_TEXT;
            }
        }

        private EaseChatRowPresenter createPresenter(int kind) {
            switch (kind) {
                case KIND_VACATE:
                    return new ChatVacatePresenter();
                case KIND_CONTACT:
                    return new ChatContactPresenter();
                case KIND_IMAGE:
                    return new ChatImagePresenterEx();
                case KIND_VOICE:
                    return new ChatVoicePresenterEx();
                case KIND_FILE:
                    // File and location rows have no presenter class of their own, so a small
                    // presenter only builds their chat row.
                    return new EaseChatRowPresenter() {
                        @Override
                        protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
                            return new ChatRowFile(context, message, position, adapter);
                        }
                    };
                case KIND_LOCATION:
                    return new EaseChatRowPresenter() {
                        @Override
                        protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
                            return new ChatRowLocation(context, message, position, adapter);
                        }
                    };
                default:
                    return new ChatTextPresenterEx();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            EaseChatRowPresenter presenter;
            // The ListView hands back only views of the same view type, so a recycled row's stored
            // presenter matches this message's kind and direction.
            if (convertView == null) {
                presenter = createPresenter(kindOf(message));
                convertView = presenter.createChatRow(ChatActivity.this, message, position, this);
                convertView.setTag(presenter);
            } else {
                presenter = (EaseChatRowPresenter) convertView.getTag();
            }
            // Binds the current message to the row on every call, whether the view is new or
            // recycled.
            presenter.setup(message, position);
            return convertView;
        }
    }
}
