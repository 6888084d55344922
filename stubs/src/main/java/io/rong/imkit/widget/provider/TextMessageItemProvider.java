/**
 * Stand-in for RongCloud IMKit's TextMessageItemProvider: shows a TextMessage's text. Its
 * methods take MessageContent (the app's subclass overrides onItemLongClick with that type);
 * the ProviderTag binds it to TextMessage only.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        String text = ((TextMessage) content).getContent();
        SpannableStringBuilder spannable = new SpannableStringBuilder(text == null ? "" : text);
        AndroidEmoji.ensure(spannable);
        ((TextView) v).setText(spannable);
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        String text = ((TextMessage) data).getContent();
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        // A text bubble has no action of its own.
    }
}
