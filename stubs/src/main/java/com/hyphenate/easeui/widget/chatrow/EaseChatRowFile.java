/**
 * Stand-in for EaseUI's widget.chatrow.EaseChatRowFile: a file message (and the base of image rows).
 * Views by id: tv_file_name, tv_file_size, tv_file_state, percentage (each optional); while sending,
 * percentage shows the progress.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;

import java.io.File;

public abstract class EaseChatRowFile extends EaseChatRow {
    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected TextView fileStateView;
    protected EMFileMessageBody fileMessageBody;

    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onFindViewById() {
        fileNameView = (TextView) findViewByName("tv_file_name");
        fileSizeView = (TextView) findViewByName("tv_file_size");
        fileStateView = (TextView) findViewByName("tv_file_state");
        percentageView = (TextView) findViewByName("percentage");
    }

    @Override
    protected void onSetUpView() {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        fileMessageBody = (EMFileMessageBody) message.getBody();
        if (fileNameView != null) {
            fileNameView.setText(fileMessageBody.getFileName());
        }
        if (fileSizeView != null) {
            long size = fileMessageBody instanceof EMNormalFileMessageBody
                    ? ((EMNormalFileMessageBody) fileMessageBody).getFileSize()
                    : new File(fileMessageBody.getLocalUrl()).length();
            fileSizeView.setText(Formatter.formatFileSize(getContext(), size));
        }
        if (fileStateView != null) {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                boolean present = fileMessageBody.getLocalUrl() != null && new File(fileMessageBody.getLocalUrl()).exists();
                fileStateView.setText(present ? "已下载" : "未下载");
            } else {
                fileStateView.setText(message.status() == EMMessage.Status.SUCCESS ? "已发送" : "");
            }
        }
    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
        super.onViewUpdate(msg);
        if (percentageView != null) {
            boolean sending = msg.direct() == EMMessage.Direct.SEND && msg.status() == EMMessage.Status.INPROGRESS;
            percentageView.setVisibility(sending ? VISIBLE : GONE);
            if (sending) {
                percentageView.setText(msg.progress() + "%");
            }
        }
        if (fileStateView != null && msg.direct() == EMMessage.Direct.SEND) {
            fileStateView.setText(msg.status() == EMMessage.Status.SUCCESS ? "已发送"
                    : msg.status() == EMMessage.Status.FAIL ? "发送失败" : "");
        }
    }
}
