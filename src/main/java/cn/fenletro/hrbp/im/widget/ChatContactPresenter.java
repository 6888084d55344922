/*
 * Presenter for contact-card messages: it creates ChatRowContact rows, and its bubble and resend
 * clicks keep the base presenter's behaviour.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

public class ChatContactPresenter extends EaseChatRowPresenter {

    /**
     * Each contact message gets a ChatRowContact, so the contact layouts and attributes are used.
     */
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowContact(context, message, position, adapter);
    }

    /**
     * Passes straight to the base handler; contact bubbles have no click action of their own.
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
