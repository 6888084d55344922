/*
 * Connects the app to the RongIM chat SDK and answers the SDK's callbacks, as a single object
 * built through initialize and fetched with getInstance. Building it registers this object as the
 * SDK's behaviour listener, connection listener and info providers, and also registers the custom
 * message templates, message types and extension module. login connects with a cached or stored
 * token, or fetches one from the backend's "/im_token" endpoint first, and reports the outcome to
 * a RongLoginCallback as resultSuccess or resultFailure. logout2 clears the token state and closes
 * the user-info database, and it also runs when another client kicks this one offline. The object
 * also keeps a static list of activities so they can all be finished together.
 */
package cn.fenletro.hrbp.im;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupMemberList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.im.message.ContactMessage;
import cn.fenletro.hrbp.im.message.ContactMessageItemProvider;
import cn.fenletro.hrbp.im.message.FileMessageItemProviderEx;
import cn.fenletro.hrbp.im.message.ImageMessageItemProviderEx;
import cn.fenletro.hrbp.im.message.LocationMessageItemProviderEx;
import cn.fenletro.hrbp.im.message.TextMessageItemProviderEx;
import cn.fenletro.hrbp.im.message.VacateMessage;
import cn.fenletro.hrbp.im.message.VacateMessageItemProvider;
import cn.fenletro.hrbp.im.message.VoiceMessageItemProviderEx;

import com.orhanobut.logger.Logger;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupNotificationMessageData;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.simple.eventbus.EventBus;

