/*
 * Location-message row that uses this app's left and right layouts and sets the avatar through
 * DemoHelper after the base setup.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowLocation;

public class ChatRowLocation extends EaseChatRowLocation {
    public ChatRowLocation(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // These layouts must provide the view ids the base location row looks up.
        inflater.inflate(
                message.direct() == EMMessage.Direct.RECEIVE
                        ? R.layout.ease_row_location_left
                        : R.layout.ease_row_location_right,
                this
        );
    }

    @Override
    public void onSetUpView() {
        // Base setup runs first so the avatar call below is applied last.
        super.onSetUpView();
        //设置自己的头像
        DemoHelper.setUserAvatar(message, (CircleTextImageView) userAvatarView);
    }
}
