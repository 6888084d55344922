/*
 * Settings page for one system conversation category. The type extra picks an icon, a title and an
 * IM target id, and two toggles control that conversation's do-not-disturb and pinned state. After
 * initView sets targetId, refreshToggleStates asks Rong IM for the SYSTEM conversation with that
 * id and for its notification status, then sets each toggle's selected state from the replies. A
 * click flips the toggle on screen first, sends the new state through OperationRong, and shows a
 * toast at once.
 */
package cn.fenletro.hrbp.expect.message;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.im.utils.OperationRong;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 云助理，小秘书，活动公告 设置
 */
public class OtherSetFragment extends LsBaseFragment {
    public static final String TYPE_EXTRA = "type";

    private int type;
    /**
     * Set only by the switch in initView. refreshToggleStates and onClick both read it, so it has
     * to be assigned before either one runs.
     */
    private String targetId;

    @BindView(id = R.id.iv_icon)
    private ImageView mIvIcon;

    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;

    @BindView(id = R.id.toggle_msg, click = true)
    protected TextView mToggleMsg;

    @BindView(id = R.id.toggle_top, click = true)
    protected TextView mToggleTop;

    public static void launch(Activity activity, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put(TYPE_EXTRA, type);

        LsSimpleBackActivity.start(activity, params, SimpleBackPage.OTHER_SET);
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra(TYPE_EXTRA, 0);

        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other_set;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Maps each type to a target id: salary, events and helper use their own names, and
        // TYPE_SECRETARY maps to "other". For example, type 4 shows the helper icon and targets
        // "helper".
        switch (type) {
            case OtherListFragment.TYPE_SALARY:
                mIvIcon.setImageResource(R.mipmap.search_icon_sheet);
                mTvTitle.setText("工资条");
                targetId = "salary";
                break;

            case OtherListFragment.TYPE_EVENTS:
                mIvIcon.setImageResource(R.mipmap.search_icon_notice);
                mTvTitle.setText("活动公告");
                targetId = "events";
                break;

            case OtherListFragment.TYPE_HELPER:
                mIvIcon.setImageResource(R.mipmap.search_icon_helper);
                mTvTitle.setText("云助理");
                targetId = "helper";
                break;

            case OtherListFragment.TYPE_SECRETARY:
                mIvIcon.setImageResource(R.mipmap.search_icon_secretary);
                mTvTitle.setText("小秘书");
                targetId = "other";
                break;
        }

        // Called after the switch so the IM queries use the target id that was just chosen.
        refreshToggleStates();
    }

    private void refreshToggleStates() {
        // Without a RongIM instance, both queries are skipped and the toggles stay in their
        // initial state.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().getConversation(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    applyTopState((Conversation) o);
                }

                public void applyTopState(Conversation conversation) {
                    // A null conversation leaves the pin toggle unchanged.
                    if (conversation != null) {
                        if (conversation.isTop()) {
                            mToggleTop.setSelected(true);
                        } else {
                            mToggleTop.setSelected(false);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });

            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    applyMuteState((Conversation.ConversationNotificationStatus) o);
                }

                public void applyMuteState(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    // Only DO_NOT_DISTURB selects the mute toggle; any other status, null
                    // included, clears it.
                    if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                        mToggleMsg.setSelected(true);
                    } else {
                        mToggleMsg.setSelected(false);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Tells the two toggles apart by comparing the clicked view's id with each toggle's id.
        int i = v.getId();
        // The selection is flipped first and the new value is sent. For example, unselected
        // becomes selected and calls setDoNotDisturb with true. The toast is shown without waiting
        // for any result from that call.
        if (i == mToggleMsg.getId()) {
            //消息免打扰
            mToggleMsg.setSelected(!mToggleMsg.isSelected());
            if (mToggleMsg.isSelected()) {
                OperationRong.setDoNotDisturb(mActivity, Conversation.ConversationType.SYSTEM, targetId, true);
            } else {
                OperationRong.setDoNotDisturb(mActivity, Conversation.ConversationType.SYSTEM, targetId, false);
            }
            ToastUtils.show(mActivity, "保存成功");

        } else if (i == mToggleTop.getId()) {
            //消息置顶
            mToggleTop.setSelected(!mToggleTop.isSelected());
            // Same pattern for pinning: the flipped selected state becomes the value passed to
            // setConversationTop.
            if (mToggleTop.isSelected()) {
                OperationRong.setConversationTop(mActivity, Conversation.ConversationType.SYSTEM, targetId, true);
            } else {
                OperationRong.setConversationTop(mActivity, Conversation.ConversationType.SYSTEM, targetId, false);
            }
            ToastUtils.show(mActivity, "保存成功");

        }

        // The base click handling runs after the toggle handling, for every click.
        super.onClick(v);
    }

    private void updateCounts(int type, int count) {
    }
}
