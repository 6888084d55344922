/*
 * Group variant of the single-choose flow. The base fragment shows groups through the
 * GroupListAdapter that createAdapter returns, and onItemClick overrides its tap handler. A tapped
 * group gets a group chat opened, or, when EXTRA_MESSAGE is present, receives the forwarded
 * content as a GROUP conversation after confirmation. Both paths post status 3 under
 * "single_choose", so the home choose page closes too.
 */
package cn.fenletro.hrbp.im.choose.single;

import android.view.View;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.feature.contact.base.GroupBaseFragment;
import cn.fenletro.hrbp.feature.contact.support.GroupListAdapter;
import cn.fenletro.hrbp.im.message.ContactMessage;
import cn.fenletro.hrbp.im.message.RadioMessage;
import cn.fenletro.hrbp.im.message.VacateMessage;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class GroupSingleChooseFragment extends GroupBaseFragment {

    @Override
    protected LsBaseListAdapter createAdapter() {
        // Starts with an empty list. Its items must be GroupList.Group, because onItemClick casts
        // them to that type.
        return new GroupListAdapter(listView, new ArrayList<>(), R.layout.item_group_list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupList.Group group = (GroupList.Group) parent.getAdapter().getItem(position);
        if (group != null) {
            // Here userIdStr holds the group's group_id, which serves as the target id for both
            // the group chat and Message.obtain.
            final String userIdStr = group.group_id;
            final MessageContent content = getIntent().getParcelableExtra(ContactHomeSingleChooseFragment.EXTRA_MESSAGE);
            if (content == null) {
                RongIM.getInstance().startGroupChat(getActivity(), userIdStr, "标题");
                // Posted before finish so the home choose page, which subscribes to this tag,
                // closes as well.
                EventBus.getDefault().post(new AndroidBUSBean(3), "single_choose");
                finish();
            } else {
                SimplePopup.show(activity, "温馨提示", "是否转发该消息?", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same type-to-push-text choice as the contact pages; content of any other
                        // type keeps the initial value.
                        String txt = "";
                        if (content instanceof VacateMessage) {
                            txt = "[审批流程]";
                        } else if (content instanceof ContactMessage) {
                            txt = "[个人名片]";
                        } else if (content instanceof RadioMessage) {
                            txt = "[广播回复提醒]";
                        }
                        // The GROUP type makes group_id the conversation's target, where the
                        // contact pages use PRIVATE with a user id.
                        Message message = Message.obtain(userIdStr, Conversation.ConversationType.GROUP, content);

                        RongIM.getInstance().sendMessage(message, txt, null,
                                new IRongCallback.ISendMessageCallback() {
                                    @Override
                                    public void onAttached(Message message) {
                                    }

                                    @Override
                                    public void onSuccess(Message message) {
                                        ToastUtils.show(activity, "转发成功!");
                                    }

                                    @Override
                                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    }
                                });
                        // This runs as soon as sendMessage returns, so the pages close whatever
                        // the send's outcome, and only success shows a toast.
                        EventBus.getDefault().post(new AndroidBUSBean(3), "single_choose");
                        finish();
                    }
                }, "取消", null);
            }
        }
    }
}
