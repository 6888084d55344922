/*
 * Shows a chat group's settings screen: it loads the group named by the TargetId intent extra,
 * fills the header, then fetches the member list to show a member count and a row of avatars. From
 * here the user can rename the group, open the full member list, add contacts, search or clear the
 * group's messages, or leave the group. Nearly every action reads the shared group field, which
 * stays null until the asynchronous loadGroup call delivers data, so each entry point first checks
 * isGroupMissing. The rename, leave and add server calls follow one pattern: code 0 is success,
 * code -2 shows the offline prompt and repeats the same call once it finishes, and other non-zero
 * codes show the server message.
 */
package cn.fenletro.hrbp.im.chat;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.bean.contact.GroupMemberList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.RequestListener;
import cn.fenletro.hrbp.feature.contact.CreateGroupDialog;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.im.UserInfoManager;
import cn.fenletro.hrbp.im.ui.GroupSearchMessageActivity;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.simple.eventbus.EventBus;

/**
 * The views bound with click = true are exactly the ones onViewClicked tells apart by id; the rest
 * are only read or updated.
 */
public class GroupDetailFragment extends LsBaseFragment implements CompoundButton.OnCheckedChangeListener {
    @BindView(id = R.id.iv_avatar)
    private CircleTextImageView mIvAvatar;
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.tv_number)
    private TextView mTvNumber;
    @BindView(id = R.id.ll_member_list)
    private ViewGroup mLlMemberList;
    @BindView(click = true, id = R.id.ll_detail)
    private ViewGroup mLlDetail;
    @BindView(click = true, id = R.id.ll_member)
    private ViewGroup mLlMember;
    @BindView(id = R.id.ll_add)
    private ViewGroup mLlAdd;
    @BindView(click = true, id = R.id.iv_add)
    private ImageView mIvAdd;
    @BindView(id = R.id.tgl_top)
    private ToggleButton mToggleTop;
    @BindView(id = R.id.tgl_push)
    private ToggleButton mTogglePush;
    @BindView(click = true, id = R.id.ll_search)
    private ViewGroup mLlSearch;
    @BindView(click = true, id = R.id.btn_clear)
    private TextView mBtnClear;
    @BindView(click = true, id = R.id.btn_delete)
    private TextView mBtnDelete;
    /**
     * Set in readArguments; initView starts loading only when it is non-empty, otherwise group
     * stays null and every action returns early.
     */
    private String targetId;
    /**
     * Null until loadGroup or refreshGroup returns data; isGroupMissing tests it, and refreshUI
     * assumes it is already set.
     */
    private GroupList.Group group;
    /**
     * Latest result of /im_group_list; null until that request succeeds, a case onActivityResult
     * tolerates when filtering duplicates.
     */
    private List<GroupMemberList.GroupMember> members;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_detail;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        targetId = getActivityIntent().getStringExtra("TargetId");
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTogglePush.setOnCheckedChangeListener(this);
        mToggleTop.setOnCheckedChangeListener(this);

        if (!TextUtils.isEmpty(targetId)) {
            UserInfoManager.getInstance().loadGroup(targetId, new RequestListener<GroupList.Group>() {
                @Override
                public void onSuccess(GroupList.Group data) {
                    super.onSuccess(data);
                    // A null result leaves group unset, so the header stays empty and every click
                    // handler returns early.
                    if (data == null) {
                        return;
                    }
                    group = data;
                    // View.post moves the UI work onto the main thread, and refreshMemberList
                    // needs group, so it runs only after the assignment above.
                    mTvName.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshUI();
                            refreshMemberList();
                        }
                    });
                }
            });
        }
    }

    /**
     * Requires group to be non-null; it is called only right after group has been assigned.
     */
    private void refreshUI() {
        mTvName.setText(group.getGroup_name());
        mIvAvatar.setAvatar(group.getGroup_avatar(), group.getGroup_name());
        // Type "3" hides both the add-member row and the quit button; any other value, including
        // null, shows them, so each refresh resets visibility both ways.
        if ("3".equals(group.getGroup_type())) {
            mLlAdd.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
        } else {
            mLlAdd.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the current group's members, stores them, updates the count and rebuilds the avatar
     * row; it also runs after a successful add so new members appear.
     */
    private void refreshMemberList() {
        if (isGroupMissing()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", group.getGroup_id());
        DataManage.request("/im_group_list", true, null, map, new RequestCallBack() {
            @Override
            public void onNext(String t) {
                super.onNext(t);
                try {
                    // If parsing throws, members keeps its previous value and the catch below
                    // shows the error as a toast.
                    GroupMemberList data = Parser.parseObject(new GroupMemberList(), t);
                    members = data.getList();
                    mTvNumber.setText(members.size() + "名成员");
                    mLlMemberList.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first so that repeated calls, such as after adding members,
                            // replace the row instead of appending a second one.
                            mLlMemberList.removeAllViews();
                            // as many avatars as fit beside the member count
                            int itemCount = (DensityUtils.b(mContext) - DensityUtils.a(mContext, 38) - mTvNumber.getWidth()) / DensityUtils.a(mContext, 50);
                            // Stops at the smaller of itemCount and the member count, and a zero
                            // or negative itemCount adds nothing; for example a numerator of 260
                            // over a divisor of 50 gives 5 by integer division, so a group of 12
                            // shows 5 avatars and a group of 3 shows 3.
                            for (int i = 0; i < itemCount && i < members.size(); i++) {
                                GroupMemberList.GroupMember contact = members.get(i);
                                CircleTextImageView textImageView = new CircleTextImageView(mContext);
                                textImageView.setFillColor(AppContext.getInstance().getResources().getColor(R.color.main_color));
                                textImageView.setTextSize(DensityUtils.d(mContext, 10.56f));
                                textImageView.setTextColor(Color.WHITE);
                                textImageView.setAvatar(contact.getAvatar(), contact.getName());
                                // Every avatar gets the same fixed size and only a right margin,
                                // so the gaps fall after each avatar, including the last.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.a(mContext, 42.24f), DensityUtils.a(mContext, 42.24f));
                                layoutParams.setMargins(0, 0, DensityUtils.a(mContext, 5.76f), 0);
                                mLlMemberList.addView(textImageView, layoutParams);
                            }
                        }
                    });
                } catch (HttpResponseResultException e) {
                    // On failure the count text and avatar row keep whatever they showed before.
                    e.printStackTrace();
                    e.showToast(mContext);
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }
        });
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        int id = v.getId();
        // Each branch first returns when group is missing, since every action needs the group's id
        // or name.
        if (id == mLlDetail.getId()) {
            if (isGroupMissing()) {
                return;
            }
            // The dialog is seeded with the current name; confirming hands the typed text to
            // updateGroupName, which rejects empty names.
            new CreateGroupDialog().showDialogWithName(getFragmentManager(), "修改群名称", group == null ? "" : group.getGroup_name(), new CreateGroupDialog.OnDismissListener() {
                @Override
                public void onConfirm(String name) {
                    updateGroupName(name);
                }
            });
        } else if (id == mLlMember.getId()) {
            if (isGroupMissing()) {
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("id", group.getGroup_id());
            // members may still be null if the member request has not finished; these keys match
            // GroupMemberListFragment's EXTRA_ID and EXTRA_MEMBER_LIST.
            map.put("member_list", members);
            LsSimpleBackActivity.start(mContext, map, SimpleBackPage.GROUP_MEMBER_LIST);
        } else if (id == mIvAdd.getId()) {
            if (isGroupMissing()) {
                return;
            }
            // onActivityResult reads the picked contacts back from the selected extra and adds the
            // new ones.
            ContactMultiSelectFragment.startMultiSelect(this, "选择联系人", false);
        } else if (id == mLlSearch.getId()) {
            if (isGroupMissing()) {
                return;
            }
            startActivity(new Intent(mContext, GroupSearchMessageActivity.class).putExtra("groupId", group.getGroup_id()));
        } else if (id == mBtnClear.getId()) {
            if (isGroupMissing()) {
                return;
            }
            AlertPopup.showTwoButtons(mContext, "确定删除群聊天记录吗？", "取消", null, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up as a group chat by group id; when no conversation is returned
                    // nothing is cleared, yet the toast is still shown.
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(group.getGroup_id(), EMConversation.EMConversationType.GroupChat);
                    if (conversation != null) {
                        conversation.clearAllMessages();
                    }
                    ToastUtils.show(mContext, "聊天记录已被清空");
                }
            }, true);
        } else if (id == mBtnDelete.getId()) {
            if (isGroupMissing()) {
                return;
            }
            // Leaving happens only after the user confirms, and quitGroup checks group again
            // itself.
            AlertPopup.showTwoButtons(mContext, "确定退出并删除该群组吗？", "取消", null, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitGroup();
                }
            }, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1011 with a non-null selected list is acted on; super is called in
        // every case.
        if (resultCode == 1011) {
            if (data != null) {
                ArrayList<ContactList.Contact> list = data.getParcelableArrayListExtra("selected");
                if (list != null) {
                    final List<ContactList.Contact> contacts = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        ContactList.Contact contact = list.get(i);
                        boolean isNeedAdd = true;
                        // Each picked contact is compared by id with the loaded members, and when
                        // members is null nothing is filtered; picking ids 5 and 7 while 7 is
                        // already a member leaves only 5 to add.
                        for (int j = 0; members != null && j < members.size(); j++) {
                            GroupMemberList.GroupMember member = members.get(j);
                            if (contact.getId() == member.getId()) {
                                isNeedAdd = false;
                                break;
                            }
                        }
                        if (isNeedAdd) {
                            contacts.add(contact);
                        }
                    }
                    // addMembers returns on an empty list, so picking only existing members sends
                    // no request.
                    addMembers(contacts);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Renames the group on the server, then reloads the group so the header shows the stored name;
     * the offline prompt calls it again with the same name.
     */
    private void updateGroupName(final String name) {
        if (isGroupMissing()) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(mContext, "群组名称不能为空！");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", group.getGroup_id());
        // When the name is unchanged, the request carries group_id alone.
        if (!name.equals(group.getGroup_name())) {
            map.put("group_name", name);
        }
        // The loading dialog is dismissed in onCompleted, not in onNext.
        showLoadingDialog();
        DataManage.request("/im_group_update", true, null, map, new RequestCallBack() {
            @Override
            public void onNext(String t) {
                super.onNext(t);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                    if (response.getCode() == 0) {
                        ToastUtils.show(mContext, "修改成功!");
                        // The group is reloaded from the server rather than patched locally, so
                        // the header shows what the server stored.
                        UserInfoManager.getInstance().refreshGroup(group.getGroup_id(), new RequestListener<GroupList.Group>() {
                            @Override
                            public void onSuccess(GroupList.Group data) {
                                super.onSuccess(data);
                                if (data != null) {
                                    group = data;
                                    mTvName.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshUI();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Code -2 opens the offline prompt and repeats the rename once it
                        // finishes; the server message is toasted for -2 as well as for every
                        // other non-zero code.
                        if (response.getCode() == -2) {
                            LoginUtils.showOfflineAlert(mContext, response.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    updateGroupName(name);
                                }
                            });
                        }
                        ToastUtils.show(mContext, response.getMsg());
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, with no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }

    /**
     * Leaves the group on the server; on success it posts a close_chat event and a refresh_im
     * event carrying the group id, then closes this screen.
     */
    private void quitGroup() {
        if (isGroupMissing()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", group.getGroup_id());
        DataManage.request("/im_user_out", true, null, map, new RequestCallBack() {
            @Override
            public void onNext(String t) {
                super.onNext(t);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                    if (response.getCode() == 0) {
                        ToastUtils.show(mContext, response.getMsg());
                        UserInfoManager.getInstance().refreshGroup(group.getGroup_id(), null);
                        EventBus.getDefault().post(new AndroidBUSBean(3), "close_chat");
                        AndroidBUSBean androidBUSBean = new AndroidBUSBean(1);
                        androidBUSBean.setObject(group.getGroup_id());
                        EventBus.getDefault().post(androidBUSBean, "refresh_im");
                        goBack();
                    } else if (response.getCode() == -2) {
                        // After the offline prompt finishes, the whole leave request is sent
                        // again.
                        LoginUtils.showOfflineAlert(mContext, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                quitGroup();
                            }
                        });
                    } else {
                        ToastUtils.show(mContext, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(mContext, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }
        });
    }

    /**
     * Adds the given contacts on the server and, on success, reloads members so the count and
     * avatars include them; the offline prompt retries with the same list.
     */
    private void addMembers(final List<ContactList.Contact> contacts) {
        if (isGroupMissing()) {
            return;
        }
        // Returning here also keeps the substring below from running on an empty string, where
        // length minus one would be negative.
        if (contacts.isEmpty()) {
            return;
        }
        String ids = "";
        for (int i = 0; i < contacts.size(); i++) {
            ids += contacts.get(i).getId();
            ids += ",";
        }
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", group.getGroup_id());
        // Drops the trailing comma and wraps the ids in brackets: ids 5 and 9 build "5,9," and are
        // sent as "[5,9]".
        map.put("employee_ids", "[" + ids.substring(0, ids.length() - 1) + "]");
        DataManage.request("/im_user_in", true, null, map, new RequestCallBack() {
            @Override
            public void onNext(String t) {
                super.onNext(t);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                    if (response.getCode() == 0) {
                        refreshMemberList();
                    } else if (response.getCode() == -2) {
                        LoginUtils.showOfflineAlert(mContext, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                addMembers(contacts);
                            }
                        });
                    } else {
                        ToastUtils.show(mContext, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(mContext, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }
        });
    }

    /**
     * True until a group has been loaded; every user action checks it before touching group.
     */
    private boolean isGroupMissing() {
        return group == null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == mTogglePush.getId()) {

        } else if (buttonView.getId() == mToggleTop.getId()) {

        }
    }
}
