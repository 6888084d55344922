/**
 * Stand-in for RongCloud IMLib's RongIMClient. There is no IM cloud here: connecting with a
 * non-empty token succeeds at once (the token names the connected user, as no server resolves
 * it), and conversations and messages are kept in memory for the run. Nothing is received, as
 * there is no other party, so unread counts stay at zero. Callbacks run at once on the calling
 * thread.
 */
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    private static final RongIMClient instance = new RongIMClient();

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private final List<StoreListener> storeListeners = new ArrayList<>();
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener onReceiveMessageListener;
    private String currentUserId;
    private int lastMessageId;

    public static RongIMClient getInstance() {
        return instance;
    }

    public enum ErrorCode {
        /** A message without content or target. */
        PARAMETER_ERROR
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback {
        /** Gets the connected user's id. */
        public abstract void onSuccess(Object userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            DISCONNECTED(2, "Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline.");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** @return true when the app has handled the message itself. */
        boolean onReceived(Message message, int left);
    }

    /** The stand-in's own hook: the imkit screens refresh when the store changes. */
    public interface StoreListener {
        void onStoreChanged();
    }

    // ---- connection ----

    public void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        // CONNECTING and CONNECTED reach the status listener back to back within this call, with
        // onSuccess right after; the SDK reports CONNECTED only once its server has accepted the
        // token.
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        currentUserId = token;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(currentUserId);
        }
    }

    public void logout() {
        // Only the user id is cleared: conversations and messages stay in memory, so the next
        // connect, even under another token, sees them, whereas the SDK keeps each user's local
        // store apart.
        currentUserId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** The id of the connected user, or null when not connected. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }

    /** Registers a content type under its MessageTag object name. */
    public void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        messageTypes.put(tag != null ? tag.value() : type.getName(), type);
    }

    // ---- store ----

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    /**
     * Stores a message that this user sends: it gets an id, the sender and its time, and becomes
     * its conversation's latest message (the conversation is created if needed).
     */
    public Message insertOutgoingMessage(Message message) {
        message.setMessageId(++lastMessageId);
        message.setSenderUserId(currentUserId);
        message.setReceivedTime(System.currentTimeMillis());
        String key = key(message.getConversationType(), message.getTargetId());
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = Conversation.obtain(message.getConversationType(), message.getTargetId());
            conversations.put(key, conversation);
        }
        List<Message> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(message);
        conversation.setLatestMessage(message);
        notifyStoreChanged();
        return message;
    }

    /** The conversation's messages, oldest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    /** Deletes one stored message; its conversation's latest message becomes the one before it. */
    public boolean deleteMessage(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = messages.get(key);
        if (list == null || !list.remove(message)) {
            return false;
        }
        Conversation conversation = conversations.get(key);
        if (conversation != null) {
            conversation.setLatestMessage(list.isEmpty() ? null : list.get(list.size() - 1));
        }
        notifyStoreChanged();
        return true;
    }

    /** All conversations: pinned ones first, then the most recent first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation lhs, Conversation rhs) {
                if (lhs.isTop() != rhs.isTop()) {
                    return lhs.isTop() ? -1 : 1;
                }
                return Long.compare(rhs.getReceivedTime(), lhs.getReceivedTime());
            }
        });
        return list;
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return conversations.get(key(type, targetId));
    }

    public int getTotalUnreadCount() {
        int count = 0;
        for (Conversation conversation : conversations.values()) {
            count += conversation.getUnreadMessageCount();
        }
        return count;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null && conversation.getUnreadMessageCount() != 0) {
            conversation.setUnreadMessageCount(0);
            notifyStoreChanged();
        }
    }

    /** Removes the conversation from the list; its messages stay stored. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed = conversations.remove(key(type, targetId)) != null;
        if (removed) {
            notifyStoreChanged();
        }
        return removed;
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed = removeConversation(type, targetId);
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public void addStoreListener(StoreListener listener) {
        if (!storeListeners.contains(listener)) {
            storeListeners.add(listener);
        }
    }

    public void removeStoreListener(StoreListener listener) {
        storeListeners.remove(listener);
    }

    public void notifyStoreChanged() {
        // Looping over a copy lets a listener add or remove listeners from inside onStoreChanged
        // without a ConcurrentModificationException.
        for (StoreListener listener : new ArrayList<>(storeListeners)) {
            listener.onStoreChanged();
        }
    }
}
