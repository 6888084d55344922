/**
 * Stand-in for RongCloud IMLib's Conversation: one conversation of the in-memory store
 * (RongIMClient), with its latest message, unread count, pin and notification state.
 */
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, SYSTEM, APP_PUBLIC_SERVICE, PUBLIC_SERVICE;

        /** Lower-case name, as used in "rong://" URIs; valueOf(getName().toUpperCase()) gives the type back. */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    private final ConversationType conversationType;
    private final String targetId;
    private MessageContent latestMessage;
    private String objectName;
    private long receivedTime;
    private int unreadMessageCount;
    private boolean top;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;

    public static Conversation obtain(ConversationType conversationType, String targetId) {
        return new Conversation(conversationType, targetId);
    }

    private Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    /** The object name of the latest message's content type (its MessageTag value), or null without one. */
    public String getObjectName() {
        return objectName;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    /** Makes the message the latest one: content, object name and time. Null clears them. */
    public void setLatestMessage(Message message) {
        if (message == null) {
            latestMessage = null;
            objectName = null;
            return;
        }
        latestMessage = message.getContent();
        MessageTag tag = latestMessage == null ? null : latestMessage.getClass().getAnnotation(MessageTag.class);
        objectName = tag == null ? null : tag.value();
        receivedTime = message.getReceivedTime();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * Nothing here sets top or notificationStatus, so isTop is always false and the pinned-first
     * ordering of getConversationList never applies, unlike the SDK, where conversations can be
     * pinned.
     */
    public boolean isTop() {
        return top;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }
}
