/**
 * Stand-in for RongCloud IMKit's UIConversation: one row of the conversation list, made from a
 * stored Conversation. A gathered row stands for every conversation of its type.
 */
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {

    public enum UnreadRemindType {
        /** Unread messages are marked without a number (notifications off). */
        REMIND_ONLY,
        REMIND_WITH_COUNTING
    }

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final boolean gathered;
    private final boolean top;
    private final MessageContent messageContent;
    private final UnreadRemindType unreadType;
    private String title;
    private Uri iconUrl;
    private int unReadMessageCount;

    /**
     * Title and icon come from the SDK's user cache (private and other one-to-one types) or group
     * cache (group, discussion); without an entry the title is the target id. A gathered row is
     * titled by its type.
     */
    public static UIConversation obtain(Conversation conversation, boolean gathered) {
        UIConversation ui = new UIConversation(conversation, gathered);
        Conversation.ConversationType type = conversation.getConversationType();
        if (gathered) {
            ui.title = gatheredTitle(type);
        } else if (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            ui.title = group != null ? group.getName() : conversation.getTargetId();
            ui.iconUrl = group != null ? group.getPortraitUri() : null;
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            ui.title = user != null ? user.getName() : conversation.getTargetId();
            ui.iconUrl = user != null ? user.getPortraitUri() : null;
        }
        return ui;
    }

    private static String gatheredTitle(Conversation.ConversationType type) {
        switch (type) {
            case PRIVATE:
                return "单聊";
            case GROUP:
                return "群组";
            case DISCUSSION:
                return "讨论组";
            case SYSTEM:
                return "系统消息";
            default:
                return "公众服务";
        }
    }

    private UIConversation(Conversation conversation, boolean gathered) {
        conversationType = conversation.getConversationType();
        targetId = conversation.getTargetId();
        this.gathered = gathered;
        top = conversation.isTop();
        messageContent = conversation.getLatestMessage();
        unReadMessageCount = conversation.getUnreadMessageCount();
        unreadType = conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                ? UnreadRemindType.REMIND_ONLY : UnreadRemindType.REMIND_WITH_COUNTING;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public UnreadRemindType getUnReadType() {
        return unreadType;
    }

    public boolean getConversationGatherState() {
        return gathered;
    }

    public boolean isTop() {
        return top;
    }
}
