/*
 * Keeps the signed-in user's contacts in memory and their groups in a local database, fills both
 * from server update tasks, and pushes names and avatars into the RongIM user and group caches.
 * init creates the shared instance; openDB then opens the database for the stored user and calls
 * syncAllUserInfo, which starts the user update and posts the group update to a background
 * HandlerThread. Lookups such as getUserInfo and getGroupInfo run on that worker thread. They
 * answer from the cache first, fall back to the server when a network is connected, and deliver
 * results on the main thread through ResultCallback. Each time contacts or groups are cached,
 * private or group conversations whose target is missing from the new list are removed, and
 * closeDB releases the database, worker thread and caches.
 */
package cn.fenletro.hrbp.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.bean.contact.GroupMemberList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.im.dao.DBManager;
import cn.fenletro.hrbp.im.dao.Groups;
import cn.fenletro.hrbp.im.dao.GroupsDao;
import cn.fenletro.hrbp.task.UpdateGroupsTask;
import cn.fenletro.hrbp.task.UpdateUsersTask;

import com.orhanobut.logger.Logger;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.StringUtils;

public class SealUserInfoManager {

    /**
     * Set by init; getInstance returns null until init has run.
     */
    private static SealUserInfoManager instance;
    private GroupsDao groupsDao;
    private DBManager dbManager;
    private final Context context;
    private HandlerThread handlerThread;
    private Handler workerHandler;
    /**
     * Static handler on the main looper that every ResultCallback uses to deliver results; each
     * constructor call reassigns it.
     */
    static Handler mainHandler;
    /**
     * Contacts keyed by String.valueOf(contact id) in the order the server listed them;
     * cacheContacts replaces the whole contents each time.
     */
    private LinkedHashMap<String, ContactList.Contact> contactCache;
    /**
     * Group entities built by the last non-empty cacheGroups call; null before that and after
     * closeDB.
     */
    private List<Groups> groupsCache;
    private static final String LOG_TAG = "SealUserInfoManager";

    /**
     * Bit flags combined in syncState, so 0x3 means both users and groups are marked synced.
     */
    private static final int STATE_NONE = 0x0;
    private static final int STATE_USERS_SYNCED = 0x1;
    private static final int STATE_GROUPS_SYNCED = 0x2;
    private SharedPreferences preferences;
    /**
     * Loaded in openDB from the preference "getAllUserInfoState" and saved back by markSyncDone;
     * in this class only STATE_GROUPS_SYNCED is ever OR-ed in.
     */
    private int syncState;
    /**
     * Set on the worker when the group sync starts and cleared only by markSyncDone, so it stays
     * true if the group task reports failure.
     */
    private boolean syncing = false;

