/**
 * Part of the RongCloud IMKit stand-in: the conversation list's row content for every
 * conversation type (the kit has one such provider per type). Shows the conversation's title
 * and the summary of its latest message, which the message's provider gives; in group and
 * discussion rows the summary is prefixed with the sender's name when that provider's
 * ProviderTag asks for it.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

@ConversationProviderTag(portraitPosition = 1)
public class DefaultConversationProvider implements IContainerItemProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextSize(16);
        TextView summary = new TextView(context);
        summary.setSingleLine(true);
        view.addView(title);
        view.addView(summary);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindView(View v, int position, UIConversation data) {
        LinearLayout view = (LinearLayout) v;
        ((TextView) view.getChildAt(0)).setText(data.getUIConversationTitle());
        CharSequence summary = "";
        MessageContent content = data.getMessageContent();
        if (content != null) {
            MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
            if (provider != null) {
                summary = provider.getContentSummary(content);
                ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
                boolean groupChat = data.getConversationType() == Conversation.ConversationType.GROUP
                        || data.getConversationType() == Conversation.ConversationType.DISCUSSION;
                if (groupChat && tag.showSummaryWithName() && content.getUserInfo() != null) {
                    summary = content.getUserInfo().getName() + ": " + summary;
                }
            }
        }
        ((TextView) view.getChildAt(1)).setText(summary);
    }
}
