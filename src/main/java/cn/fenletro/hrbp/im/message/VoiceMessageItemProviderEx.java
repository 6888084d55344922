/*
 * Renders voice messages in a chat as a text bubble that shows the duration, summarises them as
 * "[语音]", and plays the recording on a tap. newView builds a bare TextView and bindView fills it
 * for each row. The forward entry on a long press comes from MessageProviderEx. One MediaPlayer is
 * shared through a static field across all rows, so a new tap stops the previous recording before
 * starting another.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import java.io.IOException;

/**
 * 语音消息的 Provider: shows the duration in a bubble, plays the recording on a tap, and gets the
 * forward entry of MessageProviderEx on a long press.
 */
@ProviderTag(messageContent = VoiceMessage.class, showReadState = true, showProgress = false)
public class VoiceMessageItemProviderEx extends MessageProviderEx<VoiceMessage> {

    /** The recording that is playing; a new tap stops it first. */
    private static MediaPlayer player;

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    @Override
    public void bindView(View v, int position, VoiceMessage content, UIMessage message) {
        TextView view = (TextView) v;
        // A duration of 5 shows as 5".
        view.setText(content.getDuration() + "\"");
        // Received messages use the left bubble and sent ones the right one.
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        } else {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        }
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return new SpannableString("[语音]");
    }

    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
        // The previous player is released first, so tapping any voice row, even one with no uri,
        // stops the current playback.
        if (player != null) {
            player.release();
            player = null;
        }
        if (content.getUri() == null) {
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(view.getContext(), content.getUri());
            // prepare is synchronous, so the tap handler waits until the recording is ready to
            // play.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The player is stored only after start succeeds; when setDataSource or prepare throws
            // an IOException, the player is released rather than kept.
            player = mediaPlayer;
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }
}
