/*
 * Filters and shows chat messages for the two message-search screens. The static search method
 * picks text messages whose digest contains the keyword, setMessages copies the hits and sorts
 * them newest first, and getView fills rows using the conversation-row layout. byConversation
 * decides whether a row names the conversation or the sender. The adapter keeps its own copy of
 * the hits, so later changes to the caller's list do not affect it.
 */
package cn.fenletro.hrbp.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Chat messages found by a text search, newest first: each row shows who (the conversation when
 * the search spans all conversations, else the sender), the text and its time.
 */
public class SearchMessageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Set to true by the all-conversation search and false by the single-conversation search.
     */
    private final boolean byConversation;
    private final List<EMMessage> messages = new ArrayList<>();

    public SearchMessageAdapter(Context context, boolean byConversation) {
        this.context = context;
        this.byConversation = byConversation;
    }

    /**
     * The text messages among candidates whose text holds keyword (ignoring case); an empty
     * keyword finds nothing.
     */
    public static List<EMMessage> search(List<EMMessage> candidates, String keyword) {
        List<EMMessage> found = new ArrayList<>();
        // A null, empty or blank keyword returns an empty list, so clearing the search box clears
        // the results.
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        // Both sides are lowercased in the default locale, and the keyword is trimmed first; "
        // Hello " matches the text "say hello there".
        String needle = keyword.trim().toLowerCase(Locale.getDefault());
        for (EMMessage message : candidates) {
            // Only TXT messages are checked; other types never match, whatever their digest says.
            if (message.getType() == EMMessage.Type.TXT
                    && DemoHelper.getMessageDigest(message).toLowerCase(Locale.getDefault()).contains(needle)) {
                found.add(message);
            }
        }
        return found;
    }

    public void setMessages(List<EMMessage> list) {
        messages.clear();
        messages.addAll(list);
        // Sorts in descending time order, so a message at time 2000 comes before one at time 1000.
        Collections.sort(messages, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage a, EMMessage b) {
                return Long.compare(b.getMsgTime(), a.getMsgTime());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
        }
        EMMessage message = getItem(position);
        CircleTextImageView avatarView = (CircleTextImageView) convertView.findViewById(R.id.ctiv_avatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        // In the all-conversation search, a non-Chat message shows its group and a Chat message
        // shows the peer named by the conversation id. In the single-conversation search, a row
        // shows the current user for sent messages and getFrom for received ones.
        if (byConversation && message.getChatType() != EMMessage.ChatType.Chat) {
            DemoHelper.showGroup(message.conversationId(), avatarView, nameView);
        } else if (byConversation) {
            DemoHelper.showUser(message.conversationId(), avatarView, nameView);
        } else {
            DemoHelper.showUser(message.direct() == EMMessage.Direct.SEND
                    ? EMClient.getInstance().getCurrentUser() : message.getFrom(), avatarView, nameView);
        }
        ((TextView) convertView.findViewById(R.id.tv_message)).setText(DemoHelper.getMessageDigest(message));
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DemoHelper.getTimeText(message.getMsgTime()));
        // The layout is shared with the conversation list, so its unread badge is always hidden
        // here.
        convertView.findViewById(R.id.tv_unread).setVisibility(View.GONE);
        return convertView;
    }
}
