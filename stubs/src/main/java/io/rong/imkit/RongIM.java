/**
 * Stand-in for RongCloud IMKit's RongIM: the app's entry to the IM kit. There is no IM cloud:
 * the connection and the store are RongIMClient's in-memory ones, providers and listeners are
 * kept (RongContext, RongUserInfoManager), and the chat screens are opened through "rong://"
 * VIEW intents that the app's ConversationActivity / ConversationListActivity answer. No push
 * service is rebuilt, so push texts and quiet hours are only kept.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RongIM {

    private static final RongIM instance = new RongIM();

    private OnSendMessageListener sendMessageListener;
    private IGroupMembersProvider groupMembersProvider;
    private boolean messageAttachedUserInfo;
    private boolean newComingMessageIcon;
    private boolean unreadMessageIcon;
    private List<Conversation.ConversationType> readReceiptTypes;
    private String quietHoursStart;
    private int quietHoursSpanMinutes;

    public static RongIM getInstance() {
        return instance;
    }

    // ---- types the app implements ----

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public interface LocationProvider {
        /** Called by the location plugin; the app answers through the callback. */
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            /** Sends the location to the conversation the plugin was opened in. */
            void onSuccess(io.rong.message.LocationMessage message);

            void onFailure(String msg);
        }
    }

    /** Each method returns true when the app has handled the event, false to leave it to the kit. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Each method returns true when the app has handled the event, false to leave it to the kit. */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface OnSendMessageListener {
        /** May change the outgoing message; returning null cancels the send. */
        Message onSend(Message message);

        /** After the send; the error code is null for a sent message. */
        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /** Why a sent message was refused; a send into the in-memory store is never refused, so onSent gets null. */
    public enum SentMessageErrorCode {
    }

    // ---- static set-up ----

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider, isCacheGroupInfo);
    }

    public static void setLocationProvider(LocationProvider provider) {
        RongContext.getInstance().setLocationProvider(provider);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.getInstance().setConversationBehaviorListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.getInstance().setConversationListBehaviorListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.getInstance().setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.getInstance().setOnReceiveMessageListener(listener);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.getInstance().registerMessageType(type);
    }

    /** Replaces the provider shown for the content type named by the provider's ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    // ---- sending ----

    /**
     * Stores the message as sent: the send listener may change or cancel it first, the sender's
     * info is attached when setMessageAttachedUserInfo(true) was set, then the callback gets
     * onAttached and onSuccess and the send listener onSent.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || message.getConversationType() == null
                || message.getTargetId() == null || message.getTargetId().isEmpty()) {
            if (callback != null) {
                callback.onError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
            if (message == null) {
                return;
            }
        }
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (messageAttachedUserInfo && message.getContent().getUserInfo() == null && userId != null) {
            message.getContent().setUserInfo(RongUserInfoManager.getInstance().getUserInfo(userId));
        }
        // Nothing goes over a network here. RongIM reports the send result later, but in this stub
        // the callback and the send listener run at once on the caller's thread, before
        // sendMessage returns.
        RongIMClient.getInstance().insertOutgoingMessage(message);
        if (callback != null) {
            callback.onAttached(message);
            callback.onSuccess(message);
        }
        if (sendMessageListener != null) {
            sendMessageListener.onSent(message, null);
        }
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    // ---- screens ----

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        start(context, uri);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    /** Opens the conversation list for the given type names; true gathers a type into one row. */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist");
        for (Map.Entry<String, Boolean> entry : supportedConversation.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(Boolean.TRUE.equals(entry.getValue())));
        }
        start(context, builder.build());
    }

    public void startPublicServiceProfile(Context context, Conversation.ConversationType type, String targetId) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("publicServiceProfile").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).build();
        start(context, uri);
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- store ----

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        callback.onSuccess(RongIMClient.getInstance().getConversationList());
    }

    /** Gives null to the callback when there is no such conversation. */
    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        callback.onSuccess(RongIMClient.getInstance().getConversation(type, targetId));
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation conversation = RongIMClient.getInstance().getConversation(type, targetId);
        callback.onSuccess(conversation != null ? conversation.getNotificationStatus() : Conversation.ConversationNotificationStatus.NOTIFY);
    }

    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        callback.onSuccess(RongIMClient.getInstance().getTotalUnreadCount());
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        // The provider is only stored and nothing in this class reads it; in IMKit it supplies the
        // group member list used for @mentions.
        groupMembersProvider = provider;
    }

    // ---- settings that only the cloud and its push service would act on ----

    /** Keeps the daily quiet period (start "HH:mm:ss", length in minutes). */
    public void setNotificationQuietHours(String startTime, int spanMinutes, RongIMClient.OperationCallback callback) {
        // RongIM sets quiet hours on the RongCloud server, which then mutes notifications in that
        // window; here the values are only stored and the callback succeeds at once.
        quietHoursStart = startTime;
        quietHoursSpanMinutes = spanMinutes;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void removeNotificationQuietHours(RongIMClient.OperationCallback callback) {
        quietHoursStart = null;
        quietHoursSpanMinutes = 0;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        // In RongIM this turns on read receipts for these conversation types; here the list is
        // only stored and never read.
        readReceiptTypes = Arrays.asList(types);
    }

    public void enableNewComingMessageIcon(boolean state) {
        // Only stored; in IMKit this flag controls the new-message indicator on the conversation
        // screen.
        newComingMessageIcon = state;
    }

    public void enableUnreadMessageIcon(boolean state) {
        // Only stored; in IMKit this flag controls the unread-count indicator on the conversation
        // screen.
        unreadMessageIcon = state;
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }
}
