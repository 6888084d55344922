/**
 * Stand-in for EaseUI's widget.chatrow.EaseChatRowVoice: a voice message. Views by id: iv_voice,
 * tv_length (seconds), iv_unread_voice (shown for a received clip not yet played). Its own layout
 * is EaseUI's ease_row_received_voice / ease_row_sent_voice when the app has one of that name.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

public class EaseChatRowVoice extends EaseChatRowFile {
    protected ImageView voiceImageView;
    protected TextView voiceLengthView;
    protected ImageView readStatusView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        String name = message.direct() == EMMessage.Direct.RECEIVE ? "ease_row_received_voice" : "ease_row_sent_voice";
        int layout = getResources().getIdentifier(name, "layout", getContext().getPackageName());
        if (layout != 0) {
            inflater.inflate(layout, this);
        }
    }

    @Override
    protected void onFindViewById() {
        super.onFindViewById();
        // Only looked up, whereas EaseUI animates this icon while the clip plays.
        voiceImageView = (ImageView) findViewByName("iv_voice");
        voiceLengthView = (TextView) findViewByName("tv_length");
        readStatusView = (ImageView) findViewByName("iv_unread_voice");
    }

    @Override
    protected void onSetUpView() {
        if (!(message.getBody() instanceof EMVoiceMessageBody)) {
            return;
        }
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        if (voiceLengthView != null) {
            voiceLengthView.setText(voiceBody.getLength() > 0 ? voiceBody.getLength() + "\"" : "");
        }
        if (readStatusView != null) {
            readStatusView.setVisibility(message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()
                    ? VISIBLE : INVISIBLE);
        }
    }
}
