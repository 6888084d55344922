/**
 * Part of the RongCloud IMKit stand-in: the conversation screen's message rows. Each row shows
 * the sender's name and the view that the content type's message provider makes and fills;
 * received messages sit on the left, sent ones on the right. Clicks go first to the app's
 * ConversationBehaviorListener and, when it leaves them, to the provider.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Message> messages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<Message> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = messages.get(position);
        final UIMessage uiMessage = UIMessage.obtain(message);
        final MessageContent content = message.getContent();
        boolean received = message.getMessageDirection() == Message.MessageDirection.RECEIVE;
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(received ? Gravity.START : Gravity.END);
        row.setPadding(padding, padding, padding, padding);

        final UserInfo sender = content.getUserInfo() != null ? content.getUserInfo()
                : RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        TextView name = new TextView(context);
        name.setText(sender != null && sender.getName() != null ? sender.getName()
                : message.getSenderUserId() != null ? message.getSenderUserId() : "");
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    listener.onUserPortraitClick(v.getContext(), message.getConversationType(), sender);
                }
            }
        });
        name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                return listener != null && listener.onUserPortraitLongClick(v.getContext(), message.getConversationType(), sender);
            }
        });
        row.addView(name);

        final IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        View body;
        if (provider != null) {
            body = provider.newView(context, row);
            provider.bindView(body, position, uiMessage);
        } else {
            // No provider for this type: its class name stands in.
            TextView text = new TextView(context);
            text.setText(content.getClass().getSimpleName());
            body = text;
        }
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageClick(v.getContext(), v, message)) && provider != null) {
                    provider.onItemClick(v, position, content, uiMessage);
                }
            }
        });
        body.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageLongClick(v.getContext(), v, message)) && provider != null) {
                    provider.onItemLongClick(v, position, content, uiMessage);
                }
                return true;
            }
        });
        row.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
