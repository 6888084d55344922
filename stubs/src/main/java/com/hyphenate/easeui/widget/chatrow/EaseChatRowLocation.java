/** Stand-in for EaseUI's widget.chatrow.EaseChatRowLocation: a location message; the address goes in the view with id tv_location. */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;

public abstract class EaseChatRowLocation extends EaseChatRow {
    protected TextView locationView;

    public EaseChatRowLocation(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onFindViewById() {
        locationView = (TextView) findViewByName("tv_location");
    }

    @Override
    protected void onSetUpView() {
        if (locationView != null && message.getBody() instanceof EMLocationMessageBody) {
            locationView.setText(((EMLocationMessageBody) message.getBody()).getAddress());
        }
    }
}
