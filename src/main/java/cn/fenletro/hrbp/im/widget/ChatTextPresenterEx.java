/*
 * Text-message presenter that keeps the base text behaviour but builds ChatRowText rows.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatTextPresenter;

/**
 * 文本类型消息
 */
public class ChatTextPresenterEx extends EaseChatTextPresenter {

    /**
     * This row class is what brings in the app's text layouts and avatar handling.
     */
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowText(context, message, position, adapter);
    }


}
