/*
 * Root page of the single-choose flow, which lists contacts and links to the department, group and
 * search choose pages. A tapped contact either gets a private chat opened or is sent a forwarded
 * MessageContent. The mode depends on whether the launching intent holds EXTRA_MESSAGE, and
 * startChoosePage copies that extra to each sub page so the sub pages run in the same mode. When a
 * sub page is done it posts an AndroidBUSBean with status 3 under "single_choose", and
 * acceptEventBus finishes this page on that event, so the whole stack closes. startForPlugin does
 * not open this page; it opens ContactSingleSelectFragment for a card pick instead.
 */
package cn.fenletro.hrbp.im.choose.single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.base.ContactHomeBaseFragment;
import cn.fenletro.hrbp.feature.contact.select.single.ContactSingleSelectFragment;
import cn.fenletro.hrbp.feature.contact.support.ContactChooseAdapter;
import cn.fenletro.hrbp.home.support.ContactAdapter;
import cn.fenletro.hrbp.im.message.ContactMessage;
import cn.fenletro.hrbp.im.message.RadioMessage;
import cn.fenletro.hrbp.im.message.VacateMessage;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ContactHomeSingleChooseFragment extends ContactHomeBaseFragment {
    /**
     * Intent key for the content to forward. The department, search and group choose pages read
     * the same key, so changing it affects all of them.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * With click = true the binding routes taps on this row to onClick below, which compares view
     * ids to choose the group page.
     */
    @BindView(id = R.id.ll_group, click = true)
    private ViewGroup mLlGroup;

    /**
     * Forwarding from the chat: opens this page with the content as EXTRA_MESSAGE; the contact
     * picked here (or on the department, group or search page) is sent the content.
     */
    public static void startForward(Context context, MessageContent content) {
        Intent intent = new Intent(context, LsSimpleBackActivity.class);
        // Put as a Parcelable, so this page and the sub pages read it back with
        // getParcelableExtra.
        intent.putExtra(EXTRA_MESSAGE, content);
        // KEY_PAGE tells LsSimpleBackActivity which fragment to host, and here that fragment is
        // this page.
        intent.putExtra(LsSimpleBackActivity.KEY_PAGE, SimpleBackPage.CONTACT_HOME_SINGLE_CHOOSE.getCode());
        context.startActivity(intent);
    }

    /** Forwarding of an image, file or location message; the same as startForward. */
    public static void startForForward(Context context, MessageContent content) {
        startForward(context, content);
    }

    /**
     * The card plugin of the chat: the card pick of ContactSingleSelectFragment.launchCardSelect,
     * whose result (111, 1011) goes back to the plugin through the extension.
     */
    public static void startForPlugin(Activity activity, RongExtension extension, IPluginModule plugin) {
        Intent intent = new Intent(activity, LsSimpleBackActivity.class);
        // These extras set up ContactSingleSelectFragment for a card pick. This page reads none of
        // them.
        intent.putExtra(ContactSingleSelectFragment.TYPE_KEY, ContactSingleSelectFragment.TYPE_CARD);
        intent.putExtra(ContactSingleSelectFragment.TITLE_KEY, "名片选择");
        intent.putExtra("show_top", false);
        intent.putExtra("choose_self", true);
        intent.putExtra(LsSimpleBackActivity.KEY_PAGE, SimpleBackPage.CONTACT_SINGLE_SELECT.getCode());
        // Starting through the extension instead of the activity sends the result for request code
        // 111 back to the given plugin.
        extension.startActivityForPluginResult(intent, 111, plugin);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_home;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // An empty choose adapter gives the list an adapter before any data arrives. loadData
        // later replaces it with a ContactAdapter.
        listView.setAdapter(new ContactChooseAdapter(listView, new ArrayList<>(), R.layout.item_contact_choose));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both adapters used on this list must return ContactList.Contact items, because
                // each tapped item is cast to that type.
                ContactList.Contact contact = (ContactList.Contact) parent.getAdapter().getItem(position);
                if (contact != null) {
                    final String userIdStr = String.valueOf(contact.getId());
                    final MessageContent content = getIntent().getParcelableExtra(EXTRA_MESSAGE);
                    if (content == null) {
                        RongIM.getInstance().startPrivateChat(getActivity(), userIdStr, contact.getName());
                        // Unlike the sub pages, this page posts no "single_choose" event; it is
                        // the subscriber, so it only finishes itself.
                        finish();
                    } else {
                        SimplePopup.show(activity, "温馨提示", "是否转发该消息?", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The push text passed to sendMessage follows the content's
                                // runtime type. Contents of any other type keep the initial value.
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
                                // finish runs right after sendMessage returns, so the page closes
                                // before the send result comes back.
                                finish();
                            }
                        }, "取消", null);
                    }
                }
            }
        });

        getTitleBar().setRightIcon(R.mipmap.icon_search).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search page receives the forwarded content, if there is any, in the same way
                // as the department and group pages.
                startChoosePage(SimpleBackPage.CONTACT_SEARCH_SINGLE_CHOOSE);
            }
        });
    }

    @Override
    protected void loadData() {
        // The choose adapter set in initView is replaced here with contacts from entity, which
        // must be a ContactList. No empty state is set on this page.
        listView.setAdapter(new ContactAdapter(listView, ((ContactList) entity).getList(), R.layout.item_contact));
    }

    @Override
    public void onClick(View v) {
        // Taps are matched by view id against the base fragment's department container and the
        // bound group row. Any other id opens nothing here.
        if (v.getId() == departmentContainer.getId()) {
            startChoosePage(SimpleBackPage.CONTACT_DEPART_SINGLE_CHOOSE);
        } else if (v.getId() == mLlGroup.getId()) {
            startChoosePage(SimpleBackPage.GROUP_SINGLE_CHOOSE);
        }
        // super.onClick runs for every click after the local handling, so the base fragment's own
        // click handling still works.
        super.onClick(v);
    }

    private void startChoosePage(SimpleBackPage page) {
        Intent intent = new Intent(activity, LsSimpleBackActivity.class);
        // The extra is copied only when it is present, so a sub page opens chats exactly when this
        // page does. For example, a VacateMessage forwarded from a chat reaches the department
        // page under the same key, and it is sent there with push text [审批流程].
        MessageContent content = getIntent().getParcelableExtra(EXTRA_MESSAGE);
        if (content != null) {
            intent.putExtra(EXTRA_MESSAGE, content);
        }
        intent.putExtra(LsSimpleBackActivity.KEY_PAGE, page.getCode());
        // The sub page opens on top of this one. This page stays alive until the "single_choose"
        // event finishes it.
        activity.startActivity(intent);
    }

    // LsBaseFragment keeps this page registered until onDestroy, so a "single_choose" event
    // posted while a covering page is shown still closes this page.
    @Subscriber(mode = ThreadMode.MAIN, tag = "single_choose")
    protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
        switch (androidBUSBean.getStatus()) {
            // Only status 3 is handled; any other status posted under this tag leaves the page
            // open.
            case 3:
                finish();
                break;
        }
    }
}