    public static SealUserInfoManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        RLog.d(LOG_TAG, "SealUserInfoManager init");
        instance = new SealUserInfoManager(context);
    }

    /**
     * The database is not opened here, so groupsDao and contactCache stay null until openDB runs;
     * only the preferences, the worker thread and mainHandler are prepared.
     */
    public SealUserInfoManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        handlerThread = new HandlerThread("sealUserInfoManager");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        groupsCache = null;
    }

    public void openDB() {
        RLog.d(LOG_TAG, "SealUserInfoManager openDB");
        SharedPreferences prefs = context.getSharedPreferences(SealAppContext.prefsName,
                Context.MODE_PRIVATE);
        String userId = prefs.getString(SealAppContext.userIdKey, null);
        // Without a stored user id there is no account to load, so nothing is opened or synced.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // A new DBManager, worker thread, DAO and empty contact map are set up only when no open
        // database exists; repeated calls with an open database just re-sync.
        if (dbManager == null || !dbManager.isOpen()) {
            dbManager = DBManager.getInstance(context);
            handlerThread = new HandlerThread("sealUserInfoManager");
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
            groupsDao = getGroupsDao();
            contactCache = new LinkedHashMap<>();
        }
        // The saved flags are restored before syncing so that a group sync recorded on an earlier
        // run is still reflected.
        syncState = preferences.getInt("getAllUserInfoState", STATE_NONE);
        RLog.d(LOG_TAG, "SealUserInfoManager mGetAllUserInfoState = " + syncState);
        syncAllUserInfo();
    }

    /**
     * After this, groupsDao is null, so the group database methods do nothing and getCachedContact
     * returns null until openDB runs again.
     */
    public void closeDB() {
        RLog.d(LOG_TAG, "SealUserInfoManager closeDB");
        if (dbManager != null) {
            dbManager.close();
            dbManager = null;
            groupsDao = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            workerHandler = null;
        }
        if (contactCache != null) {
            contactCache.clear();
            contactCache = null;
        }
        groupsCache = null;
    }

    /**
     * Rebuilds the worker only when workerHandler is null, which happens after closeDB; any
     * leftover thread is quit first so two loopers are not left running.
     */
    private void ensureWorkerThread() {
        if (workerHandler == null) {
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
                workerHandler = null;
            }
            handlerThread = new HandlerThread("sealUserInfoManager");
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
        }
    }

    private GroupsDao getGroupsDao() {
        // Returns null when the database or its session is missing; every caller checks groupsDao
        // against null before using it.
        return dbManager != null && dbManager.getDaoSession() != null ? dbManager.getDaoSession().getGroupsDao() : null;
    }


    /***** 获取本地数据，若无则拉取 *****/
    public void syncAllUserInfo() {
        // Offline, nothing is synced, including the fixed system accounts below.
        if (!isNetworkAvailable()) return;

        syncUsers();
        // Four fixed system accounts (ids helper, other, salary, events) are written straight into
        // the RongIM cache so their conversations show a name and avatar without a contact lookup.
        UserInfo helper = new UserInfo("helper", "云助理",
                Uri.parse("https://avatar.chat-service.example/im/notice/1.png"));
        UserInfo other = new UserInfo("other", "小秘书",
                Uri.parse("https://avatar.chat-service.example/im/notice/3.png"));
        UserInfo salary = new UserInfo("salary", "工资条",
                Uri.parse("https://avatar.chat-service.example/im/notice/4.png"));
        UserInfo events = new UserInfo("events", "活动公告",
                Uri.parse("https://avatar.chat-service.example/im/notice/2.png"));
        RongIM.getInstance().refreshUserInfoCache(helper);
        RongIM.getInstance().refreshUserInfoCache(other);
        RongIM.getInstance().refreshUserInfoCache(salary);
        RongIM.getInstance().refreshUserInfoCache(events);

        // The group sync is posted to the worker thread rather than run on the caller's thread.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                syncing = true;
                syncGroups();
            }
        });
    }

    /**
     * Sets its listener on the shared UpdateUsersTask and then starts it; on load the contacts are
     * cached, which also prunes private conversations, and the current user's RongIM entry is
     * refreshed.
     */
    private void syncUsers() {
        UpdateUsersTask.getInstance().setListener(new UpdateUsersTask.UsersTaskListener() {
            @Override
            public void onUsersLoaded(ContactList data) {
                cacheContacts(data.getList());
                refreshUserInfo(String.valueOf(UserManager.getUserId()));
            }

            @Override
            public void onFailure() {
            }
        });
        UpdateUsersTask.getInstance().startUpdate();
    }

    /**
     * On load the groups are stored, the groups flag is set and the state is persisted through
     * markSyncDone; a failure leaves syncState and syncing as they were.
     */
    private void syncGroups() {
        UpdateGroupsTask.getInstance().setListener(new UpdateGroupsTask.GroupsTaskListener() {
            @Override
            public void onGroupsLoaded(GroupList data) {
                cacheGroups(data.getList());
                syncState |= STATE_GROUPS_SYNCED;
                markSyncDone();
            }

            @Override
            public void onFailure() {
            }
        });
        UpdateGroupsTask.getInstance().startUpdate();
    }

    /***** 更新用户信息、群组信息 *****/

    private boolean isStateNone() {
        return syncState == STATE_NONE;
    }

    /**
     * True only for exactly the users flag: a state of 1 gives true, 3 gives false.
     */
    private boolean isUsersOnlySynced() {
        return syncState == STATE_USERS_SYNCED;
    }

    /**
     * Tests the groups bit alone, so states 2 and 3 both give true.
     */
    private boolean isGroupsSynced() {
        return (syncState & STATE_GROUPS_SYNCED) != 0;
    }

    private void markSyncDone() {
        RLog.d(LOG_TAG, "SealUserInfoManager setGetAllUserInfoDone = " + syncState);
        syncing = false;
        // apply writes the preference asynchronously; openDB reads this int back on the next open.
        preferences.edit().putInt("getAllUserInfoState", syncState).apply();
    }

    /**
     * Takes two hops: this posts to the worker, getUserInfo posts again and returns the contact on
     * the main thread, where the RongIM UserInfo is built; errors are ignored.
     */
    public void refreshUserInfo(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ensureWorkerThread();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                SealUserInfoManager.this.getUserInfo(userId, new ResultCallback<ContactList.Contact>() {
                    @Override
                    public void onSuccess2(ContactList.Contact data) {
                        if (data != null) {
                            UserInfo info = new UserInfo(String.valueOf(data.getId()), data.getName(),
                                    Uri.parse(TextUtils.isEmpty(data.getAvatar_img()) ? "" : data.getAvatar_img()));
                            RongIM.getInstance().refreshUserInfoCache(info);
                            Logger.a(LOG_TAG, new Object[]{"SealUserInfoManager getUserInfo from cache " + userId + " " + info.getName() + " " + info.getPortraitUri()});
                        }
                    }

                    @Override
                    public void onError2(String key) {
                    }
                });
            }
        });
    }

    /**
     * Same two-hop flow as refreshUserInfo; the RongIM Group takes the requested groupId rather
     * than the id carried in the returned data.
     */
    public void refreshGroupInfo(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        ensureWorkerThread();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                SealUserInfoManager.this.getGroupInfo(groupId, new ResultCallback<GroupList.Group>() {
                    @Override
                    public void onSuccess2(GroupList.Group data) {
                        if (data != null) {
                            Group groups = new Group(groupId, data.group_name,
                                    Uri.parse(TextUtils.isEmpty(data.group_avatar) ? "" : data.group_avatar));
                            RongIM.getInstance().refreshGroupInfoCache(groups);
                            Logger.a(LOG_TAG, new Object[]{"SealUserInfoManager refresh GroupInfo" + groupId + " " + groups.getName() + " " + groups.getPortraitUri()});
                        }
                    }

                    @Override
                    public void onError2(String key) {
                    }
                });
            }
        });
    }



    /*****用户信息操作*****/

    public void cacheContacts(List<ContactList.Contact> contacts) {
        // Creating the map here lets cacheContacts work before openDB; clearing it means any
        // contact missing from the new list is dropped.
        if (contactCache == null) {
            contactCache = new LinkedHashMap<>();
        } else {
            contactCache.clear();
        }
        // With duplicate ids the later entry wins, because put overwrites.
        for (int i = 0; i < contacts.size(); i++) {
            ContactList.Contact c = contacts.get(i);
            String userId = String.valueOf(c.getId());
            contactCache.put(userId, c);
        }
        // Pruning runs when RongIM returns the conversation list and checks against whatever
        // contactCache holds at that moment.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                onConversations((List) o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            // Called from onSuccess after an unchecked cast of the list RongIM returns.
            public void onConversations(List<Conversation> list) {
                if (list == null || list.isEmpty()) return;
                for (int i = 0; i < list.size(); i++) {
                    Conversation conversation = list.get(i);
                    // 通讯录不存在历史会话中的人则删除该会话
                    if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        String targetId = conversation.getTargetId();
                        if (!contactCache.containsKey(targetId)) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, null);
                        }
                    }
                }
            }
        });
    }

    public ContactList.Contact getCachedContact(String userId) {
        // Null for an empty id or before any cache exists; the key must be the string form of the
        // numeric id, e.g. "42" for id 42.
        return !TextUtils.isEmpty(userId) && contactCache != null ? contactCache.get(userId) : null;
    }

    /** The name other pages use for getCachedContact. */
    public ContactList.Contact getContact(String userId) {
        return getCachedContact(userId);
    }

    /** The names other pages use for cacheContacts. */
    public void saveContacts(List<ContactList.Contact> contacts) {
        cacheContacts(contacts);
    }

    public void updateContacts(List<ContactList.Contact> contacts) {
        cacheContacts(contacts);
    }

    /** The name other pages use for cacheGroups. */
    public void saveGroups(List<GroupList.Group> groups) {
        cacheGroups(groups);
    }

    /**
     * Reloads the whole contact list rather than one user, then looks up the id; if the user is
     * not in the list, onSuccess2 receives null.
     */
    private void fetchUserFromServer(final String userId, final ResultCallback<ContactList.Contact> callback) {
        UpdateUsersTask.getInstance().setListener(new UpdateUsersTask.UsersTaskListener() {
            @Override
            public void onUsersLoaded(ContactList data) {
                cacheContacts(data.getList());
                ContactList.Contact c = contactCache.get(userId);
                if (callback != null) {
                    callback.dispatchSuccess(c);
                }
            }

            @Override
            public void onFailure() {
                // A failed load reaches the caller as onError2(null) on the main thread.
                notifyEmpty(callback);
            }
        });
        UpdateUsersTask.getInstance().startUpdate();
    }

    /**
     * An empty id calls onError2 directly on the caller's thread; every other outcome is posted to
     * the main thread.
     */
    public void getUserInfo(final String userId, final ResultCallback<ContactList.Contact> callback) {
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onError2(null);
            }
            return;
        }
        ensureWorkerThread();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                ContactList.Contact u = getCachedContact(userId);
                // A cache hit never touches the network.
                if (u != null) {
                    if (callback != null) {
                        callback.dispatchSuccess(u);
                    }
                    return;
                }
                if (!isNetworkAvailable()) {
                    notifyEmpty(callback);
                } else if (callback != null) {
                    fetchUserFromServer(userId, callback);
                }
            }
        });
    }



    /*****群组数据库操作*****/

    private void deleteAllGroupsInDb() {
        if (groupsDao != null) {
            groupsDao.deleteAll();
        }
    }

    public void clearAllGroups() {
        ensureWorkerThread();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (groupsDao != null) {
                    groupsDao.deleteAll();
                }
            }
        });
    }

    /**
     * Removes the row only; groupsCache is left as it is.
     */
    public void deleteGroup(final Groups groups) {
        ensureWorkerThread();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (groupsDao != null) {
                    groupsDao.delete(groups);
                }
            }
        });
    }

    public List<GroupList.Group> cacheGroups(List<GroupList.Group> groups) {
        // Null or empty input returns null and leaves the database, groupsCache and all
        // conversations untouched.
        if (groups == null || groups.size() <= 0) {
            return null;
        }
        groupsCache = new ArrayList<>();
        final Map<String, GroupList.Group> groupMap = new HashMap<>();
        for (GroupList.Group g : groups) {
            if (TextUtils.isEmpty(g.group_avatar)) {
            }
            // The string group id is turned into the long primary key with StringUtils.toLong,
            // while groupMap keeps the original string, so pruning compares conversation target
            // ids with the server's string form.
            Groups group = new Groups(StringUtils.toLong(g.getGroup_id()), g.getGroup_name(), g.getGroup_avatar(), g.getGroup_type(), g.getNum());
            groupsCache.add(group);
            groupMap.put(g.getGroup_id(), g);
        }
        if (groupsCache.size() > 0) {
            // Deleting before inserting makes the table hold exactly the new list, so groups that
            // have disappeared from the server are gone locally too.
            deleteAllGroupsInDb();
            if (groupsDao != null) {
                groupsDao.insertOrReplaceInTx(groupsCache);
            }
        }
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                onConversations((List) o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            public void onConversations(List<Conversation> list) {
                if (list == null || list.isEmpty()) return;
                for (int i = 0; i < list.size(); i++) {
                    Conversation conversation = list.get(i);
                    // 通讯录不存在历史会话中的群则删除该会话
                    if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                        String targetId = conversation.getTargetId();
                        if (!groupMap.containsKey(targetId)) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, targetId, null);
                        }
                    }
                }
            }
        });
        // Returns the same input list, which fetchGroupFromServer searches by id.
        return groups;
    }

    /**
     * Reads from the database, not from groupsCache; the result's id is the stored long converted
     * back with String.valueOf.
     */
    public GroupList.Group getCachedGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        GroupList.Group res = null;
        if (groupsDao != null) {
            long id = StringUtils.toLong(groupId);
            Groups daoGroups = groupsDao.load(id);
            if (daoGroups != null) {
                res = new GroupList.Group(String.valueOf(daoGroups.getId()), daoGroups.getGroupName(), daoGroups.getGroupAvatar(), daoGroups.getGroupType(), daoGroups.getNum());
            }
        }
        return res;
    }

    /**
     * Reloads every group and searches linearly for the requested id; a missing group produces
     * onSuccess2(null). It sets the groups flag without calling markSyncDone, so the flag is saved
     * only on a later markSyncDone.
     */
    public void fetchGroupFromServer(final String groupId, final ResultCallback<GroupList.Group> callback) {
        UpdateGroupsTask.getInstance().setListener(new UpdateGroupsTask.GroupsTaskListener() {
            @Override
            public void onGroupsLoaded(GroupList data) {
                List<GroupList.Group> groups = cacheGroups(data.getList());
                GroupList.Group group = null;
                if (groups != null) {
                    for (GroupList.Group s : groups) {
                        if (groupId.equals(s.getGroup_id())) {
                            group = s;
                            break;
                        }
                    }
                }
                if (callback != null) {
                    callback.dispatchSuccess(group);
                }
                syncState |= STATE_GROUPS_SYNCED;
            }

            @Override
            public void onFailure() {
                // A failed load reaches the caller as onError2(null) on the main thread.
                notifyEmpty(callback);
            }
        });
        UpdateGroupsTask.getInstance().startUpdate();
    }

    /**
     * Follows the same rules as getUserInfo, except that the cache checked is the groups database
     * table.
     */
    public void getGroupInfo(final String groupId, final ResultCallback<GroupList.Group> callback) {
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onError2(null);
            }
            return;
        }
        ensureWorkerThread();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                GroupList.Group cachedGroup = getCachedGroup(groupId);
                if (cachedGroup != null) {
                    if (callback != null) {
                        callback.dispatchSuccess(cachedGroup);
                    }
                    return;
                }
                if (!isNetworkAvailable()) {
                    notifyEmpty(callback);
                } else if (callback != null) {
                    fetchGroupFromServer(groupId, callback);
                }
            }
        });
    }



    /*****群组成员操作*****/

    public void getGroupMembers(final String groupId, final ResultCallback<List<GroupMemberList.GroupMember>> callback) {
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onError2(null);
            }
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("group_id", groupId);
        DataManage.request("/im_group_list", true, null, data, new RequestCallBack() {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                GroupMemberList resData = null;
                try {
                    resData = Parser.parseObject(new GroupMemberList(), res);
                    if (callback != null) {
                        callback.dispatchSuccess(resData.getList());
                    }
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    notifyEmpty(callback);
                }
            }

            @Override
            public void onFailure(String res) {
                super.onFailure(res);
                notifyEmpty(callback);
            }
        });
    }


    /*****工具方法*****/

    private void notifyEmpty(ResultCallback<?> callback) {
        // Posts onError2 with a null key to the main thread.
        if (callback != null) {
            callback.dispatchError(null);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /*****回调定义*****/

    public abstract static class ResultCallback<T> {

        /**
         * A mutable holder for a single value of type T.
         */
        public static class Result<T> {

            public T value;
        }

        public abstract void onSuccess2(T data);

        public abstract void onError2(String key);

        /**
         * data is captured as final so the posted Runnable delivers the same value later on the
         * main thread.
         */
        public void dispatchSuccess(final T data) {
            mainHandler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     onSuccess2(data);
                                 }
                             }
            );
        }

        public void dispatchError(final String key) {
            mainHandler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     onError2(key);
                                 }
                             }
            );
        }
    }

}
