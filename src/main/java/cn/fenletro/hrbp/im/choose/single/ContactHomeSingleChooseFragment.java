package cn.fenletro.hrbp.im.choose.single;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.base.ContactHomeBaseFragment;
import cn.fenletro.hrbp.feature.contact.support.ContactChooseAdapter;
import cn.fenletro.hrbp.home.support.ContactAdapter;
import cn.fenletro.hrbp.im.message.ContactMessage;
import cn.fenletro.hrbp.im.message.RadioMessage;
import cn.fenletro.hrbp.im.message.VacateMessage;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Entry page for choosing one chat target. It opens the department, group and search pages, and
 * closes itself when one of them reports a pick.
 */
public class ContactHomeSingleChooseFragment extends ContactHomeBaseFragment {
    /**
     * Intent extra holding the MessageContent to forward. When it is absent, choosing a contact
     * opens a chat instead.
     */
    public static final String EXTRA_MESSAGE = "message";

    @BindView(id = R.id.ll_group, click = true)
    private ViewGroup mLlGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_home;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // An empty adapter is set so the list has one before data arrives; loadData replaces it
        // with a ContactAdapter.
        listView.setAdapter(new ContactChooseAdapter(listView, new ArrayList<>(), R.layout.item_contact_choose));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactList.Contact contact = (ContactList.Contact) parent.getAdapter().getItem(position);
                if (contact != null) {
                    final String userIdStr = String.valueOf(contact.getId());
                    // Read at click time from the hosting activity's intent, so the result depends
                    // on how this page was started.
                    final MessageContent content = getIntent().getParcelableExtra(EXTRA_MESSAGE);
                    if (content == null) {
                        RongIM.getInstance().startPrivateChat(getActivity(), userIdStr, contact.getName());
                        // Posts no "single_choose" event, because this page is the one that
                        // listens for it; finishing itself is enough.
                        finishPage();
                    } else {
                        // Cancel has no listener, so nothing is sent and the page stays open.
                        SimplePopup.a(activity, "温馨提示", "是否转发该消息?", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Push text by message type; any other type sends an empty string.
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
                                // Closes right after handing the message over. The success toast
                                // comes from the callback, possibly after the page is gone, and a
                                // failure shows nothing.
                                finishPage();
                            }
                        }, "取消", null);
                    }
                }
            }
        });

        // The search page posts "single_choose" after a pick, which closes this page too.
        getTitleBar().setRightIcon(R.mipmap.icon_search).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.start(activity, null, SimpleBackPage.CONTACT_SEARCH_SINGLE_CHOOSE);
            }
        });
    }

    @Override
    protected void loadData() {
        listView.setAdapter(new ContactAdapter(listView, ((ContactList) contactList).getList(), R.layout.item_contact));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == departmentContainer.getId()) {
            LsSimpleBackActivity.start(activity, null, SimpleBackPage.CONTACT_DEPART_SINGLE_CHOOSE);
        } else if (v.getId() == mLlGroup.getId()) {
            LsSimpleBackActivity.start(activity, null, SimpleBackPage.GROUP_SINGLE_CHOOSE);
        }
        // Base handling still runs after the routing above, for every click.
        super.onClick(v);
    }

    @Override
    public void onPageStart() {
        // Events are received only between onPageStart and onPageStop; a "single_choose" event
        // posted outside that window does not close this page.
        EventBus.getDefault().register(this);
        super.onPageStart();
    }

    @Override
    public void onPageStop() {
        EventBus.getDefault().unregister(this);
        super.onPageStop();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "single_choose")
    protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
        // Only status 3 is acted on; other statuses on this tag are ignored.
        switch (androidBUSBean.getStatus()) {
            case 3:
                finishPage();
                break;
        }
    }
}