public class SealAppContext
        implements RongIM.ConversationBehaviorListener,
        RongIM.ConversationListBehaviorListener,
        RongIM.GroupInfoProvider,
        RongIM.GroupUserInfoProvider,
        RongIM.IGroupMembersProvider,
        RongIM.LocationProvider,
        RongIM.UserInfoProvider,
        RongIMClient.ConnectionStatusListener,
        RongIMClient.OnReceiveMessageListener {

    /**
     * Public tag strings shared with other code; nothing in this class reads them.
     */
    public static final String updateFriend = "update_friend";
    public static final String updateRedDot = "update_red_dot";
    public static final String updateGroupName = "update_group_name";
    public static final String updateGroupMember = "update_group_member";
    public static final String groupDismiss = "group_dismiss";

    /**
     * The codes passed to RongLoginCallback.onLoginResult: 1 after a successful connect, 2 for any
     * failure on the login or fetch paths.
     */
    public static int resultSuccess =1;
    public static int resultFailure = 2;

    private Context                         context;
    private static SealAppContext           instance;

    /**
     * Kept only so other code can hold and hand back the SDK's location callback; onStartLocation
     * does not store the callback it receives.
     */
    private RongIM.LocationProvider.LocationCallback locationCallback;

    private static final int initialCode = 1;

    private String token;

    /**
     * The preference file name that getToken, setTokenFromJson, handleConnected and logout2 all
     * pass, so every token and user-id read and write points at the same store.
     */
    public static String prefsName = "config";

    /**
     * tokenKey is also the JSON field name that setTokenFromJson reads from the backend reply.
     */
    public static String tokenKey = "im_token";
    public static String userIdKey = "user_id";

    private static final String logTag = "SealAppContext";

    /**
     * Static, yet the constructor resets it, so building a second instance would drop the
     * activities tracked by the first.
     */
    private static ArrayList<Activity>      activityStack;

    /**
     * registerListeners runs before activityStack is created, so nothing reached during
     * registration may touch the activity list.
     */
    public SealAppContext(Context context) {
        this.context = context;
        registerListeners();
        activityStack = new ArrayList<>();
    }

    /**
     * The instance is created only once, even if initialize is called again. Later calls with a
     * different context are ignored, and getInstance returns null until this has run.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (SealAppContext.class) {
                if (instance == null) {
                    instance = new SealAppContext(context);
                }
            }
        }
    }
    public static SealAppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }




    /**
     * Registers this object with the SDK for each listener and provider role it implements, then
     * switches on read receipts, attached sender info and the new-message and unread indicators.
     */
    private void registerListeners() {
        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);

        RongIM.setConnectionStatusListener(this);

        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);
        RongIM.setLocationProvider(this);
        registerMessageProviders();
        configureReadReceipts();

        // With this set, sent messages carry the sender's user info, so receivers can show it
        // without asking getUserInfo.
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
        RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目

        RongIM.getInstance().setGroupMembersProvider(this);

        // 设置消息发送监听器
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            // onSend passes each outgoing message through unchanged, and onSent returns false, so
            // the SDK keeps its default handling after a send.
            @Override
            public Message onSend(Message message) {
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                return false;
            }
        });
    }

    /**
     * Read receipts are limited to private, group and discussion conversations; other conversation
     * types do not get them.
     */
    private void configureReadReceipts() {
        Conversation.ConversationType[] types = new Conversation.ConversationType[3];
        types[0] = Conversation.ConversationType.PRIVATE;
        types[1] = Conversation.ConversationType.GROUP;
        types[2] = Conversation.ConversationType.DISCUSSION;

        RongIM.getInstance().setReadReceiptConversationTypeList(types);
    }

    /**
     * 注册自定义消息
     */
    private void registerMessageProviders() {
        // Each custom content class is registered with registerMessageType before its template, so
        // the SDK can decode that type before a template has to show it.
        RongIM.setOnReceiveMessageListener(this);
        // 设置自定义会话界面消息模板
        RongIM.registerMessageTemplate(new TextMessageItemProviderEx());
        RongIM.registerMessageTemplate(new ImageMessageItemProviderEx());
        RongIM.registerMessageTemplate(new VoiceMessageItemProviderEx());
        RongIM.registerMessageTemplate(new FileMessageItemProviderEx());
        RongIM.registerMessageTemplate(new LocationMessageItemProviderEx());

        RongIM.registerMessageType(ContactMessage.class);
        RongIM.registerMessageTemplate(new ContactMessageItemProvider());


        RongIM.registerMessageType(VacateMessage.class);
        RongIM.registerMessageTemplate(new VacateMessageItemProvider());

        // 覆盖SDK实现的默认扩展模块，使用自定义的 SealExtensionModule
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        // The first DefaultExtensionModule in the list is replaced by SealExtensionModule. If the
        // list is null or holds no default module, nothing is swapped and SealExtensionModule is
        // never registered.
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new SealExtensionModule());
            }
        }
    }
    /**
     * Both portrait callbacks return true, so the SDK treats them as handled and runs no default
     * action. The other click callbacks return false and leave the default behaviour in place.
     */
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return true;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return true;
    }

    /**
     * 会话界面：长按会话列表条目的动作回调。
     *
     * @param context          应用上下文。
     * @param view             触发动作的View。
     * @param conversation     长按时的会话条目。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 由融云 SDK 接管处理。
     */
    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation conversation) {
        return false;
    }

    /**
     * 会话界面：单击会话列表条目的回调。
     *
     * @param context          应用上下文。
     * @param view             触发动作的View。
     * @param conversation     被点击的会话条目。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 由融云 SDK 接管处理。
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation conversation) {
        conversation.getMessageContent();
        return false;
    }

    /**
     * 会话界面：会话页面中点击用户头像的事件回调。
     *
     * @param context          应用上下文。
     * @param conversationType 会话类型。
     * @param user             被点击的用户的信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 由融云 SDK 接管处理。
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        return false;
    }
    /**
     * 会话界面：长按会话页面中点击用户头像的事件回调。
     *
     * @param context          应用上下文。
     * @param conversationType 会话类型。
     * @param user             被点击的用户的信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 由融云 SDK 接管处理。
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        return false;
    }

    /**
     * 会话界面：点击消息体内容的对回调。
     *
     * @param context          应用上下文。
     * @param view             触发点击的View。
     * @param message          被点击的消息的实体信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 由融云 SDK 接管处理。
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        if (message.getContent() instanceof ImageMessage) {

        }
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    /**
     * 会话界面：长按消息体内容的对回调。
     *
     * @param context          应用上下文。
     * @param view             触发点击的View。
     * @param message          被长按的消息的实体信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 由融云 SDK 接管处理。
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {

        return false;
    }

    /**
     * 接收消息的监听器。
     *
     * @param message     接收到的消息的实体信息。
     * @param nLeft  剩余消息数
     * @return 群组通知消息返回 true，其余返回 false
     */
    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int nLeft) {
        // The "message_tip" event is posted for every received message, before the content type is
        // checked, so subscribers see group notifications too.
        EventBus.getDefault().post(new AndroidBUSBean(0), "message_tip");
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof ContactNotificationMessage) {
            ContactNotificationMessage contactContentMessage = (ContactNotificationMessage) messageContent;
        } else if (messageContent instanceof GroupNotificationMessage) {
            GroupNotificationMessage groupNotificationMessage = (GroupNotificationMessage) messageContent;
            Logger.b("onReceived:"+groupNotificationMessage.getMessage(),new Object[0]);

            // Only group notifications return true; contact notifications, images and all other
            // content fall through to false.
            return true;

        } else if (messageContent instanceof ImageMessage) {

        }
        return false;
    }



    private void onConnectedUserId(String userId) {

    }

    /***
     * 解析自定义的群组消息。
     *
     * @param message 系统消息
     */
    private GroupNotificationMessageData parseGroupNotification(String message) {
        // Each key is optional: a missing key leaves that field at its default. Any exception is
        // caught and the partly filled object is still returned. For example, if "timestamp" holds
        // text, getLong throws after the nickname and group name are set, so those stay filled
        // while the user ids and creator fields stay empty.
        GroupNotificationMessageData data = new GroupNotificationMessageData();
        try {
            JSONObject jsonObj = new JSONObject(message);
            if (jsonObj.has("operatorNickname")) {
                data.setOperatorNickname(jsonObj.getString("operatorNickname"));
            }
            if (jsonObj.has("targetGroupName")) {
                data.setTargetGroupName(jsonObj.getString("targetGroupName"));
            }
            if (jsonObj.has("timestamp")) {
                data.setTimestamp(jsonObj.getLong("timestamp"));
            }
            if (jsonObj.has("targetUserIds")) {
                JSONArray array = jsonObj.getJSONArray("targetUserIds");
                for (int i = 0 ; i < array.length(); i++) {
                    data.getTargetUserIds().add(array.getString(i));
                }
            }
            if (jsonObj.has("targetUserDisplayNames")) {
                JSONArray array = jsonObj.getJSONArray("targetUserDisplayNames");
                for (int i = 0 ; i < array.length(); i++) {
                    data.getTargetUserDisplayNames().add(array.getString(i));
                }
            }
            if (jsonObj.has("oldCreatorId")) {
                data.setOldCreatorId(jsonObj.getString("oldCreatorId"));
            }
            if (jsonObj.has("oldCreatorName")) {
                data.setOldCreatorName(jsonObj.getString("oldCreatorName"));
            }
            if (jsonObj.has("newCreatorId")) {
                data.setNewCreatorId(jsonObj.getString("newCreatorId"));
            }
            if (jsonObj.has("newCreatorName")) {
                data.setNewCreatorName(jsonObj.getString("newCreatorName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returning null means no per-group nickname or portrait is supplied for any member.
     */
    @Override
    public GroupUserInfo getGroupUserInfo(String groupId ,String userId){
        return null;
    }
    /**
     * 此方法根据用户ID获取用户信息。
     *
     * @param userId 用户 ID。
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        //从后台刷新用户信息
        SealUserInfoManager.getInstance().refreshUserInfo(userId);
        // 返回 null，显示融云SDK默认头像
        return null;
    }

    /**
     * Like getUserInfo, this returns null right away and only starts a backend refresh through
     * SealUserInfoManager. Any group info has to reach the SDK through that manager, not through
     * this return value.
     */
    @Override
    public Group getGroupInfo(final String groupId) {
       SealUserInfoManager.getInstance().refreshGroupInfo(groupId);

        return null;
    }

@Override
public void getGroupMembers(String groupId, final RongIM.IGroupMemberCallback callback) {
    // The member lookup is asynchronous, and the SDK's callback is answered from inside the result
    // callback, not from this method.
    SealUserInfoManager.getInstance().getGroupMembers(groupId, new SealUserInfoManager.ResultCallback<List<GroupMemberList.GroupMember>>() {
        @Override
        public void onSuccess2(List<GroupMemberList.GroupMember> groupMembers) {
            List<UserInfo> userInfoList = new ArrayList<>();
            // A null member list becomes an empty list and null entries are skipped, so after a
            // success the SDK always gets a non-null list.
            if (groupMembers != null) {
                for (GroupMemberList.GroupMember member : groupMembers) {
                    if (member != null) {
                        // The numeric member id is turned into text with String.valueOf, and an
                        // empty or null avatar becomes Uri.parse(""), so UserInfo is never given a
                        // null portrait URI.
                        userInfoList.add(new UserInfo(String.valueOf(member.getId()),member.getName(), Uri.parse(TextUtils.isEmpty(member.getAvatar()) ? "" : member.getAvatar())));
                    }
                }
            }
            callback.onGetGroupMembersResult(userInfoList);
        }

        @Override
        public void onError2(String errString) {
            // On error the SDK gets null rather than an empty list, which lets it tell a failed
            // lookup apart from a group with no members.
            callback.onGetGroupMembersResult(null);
        }
    });
}

    /**
     *  开始定位的回调。
     *
     * @param context             应用上下文。
     * @param locationCallback    定位回调的，设置地理位置消息的属性后，需要调用回调。
     */
    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
    }

    private void onConversationPortraitAction(Context context, Conversation.ConversationType conversationType, String uid) {
    }

    private void onConversationPortraitLongAction(Context context, Conversation.ConversationType conversationType, String uid) {
    }

    /**
     * Just returns whatever setLocationCallback last stored, or null if it was never set.
     */
    public LocationCallback getLocationCallback() {
        return locationCallback;
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    //添加Activity到容器中
    public void addActivity(Activity activity) {
        // Adds without checking for duplicates, so the same activity added twice holds two
        // entries.
        activityStack.add( activity);
    }

    //finish指定Activity并从容器中移除
    public void removeActivity(Activity ac)
    {
        // The activity is finished only if it is in the list. remove drops just one entry, so if
        // it was added twice, one entry stays behind.
        if(activityStack.contains(ac)){
            ac.finish();
            activityStack.remove(ac);
        }

    }
    //遍历所有Activity并finish
    public void finishAllActivities() {
        try {
            // Null entries are skipped. If finish throws, the exception is caught before clear
            // runs, so the list keeps all its entries.
            for (Activity activity : activityStack) {

                if (activity != null)
                {
                    activity.finish();
                }
            }
            activityStack.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接融云服务器，本地没有 token 时先从后台获取
     *
     * @param _callback
     */
    public void login(final RongLoginCallback _callback) {

        // The in-memory token comes first, and getToken falls back to the preference store. An
        // empty result goes straight to the backend fetch, without a connect attempt.
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            fetchTokenAndConnect(_callback);
        } else {
            // Connects with the cached token. If the SDK rejects the token, the code fetches a
            // fresh one once and tries again. The retry reports failure if it is rejected too, so
            // a bad token cannot cause an endless fetch loop.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleConnected((String)o);
                }

                @Override
                public void onTokenIncorrect() {
                    Logger.a(logTag, "ConnectCallback connect onTokenIncorrect");
                    // The callback is passed on, so the caller still gets exactly one result from
                    // the retry path.
                    fetchTokenAndConnect(_callback);

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Logger.a(logTag, "ConnectCallback connect onError-ErrorCode=" + errorCode);
                    if (_callback != null) {
                        _callback.onLoginResult(resultFailure);
                    }
                }

                // The string the SDK passes to onSuccess goes to PreferenceHelper.a under
                // userIdKey. After that the user-info database is opened, before the caller hears
                // of the success.
                public void handleConnected(String token){
                    Logger.a(logTag, "ConnectCallback connect onSuccess");
                    //Save my id
                    PreferenceHelper.a(cn.fenletro.hrbp.AppContext.getInstance(), prefsName, userIdKey, token);

                    SealUserInfoManager.getInstance().openDB();

                    if (_callback != null) {
                        _callback.onLoginResult(resultSuccess);
                    }
                }
            });
        }
    }

    /**
     * 和融云服务器的连接状态改变时的回调。
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // Every status change is logged, but only KICKED_OFFLINE_BY_OTHER_CLIENT triggers any
        // action.
        Logger.a(logTag,"ConnectionStatus onChanged message = " + status.getMessage());
        Logger.a(logTag,"ConnectionStatus onChanged code = " + status.getValue());
        // A kick-off calls logout2(true), so the "exit" flag is not set, unlike a logout the user
        // starts.
        switch (status) {
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                logout2(true);
                break;
        }
    }

    /**
     * Returns the in-memory token if it is non-empty. Otherwise it returns what PreferenceHelper.b
     * gives for tokenKey in prefsName, with "" as the default.
     */
    public String getToken() {
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        return PreferenceHelper.b(cn.fenletro.hrbp.AppContext.getInstance(), prefsName, tokenKey, "");
    }

    /**
     * Throws JSONException if the data has no tokenKey field. In that case the field and the store
     * are left unchanged.
     */
    public void setTokenFromJson(JSONObject data) throws JSONException{
        token = data.getString(tokenKey);
        PreferenceHelper.a(cn.fenletro.hrbp.AppContext.getInstance(), prefsName, tokenKey, token);
    }

    private void fetchTokenAndConnect(final RongLoginCallback _callback){
        // Requests a new token. A success callback is reported only when the reply code is 0 and
        // the connect that follows succeeds; every other path reports resultFailure.
        DataManage.request("/im_token", true, (Map) null, (Map) null, (RequestCallBack) new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    if(response.getCode() == 0){
                        JSONObject data = (JSONObject)response.getData();

                        // This must run before connect, because connect reads the token field that
                        // this call has just set.
                        setTokenFromJson(data);
                        RongIM.connect(token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleConnected((String)o);
                            }

                            @Override
                            public void onTokenIncorrect() {
                                // This path does not fetch again on a rejected token and reports
                                // failure instead, which is what stops login from retrying without
                                // end.
                                Logger.a(logTag, "ConnectCallback connect onTokenIncorrect");
                                if (_callback != null) {
                                    _callback.onLoginResult(resultFailure);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Logger.a(logTag, "ConnectCallback connect onError-ErrorCode=" + errorCode);
                                if (_callback != null) {
                                    _callback.onLoginResult(resultFailure);
                                }
                            }

                            public void handleConnected(String token){
                                Logger.a(logTag, "ConnectCallback connect onSuccess");
                                //Save my id
                                PreferenceHelper.a(cn.fenletro.hrbp.AppContext.getInstance(), prefsName, userIdKey, token);

                                SealUserInfoManager.getInstance().openDB();
                                if (_callback != null) {
                                    _callback.onLoginResult(resultSuccess);
                                }
                            }
                        });
                    }else{
                        if (_callback != null) {
                            _callback.onLoginResult(resultFailure);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (_callback != null) {
                        _callback.onLoginResult(resultFailure);
                    }
                }
            }

            @Override
            public void onFailure(String strResult) {
                super.onFailure(strResult);
                if (_callback != null) {
                    _callback.onLoginResult(resultFailure);
                }
            }
        });
    }

    /**
     * Called with resultSuccess or resultFailure. Every call site checks for null first, so
     * callers of login may pass null.
     */
    public interface RongLoginCallback {
        void onLoginResult(int result);
    }

    /**
     * isKicked tells a kick-off apart from a logout the user starts: only the second writes the
     * "exit" flag.
     */
    public void logout2(boolean isKicked) {

        Logger.a(logTag, "quit isKicked " + isKicked);

        // Clearing the field makes later getToken calls fall back to the preference store.
        token = null;
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        // The empty token and user id, the reset "getAllUserInfoState" and the optional "exit"
        // flag are all saved in one apply, written in the background.
        if (!isKicked) {
            editor.putBoolean("exit", true);
        }
        editor.putString(tokenKey, "");
        editor.putString(userIdKey, "");
        editor.putInt("getAllUserInfoState", 0);
        editor.apply();

        // The user-info database is closed before the SDK logout, which is the reverse of login,
        // where it is opened after the connect.
        SealUserInfoManager.getInstance().closeDB();

        RongIM.getInstance().logout();
    }
}
