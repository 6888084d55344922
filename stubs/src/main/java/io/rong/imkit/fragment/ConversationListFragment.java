/**
 * Stand-in for RongCloud IMKit's ConversationListFragment: the stored conversations, for the
 * types that its uri names (rong://<package>/conversationlist?private=false&group=true...; true
 * gathers all conversations of a type into one row; without types in the uri every type is
 * listed one by one). The view is the app's layout "rc_fr_conversationlist" with a ListView
 * "rc_list" (a plain ListView without it); the rows come from onResolveAdapter. Clicks go first
 * to the app's ConversationListBehaviorListener and, when it leaves them, open the conversation
 * (a gathered row opens the list of its type) or, on a long click, offer to delete it.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationListFragment extends UriFragment {

    private ConversationListAdapter adapter;

    private final RongIMClient.StoreListener storeListener = new RongIMClient.StoreListener() {
        @Override
        public void onStoreChanged() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        View view = null;
        ListView listView = null;
        int layout = context.getResources().getIdentifier("rc_fr_conversationlist", "layout", context.getPackageName());
        int listId = context.getResources().getIdentifier("rc_list", "id", context.getPackageName());
        if (layout != 0 && listId != 0) {
            view = inflater.inflate(layout, container, false);
            listView = (ListView) view.findViewById(listId);
        }
        if (listView == null) {
            listView = new ListView(context);
            view = listView;
        }

        adapter = onResolveAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation item = (UIConversation) parent.getItemAtPosition(position);
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(view.getContext(), view, item)) {
                    open(view.getContext(), item);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final UIConversation item = (UIConversation) parent.getItemAtPosition(position);
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if ((listener == null || !listener.onConversationLongClick(view.getContext(), view, item)) && !item.getConversationGatherState()) {
                    OptionsPopupDialog.newInstance(view.getContext(), new String[]{"删除会话"}).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                        @Override
                        public void onOptionsItemClicked(int which) {
                            RongIMClient.getInstance().removeConversation(item.getConversationType(), item.getConversationTargetId());
                        }
                    }).show();
                }
                return true;
            }
        });
        adapter.setOnPortraitItemClick(new ConversationListAdapter.OnPortraitItemClick() {
            @Override
            public void onPortraitItemClick(View v, UIConversation data) {
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationPortraitClick(v.getContext(), data.getConversationType(), data.getConversationTargetId())) {
                    open(v.getContext(), data);
                }
            }

            @Override
            public boolean onPortraitItemLongClick(View v, UIConversation data) {
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                return listener != null && listener.onConversationPortraitLongClick(v.getContext(), data.getConversationType(), data.getConversationTargetId());
            }
        });
        return view;
    }

    /** The adapter of the list; subclasses return their own. */
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addStoreListener(storeListener);
        refresh();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeStoreListener(storeListener);
        super.onPause();
    }

    private void open(Context context, UIConversation item) {
        if (item.getConversationGatherState()) {
            Map<String, Boolean> types = new HashMap<>();
            types.put(item.getConversationType().getName(), false);
            RongIM.getInstance().startConversationList(context, types);
        } else {
            RongIM.getInstance().startConversation(context, item.getConversationType(), item.getConversationTargetId(), item.getUIConversationTitle());
        }
    }

    /** The listed types, each with whether it is gathered, from the uri. */
    private Map<Conversation.ConversationType, Boolean> supportedTypes() {
        Map<Conversation.ConversationType, Boolean> types = new LinkedHashMap<>();
        Uri uri = getUri();
        if (uri != null) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                String value = uri.getQueryParameter(type.getName());
                if (value != null) {
                    types.put(type, Boolean.parseBoolean(value));
                }
            }
        }
        if (types.isEmpty()) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                types.put(type, false);
            }
        }
        return types;
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        Map<Conversation.ConversationType, Boolean> types = supportedTypes();
        Map<Conversation.ConversationType, UIConversation> gatheredRows = new HashMap<>();
        List<UIConversation> rows = new ArrayList<>();
        // The store lists pinned and then newest first, so a gathered row is made from its type's newest conversation.
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            Boolean gathered = types.get(conversation.getConversationType());
            if (gathered == null) {
                continue;
            }
            if (!gathered) {
                rows.add(UIConversation.obtain(conversation, false));
                continue;
            }
            UIConversation row = gatheredRows.get(conversation.getConversationType());
            if (row == null) {
                row = UIConversation.obtain(conversation, true);
                gatheredRows.put(conversation.getConversationType(), row);
                rows.add(row);
            } else {
                row.setUnReadMessageCount(row.getUnReadMessageCount() + conversation.getUnreadMessageCount());
            }
        }
        adapter.clear();
        adapter.addCollection(rows);
        adapter.notifyDataSetChanged();
    }

    /** A conversation was removed: its row goes (a gathered row is remade from what is left of its type). */
    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        if (Boolean.TRUE.equals(supportedTypes().get(event.getConversationType()))) {
            refresh();
            return;
        }
        int position = adapter.findPosition(event.getConversationType(), event.getTargetId());
        if (position >= 0) {
            adapter.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    /** A conversation was read: its unread count goes to zero, in the store and in its row. */
    public void onEventMainThread(Event.SyncReadStatusEvent event) {
        Conversation.ConversationType type = event.getConversationType();
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, event.getTargetId());
        boolean gathered = Boolean.TRUE.equals(supportedTypes().get(type));
        int position = gathered ? adapter.findGatheredItem(type) : adapter.findPosition(type, event.getTargetId());
        if (position < 0) {
            return;
        }
        if (gathered) {
            // The gathered row's count is the sum over its type, so it is remade.
            refresh();
        } else {
            adapter.getItem(position).setUnReadMessageCount(0);
            adapter.notifyDataSetChanged();
        }
    }
}
