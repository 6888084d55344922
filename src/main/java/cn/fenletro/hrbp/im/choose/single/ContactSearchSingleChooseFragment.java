/*
 * Search variant of the single-choose flow. The base fragment supplies the results, and loadData
 * shows them as ContactAdapter rows with an empty state. A tap opens a private chat, or, when
 * EXTRA_MESSAGE is present, forwards that content to the contact after confirmation. Both paths
 * post status 3 under "single_choose", so the home choose page finishes along with this one.
 */
package cn.fenletro.hrbp.im.choose.single;

import android.view.View;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.base.ContactSearchBaseFragment;
import cn.fenletro.hrbp.home.support.ContactAdapter;
import cn.fenletro.hrbp.im.message.ContactMessage;
import cn.fenletro.hrbp.im.message.RadioMessage;
import cn.fenletro.hrbp.im.message.VacateMessage;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.simple.eventbus.EventBus;

public class ContactSearchSingleChooseFragment extends ContactSearchBaseFragment {
    @Override
    protected void initView(View view) {
        super.initView(view);
        // Attached after super.initView so that listView is bound. Each item is cast to
        // ContactList.Contact, which the adapter from loadData supplies.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactList.Contact contact = (ContactList.Contact) parent.getAdapter().getItem(position);
                if (contact != null) {
                    final String userIdStr = String.valueOf(contact.getId());
                    // This activity's intent carries the content only if the home page copied it
                    // in startChoosePage; otherwise the tap opens a chat.
                    final MessageContent content = getIntent().getParcelableExtra(ContactHomeSingleChooseFragment.EXTRA_MESSAGE);
                    if (content == null) {
                        RongIM.getInstance().startPrivateChat(getActivity(), userIdStr, contact.getName());
                        // Posted before finish so the home choose page beneath this one also
                        // closes and the user lands in the chat.
                        EventBus.getDefault().post(new AndroidBUSBean(3), "single_choose");
                        finish();
                    } else {
                        SimplePopup.show(activity, "温馨提示", "是否转发该消息?", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The push text passed to sendMessage depends on the content's
                                // runtime type; any other type keeps the initial value.
                                String txt = "";
                                if (content instanceof VacateMessage) {
                                    txt = "[审批流程]";
                                } else if (content instanceof ContactMessage) {
                                    txt = "[个人名片]";
                                } else if (content instanceof RadioMessage) {
                                    txt = "[广播回复提醒]";
                                }
                                Message message = Message.obtain(userIdStr, Conversation.ConversationType.PRIVATE, content);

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
                                // This runs straight after sendMessage returns, so both pages
                                // close regardless of whether the send succeeds.
                                EventBus.getDefault().post(new AndroidBUSBean(3), "single_choose");
                                finish();
                            }
                        }, "取消", null);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // A new adapter is built from entity, cast to ContactList, each time loadData runs, which
        // replaces the earlier results.
        listView.setAdapter(new ContactAdapter(listView, ((ContactList) entity).getList(), R.layout.item_contact));
        // The count comes from the adapter that was just set: zero results select type 3 and any
        // other count selects type 4.
        if (listView.getAdapter().getCount() == 0) {
            emptyLayout.setErrorType(3);
        } else {
            emptyLayout.setErrorType(4);
        }
    }
}
