/**
 * Stand-in for EaseUI's widget.presenter.EaseChatImagePresenter: the presenter of image messages
 * (the app supplies the row). A tap on the image marks it read and opens the local file in an
 * image viewer (EaseUI's own big-image screen is not part of this build).
 */
package com.hyphenate.easeui.widget.presenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

public abstract class EaseChatImagePresenter extends EaseChatRowPresenter {
    @Override
    public void onBubbleClick(EMMessage message) {
        message.setUnread(false);
        if (!(message.getBody() instanceof EMImageMessageBody)) {
            return;
        }
        String path = ((EMImageMessageBody) message.getBody()).getLocalUrl();
        if (path == null || !new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w("EaseChatImagePresenter", "no viewer for " + path, e);
        }
    }
}
