/*
 * Chat row for a shared contact card. It inflates a left or right layout by message direction. It
 * fills the card from the message's contact name and avatar attributes, and it sets the user's own
 * avatar through DemoHelper.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

public class ChatRowContact extends EaseChatRow {
    private TextView nameView;
    private CircleTextImageView avatarView;

    public ChatRowContact(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Received messages use the left layout and every other direction uses the right one.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_contact_left : R.layout.ease_row_contact_right, this);
    }

    @Override
    protected void onFindViewById() {
        avatarView = (CircleTextImageView) findViewById(R.id.iv_image);
        nameView = (TextView) findViewById(R.id.tv_name);

    }

    @Override
    protected void onSetUpView() {
        // Missing attributes come back as empty strings, so the avatar and name calls below never
        // get the defaults as null.
        String name = message.getStringAttribute("message_contact_name", "");
        String avatar = message.getStringAttribute("message_contact_avatar", "");

        // Given both avatar and name, which may be empty.
        avatarView.showAvatar(avatar, name);

        // An empty name leaves nameView with whatever text it already holds.
        if (!TextUtils.isEmpty(name)) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(name);
            nameView.setText(spannableString);
        }

        //设置自己的头像
        DemoHelper.setUserAvatar(message, (CircleTextImageView) userAvatarView);
    }

    /**
     * Left empty, so status updates do not change a contact card.
     */
    @Override
    protected void onViewUpdate(EMMessage msg) {

    }

}
