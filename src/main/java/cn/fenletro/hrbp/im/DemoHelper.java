/*
 * Wraps the Hyphenate client in a lazily made singleton. init sets up the client, a preferences
 * model and a notifier that checks that model before it vibrates. loginIm turns the stored
 * employee into an IM user and announces a refresh once the login succeeds. Colleagues travel as
 * prefixed IM names and groups as bare ids, so chat, forward and send calls convert ids with
 * toImUser, and send marks group messages before the chat manager gets them. showUser and
 * showGroup read the UserInfoManager cache first, fall back to a server load, and tag each view so
 * that a late reply cannot overwrite a view that now shows someone else.
 */
package cn.fenletro.hrbp.im;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.common.RequestListener;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseImageUtils;

import java.io.File;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * The app's side of the IM (Hyphenate): sets the client up, logs the employee in and out, opens
 * the chat screen, sends and forwards messages, and shows the people and groups behind the chat
 * ids. An employee's IM user name is {@link #IM_USER_PREFIX} + employee id ({@link #toImUser},
 * {@link #toUserId}); a group chat's id is the app's group id.
 */
public class DemoHelper {
    private static final String TAG = "DemoHelper";

    /**
     * toImUser adds this prefix and toUserId strips it, so the two must agree; showUser finds
     * colleagues by the stripped id.
     */
    public static final String IM_USER_PREFIX = "hrbp_";

    /**
     * Created on first use by getInstance, which holds the class lock so that two threads cannot
     * each create one.
     */
    private static DemoHelper instance;

    /**
     * Set by init, or by context() when a getter runs before init; it holds the application
     * context so the singleton does not keep a short-lived one.
     */
    private Context appContext;
    /**
     * Created in init, or by getModel if that is reached first.
     */
    private DemoModel model;
    /**
     * Created in init, or by getNotifier if that is reached first.
     */
    private EaseNotifier notifier;

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * Called once at the application's start.
     */
    public synchronized void init(Context context) {
        // The application context is preferred so the singleton does not hold an activity; the
        // given context is used only when it has none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EMOptions options = new EMOptions();
        // Invitations are not accepted automatically, and auto-login lets the client restore an
        // earlier session when it starts.
        options.setAcceptInvitationAlways(false);
        options.setAutoLogin(true);
        // The client must be initialised before any other EMClient call, which is why this runs
        // once at start.
        EMClient.getInstance().init(appContext, options);
        model = new DemoModel(appContext);
        notifier = createNotifier(appContext);
    }

    /**
     * Covers calls that reach the helper before init, taking the context from AppContext instead.
     */
    private Context context() {
        if (appContext == null) {
            appContext = AppContext.getInstance();
        }
        return appContext;
    }

    public synchronized DemoModel getModel() {
        if (model == null) {
            model = new DemoModel(context());
        }
        return model;
    }

    /**
     * Announces a new message with vibration and sound unless the user has turned message
     * notification off.
     */
    public synchronized EaseNotifier getNotifier() {
        if (notifier == null) {
            notifier = createNotifier(context());
        }
        return notifier;
    }

    private EaseNotifier createNotifier(Context context) {
        return new EaseNotifier(context) {
            @Override
            public void vibrateAndPlayTone(EMMessage message) {
                // The preference is read for every message, so a change in DemoModel applies at
                // once; when it is off, super is skipped and nothing vibrates or plays.
                if (getModel().isMsgNotification()) {
                    super.vibrateAndPlayTone(message);
                }
            }
        };
    }

    /**
     * The app user has logged in: the IM follows.
     */
    public void onUserLogin() {
        loginIm();
    }

    /**
     * Logs the stored employee in to the IM; once in, the conversation screens are told to
     * refresh ("refresh_im", status 0). Nothing happens without a logged-in employee.
     */
    public void loginIm() {
        // An id of 0 or less means no employee is logged in. For example, id 42 logs in as
        // "hrbp_42".
        int employeeId = UserManager.getEmployeeId2();
        if (employeeId <= 0) {
            return;
        }
        final String imUser = toImUser(employeeId);
        // The app's token serves as the IM password.
        EMClient.getInstance().login(imUser, UserManager.getToken(), new EMCallBack() {
            @Override
            public void onSuccess() {
                // Stored conversations are loaded into memory before the screens are told to
                // refresh, so they find them there.
                EMClient.getInstance().chatManager().loadAllConversations();
                EventBus.getDefault().post(new AndroidBUSBean(0), "refresh_im");
            }

            @Override
            public void onError(int code, String error) {
                // A failure is only logged and not retried; the next attempt needs another call to
                // loginIm.
                Log.w(TAG, "IM login of " + imUser + " failed: " + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * The callback may be null.
     */
    public void logout(EMCallBack callback) {
        EMClient.getInstance().logout(true, callback);
    }

    public boolean isLoggedIn() {
        // True when the client holds a session from an earlier login, including one restored by
        // auto-login.
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * Unread chat messages over all conversations; 0 when the IM is not logged in.
     */
    public static int getUnreadMsgCount() {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            return 0;
        }
        return EMClient.getInstance().chatManager().getUnreadMessageCount();
    }

    public static String toImUser(int employeeId) {
        return IM_USER_PREFIX + employeeId;
    }

    /**
     * The prefix is added even if it is already there: toImUser("hrbp_1") gives "hrbp_hrbp_1".
     */
    public static String toImUser(String employeeId) {
        return IM_USER_PREFIX + employeeId;
    }

    /**
     * The employee id behind an IM user name (the name itself when it has no prefix).
     */
    public static String toUserId(String imUser) {
        // toUserId("hrbp_42") gives "42". A name without the prefix, such as a group id, comes
        // back unchanged, and null gives null.
        if (imUser != null && imUser.startsWith(IM_USER_PREFIX)) {
            return imUser.substring(IM_USER_PREFIX.length());
        }
        return imUser;
    }

    /**
     * Opens the chat with a colleague. extra is the approval JSON to offer as an approval card, or
     * empty.
     */
    public static void startChat(Fragment fragment, int userId, String extra) {
        // The colleague's IM name is passed with false, which marks a one-to-one chat.
        fragment.startActivity(ChatActivity.createIntent(fragment.getActivity(), toImUser(userId), false, extra));
    }

    public static void startGroupChat(Fragment fragment, String groupId) {
        // The group id serves directly as the conversation id, and no extra is offered.
        fragment.startActivity(ChatActivity.createIntent(fragment.getActivity(), groupId, true, null));
    }

    /**
     * Opens a group that has just been made.
     */
    public static void openGroupChat(Fragment fragment, String groupId) {
        startGroupChat(fragment, groupId);
    }

    /**
     * Forwards the message with this id to a colleague.
     */
    public static void forwardMessage(Activity activity, int userId, String msgId) {
        forwardMessage(activity, toImUser(userId), false, msgId);
    }

    /**
     * Forwards the message with this id to a group.
     */
    public static void forwardMessage(Activity activity, String groupId, String msgId) {
        forwardMessage(activity, groupId, true, msgId);
    }

    private static void forwardMessage(Activity activity, String to, boolean isGroup, String msgId) {
        // The message is looked up in the local store by its id; null means it is unknown there.
        EMMessage original = EMClient.getInstance().chatManager().getMessage(msgId);
        if (original == null) {
            ToastUtils.show(activity, "消息不存在");
            return;
        }
        EMMessage message = null;
        switch (original.getType()) {
            case TXT:
                // Only the text is carried over to the new recipient; copyAttributes then brings
                // along the ext attributes, such as a card's data.
                message = EMMessage.createTxtSendMessage(((EMTextMessageBody) original.getBody()).getMessage(), to);
                copyAttributes(original, message);
                break;
            case IMAGE:
                String imagePath = ((EMImageMessageBody) original.getBody()).getLocalUrl();
                // If the local image file has gone, the thumbnail path that EaseImageUtils derives
                // from it is used instead.
                if (imagePath != null && !new File(imagePath).exists()) {
                    imagePath = EaseImageUtils.getThumbnailImagePath(imagePath);
                }
                message = EMMessage.createImageSendMessage(imagePath, false, to);
                break;
            case LOCATION:
                EMLocationMessageBody location = (EMLocationMessageBody) original.getBody();
                message = EMMessage.createLocationSendMessage(location.getLatitude(), location.getLongitude(),
                        location.getAddress(), to);
                break;
            case FILE:
                message = EMMessage.createFileSendMessage(((EMFileMessageBody) original.getBody()).getLocalUrl(), to);
                break;
            // Voice, video and other kinds end up here, so message stays null and the user is told
            // it cannot be forwarded.
            default:
                break;
        }
        if (message == null) {
            ToastUtils.show(activity, "该消息不能转发");
            return;
        }
        // send sets the group chat type before the message goes out.
        send(message, isGroup);
        ToastUtils.show(activity, "已转发");
    }

    private static void copyAttributes(EMMessage from, EMMessage to) {
        // setAttribute takes only typed values, so Integer, Long and Boolean keep their type, any
        // other value (a Double, say) is copied as its toString, and null values are dropped.
        for (Map.Entry<String, Object> entry : from.ext().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                to.setAttribute(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                to.setAttribute(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                to.setAttribute(entry.getKey(), (Boolean) value);
            } else if (value != null) {
                to.setAttribute(entry.getKey(), value.toString());
            }
        }
    }

    /**
     * Sends the picture at path to a colleague (toId: employee id) or a group (toId: group id).
     * Nothing is sent when the file is missing.
     */
    public static void sendImageMessage(boolean isGroup, String toId, String path) {
        // A group id is used as it is, while a colleague's id gets the prefix: "42" becomes
        // "hrbp_42".
        EMMessage message = EMMessage.createImageSendMessage(path, false, isGroup ? toId : toImUser(toId));
        if (message == null) {
            Log.w(TAG, "no image at " + path);
            return;
        }
        send(message, isGroup);
    }

    /**
     * Sends a message made for this conversation: a group message is marked as such first.
     */
    static void send(EMMessage message, boolean isGroup) {
        // New messages are created as one-to-one chat, so a group message must have its type
        // changed before sendMessage.
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * The sender's avatar: the user's own for a sent message, else the colleague's.
     */
    public static void setUserAvatar(EMMessage message, CircleTextImageView avatarView) {
        if (message == null || avatarView == null) {
            return;
        }
        // A sent message uses the current user's IM name. That user may not be in the contact
        // cache, in which case showUser's own-profile branch fills the views.
        showUser(message.direct() == EMMessage.Direct.SEND ? EMClient.getInstance().getCurrentUser() : message.getFrom(),
                avatarView, null);
    }

    /**
     * Shows a colleague by IM user name in the avatar and name views (either may be null). An
     * unknown colleague is looked up; the views are filled when the answer comes, unless they show
     * someone else by then.
     */
    public static void showUser(String imUser, final CircleTextImageView avatarView, final TextView nameView) {
        final String userId = toUserId(imUser);
        // The "u:" prefix keeps a user tag and a group tag with the same id from matching each
        // other.
        final String key = "u:" + imUser;
        // The views are tagged before anything is shown, so that a reply still pending from an
        // earlier call fails the isTagged check.
        tag(avatarView, nameView, key);
        ContactList.Contact contact = UserInfoManager.getInstance().getContact(userId);
        if (contact != null) {
            show(avatarView, nameView, contact.getAvatar_img(), contact.getName());
            return;
        }
        // The user's own IM name is usually not in the contact cache, so the stored profile
        // supplies the name and avatar.
        if (imUser != null && imUser.equals(EMClient.getInstance().getCurrentUser())) {
            show(avatarView, nameView, UserManager.getAvatarUrl(), UserManager.getUserName());
            return;
        }
        // Until the lookup answers, the bare employee id stands as the name, with no avatar URL.
        show(avatarView, nameView, null, userId);
        UserInfoManager.getInstance().loadContact(userId, new RequestListener<ContactList.Contact>() {
            @Override
            public void onSuccess(ContactList.Contact data) {
                // A view that has been reused for another id carries a different tag, so this late
                // reply is dropped. A null result, such as an id missing from the list, leaves the
                // interim text in place.
                if (data != null && isTagged(avatarView, nameView, key)) {
                    show(avatarView, nameView, data.getAvatar_img(), data.getName());
                }
            }
        });
    }

    /**
     * Shows a group by id in the avatar and name views (either may be null), looked up like
     * {@link #showUser}.
     */
    public static void showGroup(final String groupId, final CircleTextImageView avatarView, final TextView nameView) {
        // The "g:" prefix keeps group tags apart from user tags for the same id.
        final String key = "g:" + groupId;
        tag(avatarView, nameView, key);
        GroupList.Group group = UserInfoManager.getInstance().getGroup(groupId);
        if (group != null) {
            show(avatarView, nameView, group.getGroup_avatar(), group.getGroup_name());
            return;
        }
        // Until the lookup answers, the group id stands as the name, with no avatar.
        show(avatarView, nameView, null, groupId);
        UserInfoManager.getInstance().loadGroup(groupId, new RequestListener<GroupList.Group>() {
            @Override
            public void onSuccess(GroupList.Group data) {
                if (data != null && isTagged(avatarView, nameView, key)) {
                    show(avatarView, nameView, data.getGroup_avatar(), data.getGroup_name());
                }
            }
        });
    }

    /**
     * What a message says in one line: its text, or the kind of its content.
     */
    public static String getMessageDigest(EMMessage message) {
        if (message == null) {
            return "";
        }
        switch (message.getType()) {
            case TXT:
                // The instanceof check makes a TXT message with some other kind of body give ""
                // instead of failing on the cast.
                return message.getBody() instanceof EMTextMessageBody
                        ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }

    /**
     * A message time as a list shows it: the time of day for today, else the date.
     */
    public static String getTimeText(long time) {
        // A message from today shows as "HH:mm"; anything from another day shows as "MM-dd".
        return DateUtils.formatTime(time, DateUtils.isSameDay(time, System.currentTimeMillis()) ? "HH:mm" : "MM-dd");
    }

    /**
     * A dedicated tag id keeps this key apart from any other tag the view carries.
     */
    private static void tag(View avatarView, View nameView, String key) {
        if (avatarView != null) {
            avatarView.setTag(R.id.tag_im_target, key);
        }
        if (nameView != null) {
            nameView.setTag(R.id.tag_im_target, key);
        }
    }

    private static boolean isTagged(View avatarView, View nameView, String key) {
        // Both views carry the same key, so only the avatar view is checked, and the name view
        // only when there is no avatar view.
        View view = avatarView != null ? avatarView : nameView;
        return view != null && key.equals(view.getTag(R.id.tag_im_target));
    }

    private static void show(CircleTextImageView avatarView, TextView nameView, String avatar, String name) {
        if (avatarView != null) {
            avatarView.setAvatar(avatar, name);
        }
        if (nameView != null) {
            nameView.setText(name);
        }
    }
}
