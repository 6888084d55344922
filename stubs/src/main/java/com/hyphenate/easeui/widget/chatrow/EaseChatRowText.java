/** Stand-in for EaseUI's widget.chatrow.EaseChatRowText: a text message; the text goes in the view with id tv_chatcontent. */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public abstract class EaseChatRowText extends EaseChatRow {
    protected TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewByName("tv_chatcontent");
    }

    @Override
    protected void onSetUpView() {
        if (contentView != null && message.getBody() instanceof EMTextMessageBody) {
            // Only sets plain text, while EaseUI's row first turns emoji codes into smiley images.
            contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
        }
    }
}
