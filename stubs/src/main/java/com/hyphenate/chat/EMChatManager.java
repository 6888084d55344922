/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's EMChatManager. Conversations and their messages are
 * kept in memory. Sending stores the message in its conversation and, on the main looper, marks it
 * sent (or failed when no one is logged in), calls the message's status callback and tells the
 * listeners through onMessageChanged. {@link #receiveMessage} is the one member that the SDK does not
 * have: it plays the IM cloud's part, delivering a message "from another user".
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Everything is in memory already; kept for callers that load conversations after login. */
    public void loadAllConversations() {
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists && id != null) {
            conversation = new EMConversation(id, type != null ? type : EMConversation.EMConversationType.Chat);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation removed = conversations.remove(id);
        if (removed != null && deleteMessages) {
            removed.clearAllMessages();
        }
        return removed != null;
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized void markAllConversationsAsRead() {
        for (EMConversation conversation : conversations.values()) {
            conversation.markAllMessagesAsRead();
        }
    }

    public synchronized EMMessage getMessage(String messageId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(messageId, false);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /**
     * Stores the message in the conversation named by its receiver and completes the send on the
     * main looper: SUCCESS when a user is logged in, else FAIL with the SDK's "not logged in" code.
     */
    public void sendMessage(final EMMessage message) {
        message.setDirection(EMMessage.Direct.SEND);
        if (message.getFrom() == null) {
            message.setFrom(client.getCurrentUser());
        }
        if (message.getMsgTime() == 0) {
            message.setMsgTime(System.currentTimeMillis());
        }
        message.setUnread(false);
        message.setStatus(EMMessage.Status.INPROGRESS);
        EMConversation conversation = getConversation(message.getTo(), typeOf(message.getChatType()), true);
        if (conversation != null && conversation.getMessage(message.getMsgId(), false) == null) {
            conversation.appendMessage(message);
        }
        final boolean loggedIn = client.isLoggedInBefore();
        client.post(new Runnable() {
            @Override
            public void run() {
                EMCallBack callback = message.getMessageStatusCallback();
                if (loggedIn) {
                    // Progress jumps straight to 100 in a single step here, while the SDK reports
                    // attachment upload progress as it goes.
                    message.setProgress(100);
                    message.setStatus(EMMessage.Status.SUCCESS);
                    if (callback != null) {
                        callback.onProgress(100, null);
                        callback.onSuccess();
                    }
                } else {
                    message.setStatus(EMMessage.Status.FAIL);
                    if (callback != null) {
                        callback.onError(EMClient.USER_NOT_LOGIN, "User is not logged in");
                    }
                }
                for (EMMessageListener listener : listeners) {
                    listener.onMessageChanged(message, message.status());
                }
            }
        });
    }

    /**
     * Not SDK API: the IM cloud's part. Delivers a message from another user to this client, as if
     * it had come over the network: it is marked received and unread, stored in its conversation
     * (the sender's for a one-to-one chat, the group's for a group chat; command messages are not
     * stored) and the listeners' onMessageReceived / onCmdMessageReceived run on the main looper
     * (at once when called there). Build it with {@link EMMessage#createReceiveMessage}, then set
     * from, to, chat type and body.
     */
    public void receiveMessage(final EMMessage message) {
        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setStatus(EMMessage.Status.SUCCESS);
        if (message.getTo() == null) {
            message.setTo(client.getCurrentUser());
        }
        if (message.getMsgTime() == 0) {
            message.setMsgTime(System.currentTimeMillis());
        }
        final boolean cmd = message.getBody() instanceof EMCmdMessageBody;
        if (!cmd) {
            message.setUnread(true);
            EMConversation conversation = getConversation(message.conversationId(), typeOf(message.getChatType()), true);
            if (conversation != null) {
                conversation.appendMessage(message);
            }
        }
        client.runOnMain(new Runnable() {
            @Override
            public void run() {
                List<EMMessage> list = Collections.unmodifiableList(new ArrayList<>(Collections.singletonList(message)));
                for (EMMessageListener listener : listeners) {
                    if (cmd) {
                        listener.onCmdMessageReceived(list);
                    } else {
                        listener.onMessageReceived(list);
                    }
                }
            }
        });
    }

    private static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) {
            return EMConversation.EMConversationType.GroupChat;
        }
        if (chatType == EMMessage.ChatType.ChatRoom) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }
}
