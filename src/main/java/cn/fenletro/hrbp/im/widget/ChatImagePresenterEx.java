/*
 * Image-message presenter that keeps the base image presenter's behaviour but builds ChatRowImage
 * rows.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatImagePresenter;

public class ChatImagePresenterEx extends EaseChatImagePresenter {

    /**
     * Swapping the row class is what gives image messages the ChatRowImage layouts and thumbnail
     * loading.
     */
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowImage(context, message, position, adapter);
    }

}
