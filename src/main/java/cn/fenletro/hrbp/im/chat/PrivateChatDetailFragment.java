/*
 * Shows settings for a one-to-one chat: it converts the TargetId intent extra to a user id, loads
 * that contact asynchronously and fills the avatar, name and organization once it arrives. Tapping
 * the avatar opens the contact's employee info, while search and clear-history use targetId
 * directly, so they work even before the contact has loaded. Clearing asks for confirmation and
 * then empties the local single-chat conversation for targetId.
 */
package cn.fenletro.hrbp.im.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.common.RequestListener;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.im.UserInfoManager;
import cn.fenletro.hrbp.im.ui.GroupSearchMessageActivity;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.kymjs.kjframe.ui.BindView;

public class PrivateChatDetailFragment extends LsBaseFragment implements CompoundButton.OnCheckedChangeListener {
    @BindView(click = true, id = R.id.iv_avatar)
    private CircleTextImageView mIvAvatar;
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.tv_organize)
    private TextView mTvOrganize;
    @BindView(id = R.id.tgl_top)
    private ToggleButton mToggleTop;
    @BindView(id = R.id.tgl_push)
    private ToggleButton mTogglePush;
    @BindView(click = true, id = R.id.btn_clear)
    private TextView mBtnClear;
    @BindView(click = true, id = R.id.ll_search)
    private ViewGroup mLlSearch;
    /**
     * Chat target from the TargetId extra; loadContact gets it converted by DemoHelper.toUserId,
     * while search and clear use it unconverted.
     */
    private String targetId;
    /**
     * Null until loadContact delivers a non-null contact; refreshUI and the avatar click do
     * nothing while it is null.
     */
    private ContactList.Contact contact;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_private_chat_detail;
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
            UserInfoManager.getInstance().loadContact(DemoHelper.toUserId(targetId), new RequestListener<ContactList.Contact>() {
                @Override
                public void onSuccess(ContactList.Contact data) {
                    super.onSuccess(data);
                    if (data == null) {
                        return;
                    }
                    contact = data;
                    // The view update is posted so it runs on the UI thread after contact has been
                    // assigned.
                    mTvName.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshUI();
                        }
                    });
                }
            });
        }
    }

    private void refreshUI() {
        if (contact != null) {
            mIvAvatar.setAvatar(contact.getId(), contact.getAvatar_img(), contact.getName());
            mTvName.setText(contact.getName());
            mTvOrganize.setText(contact.getOrganize_name());
        }
    }

    @Override
    public void onViewClicked(View v) {
        // The branches are independent checks rather than else-if, and super.onViewClicked runs
        // after them for every click.
        int id = v.getId();
        if (id == mIvAvatar.getId()) {
            if (contact != null) {
                EmployeeInfoFragment.openEmployeeInfo(mContext, contact.getId());
            }
        }

        if (id == mLlSearch.getId()) {
            // The same search screen as for groups opens, with targetId passed under the groupId
            // extra.
            startActivity(new Intent(mContext, GroupSearchMessageActivity.class).putExtra("groupId", targetId));
        }

        if (id == mBtnClear.getId()) {
            AlertPopup.showTwoButtons(mContext, "确定删除聊天记录吗？", "取消", null, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up as a single chat by targetId; when no conversation is returned
                    // nothing is cleared, yet the toast is still shown.
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(targetId, EMConversation.EMConversationType.Chat);
                    if (conversation != null) {
                        conversation.clearAllMessages();
                    }
                    ToastUtils.show(mContext, "聊天记录已被清空");
                }
            }, true);
        }
        super.onViewClicked(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == mTogglePush.getId()) {

        } else if (buttonView.getId() == mToggleTop.getId()) {

        }
    }
}
