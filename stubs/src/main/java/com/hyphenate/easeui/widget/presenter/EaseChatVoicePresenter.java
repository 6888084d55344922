/**
 * Stand-in for EaseUI's widget.presenter.EaseChatVoicePresenter: the presenter of voice messages.
 * A tap plays the clip (a second tap, or a tap on another clip, stops it) and marks it listened.
 */
package com.hyphenate.easeui.widget.presenter;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoice;

import java.io.File;

public class EaseChatVoicePresenter extends EaseChatRowPresenter {
    private static MediaPlayer player;
    private static String playingMsgId;

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowVoice(context, message, position, adapter);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        if (!(message.getBody() instanceof EMVoiceMessageBody)) {
            return;
        }
        boolean wasPlaying = message.getMsgId().equals(playingMsgId);
        stopPlaying();
        if (wasPlaying) {
            return;
        }
        String path = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
        // A clip with no local file is ignored, whereas EaseUI fetches the attachment first, and
        // no read receipt is sent.
        if (path == null || !new File(path).exists()) {
            return;
        }
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
            message.setListened(true);
            message.setUnread(false);
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        }
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            player = mediaPlayer;
            playingMsgId = message.getMsgId();
        } catch (Exception e) {
            Log.w("EaseChatVoicePresenter", "cannot play " + path, e);
        }
    }

    private static void stopPlaying() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            player.release();
            player = null;
        }
        playingMsgId = null;
    }
}
