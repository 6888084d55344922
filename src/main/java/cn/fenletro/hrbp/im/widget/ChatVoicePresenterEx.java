/*
 * Voice-message presenter that keeps the base voice behaviour but returns ChatRowVoice rows.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatVoicePresenter;

public class ChatVoicePresenterEx extends EaseChatVoicePresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super.onCreateChatRow(context,message,position,adapter);

        // The returned ChatRowVoice is the row shown, so voice messages get the app's layouts and
        // avatar handling.
        return new  ChatRowVoice(context, message, position, adapter);
    }

}
