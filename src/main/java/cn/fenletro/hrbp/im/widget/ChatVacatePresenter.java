/*
 * Presenter for leave-request messages: it creates ChatRowVacate cards, and its bubble and resend
 * clicks keep the base presenter's behaviour.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * Description		：请假消息处理
 */
public class ChatVacatePresenter extends EaseChatRowPresenter {

    /**
     * Each leave-request message gets a ChatRowVacate, which reads the vacate attributes off the
     * message.
     */
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowVacate(context, message, position, adapter);
    }

    /**
     * Passes straight to the base handler; the card has no click action of its own.
     */
    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);

    }


    @Override
    public void onResendClick(EMMessage message) {
        super.onResendClick(message);
    }


}
