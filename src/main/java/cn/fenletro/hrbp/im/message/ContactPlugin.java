/*
 * A chat-extension plugin for sending an employee's card. onClick stores the conversation's target
 * id and type and opens a single-choice contact picker. When a result comes back with request code
 * 111, result code 1011 and non-null data, it builds a ContactMessage from the picked employee's
 * id, name and icon and sends it to the stored conversation. onClick must run first so the stored
 * fields are set.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.im.choose.single.ContactHomeSingleChooseFragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ContactPlugin implements IPluginModule {

    private String targetId;//会话id
    private Conversation.ConversationType conversationType;//会话类型

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.send_icon_card);
    }

    @Override
    public String obtainTitle(Context context) {
        return "个人名片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        //联系人选择,单选
        ContactHomeSingleChooseFragment.startForPlugin(currentFragment.getActivity(), extension, this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code, result code or a null intent is ignored, and nothing is sent.
        if (requestCode == 111 && resultCode == 1011 && data != null) {

            // A missing id extra falls back to 0.
            int employee_id = data.getIntExtra("id", 0);
            String employee_name = data.getStringExtra("name");
            String employee_avatar = data.getStringExtra("icon");

            // String concatenation turns the int id into its string form, for example 42 becomes
            // "42", and a missing id becomes "0".
            ContactMessage contactMessage = ContactMessage.obtain(employee_id + "", employee_avatar, employee_name);


            Message contactCardMessage = Message.obtain(targetId, conversationType, contactMessage);

            // The push text shown for the card matches the summary used by the item provider. The
            // empty callbacks report nothing back to the user.
            RongIM.getInstance().sendMessage(contactCardMessage, "[个人名片]", null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }


                @Override
                public void onSuccess(Message message) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }
}
