/**
 * Stand-in for EaseUI's widget.presenter.EaseChatRowPresenter: builds the row for one message type
 * and handles its taps. A list adapter calls {@link #createChatRow} once per row view and
 * {@link #setup} each time the row shows a message; a sent message's state changes redraw the row.
 * A tap on a failed message's state icon sends it again.
 */
package com.hyphenate.easeui.widget.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

public abstract class EaseChatRowPresenter implements EaseChatRow.EaseChatRowActionCallback {
    private EaseChatRow chatRow;
    private Context context;
    private BaseAdapter adapter;
    private EMMessage message;
    private int position;

    public EaseChatRow createChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.message = message;
        this.position = position;
        chatRow = onCreateChatRow(context, message, position, adapter);
        return chatRow;
    }

    public void setup(EMMessage message, int position) {
        this.message = message;
        this.position = position;
        if (message.direct() == EMMessage.Direct.SEND) {
            watchSendState(message);
        }
        chatRow.setUpView(message, position, this);
    }

    protected abstract EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter);

    @Override
    public void onBubbleClick(EMMessage message) {
    }

    @Override
    public void onResendClick(EMMessage message) {
        message.setStatus(EMMessage.Status.CREATE);
        watchSendState(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        chatRow.updateView(message);
    }

    private void watchSendState(final EMMessage message) {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                chatRow.updateView(message);
            }

            @Override
            public void onError(int code, String error) {
                chatRow.updateView(message);
            }

            @Override
            public void onProgress(int progress, String status) {
                chatRow.updateView(message);
            }
        });
    }

    protected EaseChatRow getChatRow() {
        return chatRow;
    }

    protected Context getContext() {
        return context;
    }

    protected BaseAdapter getAdapter() {
        return adapter;
    }

    protected EMMessage getMessage() {
        return message;
    }

    protected int getPosition() {
        return position;
    }
}
