/*
 * Keeps two caches in memory keyed by id strings, and for each cache a map of listeners waiting
 * per id plus a flag that marks a running fetch. A load reads the cache first. On a miss it queues
 * its listener under the id, and only the caller that finds no fetch running starts a request,
 * which brings the whole list rather than one entry. When the reply comes, the list goes into the
 * cache, the waiters are taken and cleared under the lock, and each waiting id is answered from
 * the refreshed cache, with null where it is missing. A failure hands every waiter the error.
 */
package cn.fenletro.hrbp.im;

import android.text.TextUtils;

import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Names and avatars behind the chat ids: the colleagues (by employee id) and the user's IM groups
 * (by group id), kept in memory for the session. The contact list and the group list feed it as
 * they load; a missing entry is fetched from the server (the employee list, the user's groups),
 * and calls that ask while a fetch is under way wait for the same reply. Listeners are called on
 * the main thread: onNext(entry or null), or onError, then onCompleted.
 */
public class UserInfoManager {

    /**
     * Created on first use by getInstance under the class lock.
     */
    private static UserInfoManager instance;

    /**
     * Keys are the employee id as a decimal string (id 42 is stored as "42"), the form toUserId
     * gives.
     */
    private final Map<String, ContactList.Contact> contacts = new LinkedHashMap<>();
    private final Map<String, GroupList.Group> groups = new LinkedHashMap<>();

    /**
     * Listeners waiting per id; they leave only through takePendingContacts, which also clears the
     * flag.
     */
    private final Map<String, List<RequestListener<ContactList.Contact>>> pendingContacts = new HashMap<>();
    private final Map<String, List<RequestListener<GroupList.Group>>> pendingGroups = new HashMap<>();
    /**
     * True from the first queued miss until the reply is handled; misses in between only queue.
     * All reads and writes happen under the instance lock.
     */
    private boolean fetchingContacts;
    private boolean fetchingGroups;

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    /**
     * The cached colleague with this employee id, or null.
     */
    public synchronized ContactList.Contact getContact(String userId) {
        // A null or empty id misses at once without touching the map.
        return TextUtils.isEmpty(userId) ? null : contacts.get(userId);
    }

    /**
     * Adds or replaces the given colleagues; letter headers of a sorted list are skipped.
     */
    public synchronized void updateUsers(List<ContactList.Contact> list) {
        if (list == null) {
            return;
        }
        for (ContactList.Contact contact : list) {
            // Section headers are skipped so they do not take the place of a real contact's key.
            if (contact != null && contact.getType() != ContactList.TYPE_SECTION) {
                contacts.put(String.valueOf(contact.getId()), contact);
            }
        }
    }

    /**
     * The user's whole group list: it replaces the cached groups, so a group the user has left
     * is gone.
     */
    public synchronized void cacheGroups(List<GroupList.Group> list) {
        if (list == null) {
            return;
        }
        // A null list keeps the old cache, while an empty list empties it.
        groups.clear();
        for (GroupList.Group group : list) {
            // Groups without an id are left out, since getGroup could never find them.
            if (group != null && !TextUtils.isEmpty(group.getGroup_id())) {
                groups.put(group.getGroup_id(), group);
            }
        }
    }

    public synchronized GroupList.Group getGroup(String groupId) {
        return TextUtils.isEmpty(groupId) ? null : groups.get(groupId);
    }

    /**
     * The colleague from the cache, else from the employee list on the server.
     */
    public void loadContact(String userId, RequestListener<ContactList.Contact> listener) {
        ContactList.Contact contact = getContact(userId);
        if (contact != null) {
            deliver(listener, contact);
            return;
        }
        // An empty id is answered with null at once, and no request is made.
        if (TextUtils.isEmpty(userId)) {
            deliver(listener, null);
            return;
        }
        // The cache was read before taking the lock, so an entry that arrives in between still
        // makes this caller wait for the reply, which then finds it.
        synchronized (this) {
            List<RequestListener<ContactList.Contact>> waiting = pendingContacts.get(userId);
            if (waiting == null) {
                waiting = new ArrayList<>();
                pendingContacts.put(userId, waiting);
            }
            waiting.add(listener);
            if (fetchingContacts) {
                return;
            }
            fetchingContacts = true;
        }
        // The request is sent outside the lock so that other callers are not blocked while it goes
        // out.
        DataManage.requestBean("/app2_employee_list", true, null, null, new ContactList(),
                new RequestListener<ContactList>() {
                    @Override
                    public void onSuccess(ContactList data) {
                        updateUsers(data.getList());
                        // The waiters are taken after updateUsers, so every listener queued up to
                        // this point gets the fresh list; a miss after this point starts a new
                        // fetch.
                        Map<String, List<RequestListener<ContactList.Contact>>> done = takePendingContacts();
                        for (Map.Entry<String, List<RequestListener<ContactList.Contact>>> entry : done.entrySet()) {
                            // An id missing from the employee list gets null.
                            ContactList.Contact found = getContact(entry.getKey());
                            for (RequestListener<ContactList.Contact> l : entry.getValue()) {
                                deliver(l, found);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every waiting id gets the error, not only the one that started the
                        // fetch, and the cleared flag lets the next miss try again.
                        for (List<RequestListener<ContactList.Contact>> list : takePendingContacts().values()) {
                            for (RequestListener<ContactList.Contact> l : list) {
                                fail(l, e);
                            }
                        }
                    }
                });
    }

    /**
     * The group from the cache, else from the user's groups on the server.
     */
    public void loadGroup(String groupId, RequestListener<GroupList.Group> listener) {
        GroupList.Group group = getGroup(groupId);
        if (group != null) {
            deliver(listener, group);
            return;
        }
        refreshGroup(groupId, listener);
    }

    /**
     * Fetches the user's groups again (after a change on the server) and hands over the group,
     * or null when the user is no longer in it. The listener may be null.
     */
    public void refreshGroup(String groupId, RequestListener<GroupList.Group> listener) {
        // A null id is queued under "". getGroup("") always returns null, so such a listener gets
        // null once the refresh ends.
        String key = groupId == null ? "" : groupId;
        synchronized (this) {
            List<RequestListener<GroupList.Group>> waiting = pendingGroups.get(key);
            if (waiting == null) {
                waiting = new ArrayList<>();
                pendingGroups.put(key, waiting);
            }
            // A null listener is allowed here, since deliver and fail skip it.
            waiting.add(listener);
            // A refresh asked for during a running fetch joins that fetch, whose reply may have
            // been read before the latest change on the server.
            if (fetchingGroups) {
                return;
            }
            fetchingGroups = true;
        }
        DataManage.requestBean("/im_my_group", true, null, null, new GroupList(),
                new RequestListener<GroupList>() {
                    @Override
                    public void onSuccess(GroupList data) {
                        // The cache is replaced before the waiters are answered, so a group the
                        // user has left comes back as null.
                        cacheGroups(data.getList());
                        Map<String, List<RequestListener<GroupList.Group>>> done = takePendingGroups();
                        for (Map.Entry<String, List<RequestListener<GroupList.Group>>> entry : done.entrySet()) {
                            GroupList.Group found = getGroup(entry.getKey());
                            for (RequestListener<GroupList.Group> l : entry.getValue()) {
                                deliver(l, found);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As with contacts, all waiters get the error and the flag clears for a
                        // later retry.
                        for (List<RequestListener<GroupList.Group>> list : takePendingGroups().values()) {
                            for (RequestListener<GroupList.Group> l : list) {
                                fail(l, e);
                            }
                        }
                    }
                });
    }

    private synchronized Map<String, List<RequestListener<ContactList.Contact>>> takePendingContacts() {
        // Copying and then clearing lets the listeners run outside the lock, and a listener that
        // starts another load queues into the emptied map and starts a new fetch.
        Map<String, List<RequestListener<ContactList.Contact>>> done = new HashMap<>(pendingContacts);
        pendingContacts.clear();
        fetchingContacts = false;
        return done;
    }

    private synchronized Map<String, List<RequestListener<GroupList.Group>>> takePendingGroups() {
        Map<String, List<RequestListener<GroupList.Group>>> done = new HashMap<>(pendingGroups);
        pendingGroups.clear();
        fetchingGroups = false;
        return done;
    }

    /**
     * onNext is always followed by onCompleted, and a null listener is skipped.
     */
    private static <T> void deliver(RequestListener<T> listener, T data) {
        if (listener != null) {
            listener.onNext(data);
            listener.onCompleted();
        }
    }

    private static <T> void fail(RequestListener<T> listener, Throwable e) {
        if (listener != null) {
            listener.onError(e);
            listener.onCompleted();
        }
    }
}
