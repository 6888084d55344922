/*
 * Shows a chat screen whose target comes from the launching intent's data URI. The targetId query
 * parameter names the target, and the last path segment, upper-cased, gives the conversation type.
 * initTitleAndData fills the title asynchronously from a group or contact lookup, and shows an
 * approval card when the approvalData parameter is present. It then attaches a
 * ConversationFragmentEx built for the same type and target. The title bar's right button opens
 * the detail page for the current type, and a close_chat event with status 3 finishes the
 * activity.
 */
package cn.fenletro.hrbp.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.im.message.VacateMessage;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 聊天界面
 */
public class ConversationActivity extends LsBaseActivity {

    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;
    @BindView(id = R.id.tv_department)
    private TextView mTvDepartment;
    @BindView(id = R.id.tv_date)
    private TextView mTvDate;
    @BindView(id = R.id.ctiv_avator)
    private CircleTextImageView mAvatarView;
    @BindView(id = R.id.ll_approval_send)
    private ViewGroup mLlApprovalSend;
    @BindView(id = R.id.btn_send)
    private TextView mBtnSend;
    /**
     * Holds the time of the last accepted send tap in milliseconds; it is used to ignore repeat
     * taps within one second.
     */
    private long lastClickTime;


    /**
     * Set from the intent in initTitleAndData, and reread from the fragment URI in
     * showConversationDetail.
     */
    private String targetId;
    private Conversation.ConversationType conversationType;
    private LsCommonTitleBuilder titleBuilder;

    /**
     * Requires titleBuilder to be set by initTitleAndData before this point. From KitKat on, it
     * clears the translucent status flag and removes the title bar's padding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            titleBuilder.getTitleBar().setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    public void initTitleAndData() {
        super.initTitleAndData();
        titleBuilder = new LsCommonTitleBuilder(this)
                .setLeftIcon(R.mipmap.icon_back).setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        titleBuilder.getTitleText().setTextColor(getResources().getColor(R.color.white));
        final Intent intent = getIntent();

        // Without a data URI, only the title bar is set up: no target, type or fragment is
        // created.
        if (intent == null || intent.getData() == null) {
            return;
        }
        targetId = intent.getData().getQueryParameter("targetId");
        // For the target id "10000" the method also stops here, so no title lookup, approval card
        // or fragment is created.
        if (targetId != null && targetId.equals("10000")) {
            return;
        }
        // The segment is upper-cased with Locale.US before valueOf, so "private" becomes PRIVATE.
        // A segment that names no ConversationType makes valueOf throw IllegalArgumentException.
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            // The title is set only when the lookup succeeds with a non-null group. Errors leave
            // the title unchanged.
            SealUserInfoManager.getInstance().getGroupInfo(targetId, new SealUserInfoManager.ResultCallback<GroupList.Group>() {
                @Override
                public void onSuccess2(GroupList.Group userInfo) {
                    if (userInfo != null) {
                        titleBuilder.setTitle(userInfo.getGroup_name());
                    }
                }

                @Override
                public void onError2(String errString) {
                }
            });
            titleBuilder.setRightIcon(R.mipmap.icon_group_set);
        } else if (conversationType.equals(Conversation.ConversationType.PRIVATE) |
                conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) |
                conversationType.equals(Conversation.ConversationType.DISCUSSION)) {
            // Private, public service and discussion chats all use the contact lookup and the user
            // settings icon.
            SealUserInfoManager.getInstance().getUserInfo(String.valueOf(targetId), new SealUserInfoManager.ResultCallback<ContactList.Contact>() {
                @Override
                public void onSuccess2(ContactList.Contact userInfo) {
                    if (userInfo != null) {
                        titleBuilder.setTitle(userInfo.getName());
                    }
                }

                @Override
                public void onError2(String errString) {
                }
            });
            titleBuilder.setRightIcon(R.mipmap.icon_user_set);
        }

        // Clicks on the right button arrive in this activity's onClick.
        titleBuilder.setRightClickListener(this);

        // The approval card is shown only when approvalData is non-empty.
        String approvalData = intent.getData().getQueryParameter("approvalData");
        showApprovalData(approvalData);

        ConversationFragmentEx fragment = new ConversationFragmentEx();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();

        fragment.setUri(uri);
        //加载ConversationFragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // showConversationDetail later treats the first fragment in this manager as this one.
        ft.add(R.id.rong_content, fragment);
        ft.commit();

    }

    private void showApprovalData(String approvalData) {
        if (!TextUtils.isEmpty(approvalData)) {
            mLlApprovalSend.setVisibility(View.VISIBLE);
            try {
                // Malformed JSON is only printed. The card stays visible with whatever its views
                // held before.
                JSONObject jsonObject = new JSONObject(approvalData);
                if(jsonObject!=null){
                    final String applyId = jsonObject.optString("apply_id");
                    // Every field is read with opt*, so missing keys give empty strings. A missing
                    // apply_form_info object leaves the card unfilled and the send button without
                    // a listener.
                    JSONObject applyFormObj = jsonObject.optJSONObject("apply_form_info");
                    if(applyFormObj!=null){
                        final String avatarUrl = applyFormObj.optString("avatar_url");
                        final String proposerName = applyFormObj.optString("proposer_name");
                        final String organizeName = applyFormObj.optString("organize_name");
                        String appliedAt = applyFormObj.optString("applied_at");
                        // Keeps the characters at indices 5 to 9 of applied_at. A 16-character
                        // value keeps five characters, and an 8-character value keeps indices 5 to
                        // 7. Values of five characters or fewer are shown whole.
                        if(!TextUtils.isEmpty(appliedAt) && appliedAt.length()>5){
                            appliedAt = appliedAt.substring(5,Math.min(10,appliedAt.length()));
                        }
                        final String title = applyFormObj.optString("title");

                        mAvatarView.setAvatar(avatarUrl,proposerName);
                        mTvName.setText(proposerName);
                        mTvDepartment.setText(organizeName);
                        mTvDate.setText(appliedAt);
                        mTvTitle.setText(title);

                        // Copied into a final local because the click handler captures it.
                        final String date = appliedAt;
                        mBtnSend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                long currentTime = System.currentTimeMillis();

                                // A tap within 1000 ms of the last accepted one is ignored and
                                // does not update lastClickTime. For taps at 5000, 5600 and 6100,
                                // the first sends, the second is dropped and the third sends
                                // again. A zero or negative gap is accepted.
                                if (currentTime - lastClickTime < 1000 && currentTime - lastClickTime > 0) {
                                    return;
                                }
                                lastClickTime = currentTime;
                                sendApprovalMessage(applyId, avatarUrl, proposerName,
                                        organizeName, date, title);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendApprovalMessage(String applyId, String avatarUrl, String proposerName,
                                     String organizeName, String date, String title) {
        // Builds a VacateMessage from the card fields and sends it into the current conversation.
        // "[审批流程]" is passed as the push text, and the send callbacks take no action.
        VacateMessage message = VacateMessage.obtain(applyId,avatarUrl,proposerName,
                organizeName,date,title,"0");
        Message msg = Message.obtain(targetId, conversationType, message);
        RongIM.getInstance().sendMessage(msg,"[审批流程]",null, new IRongCallback.ISendMessageCallback() {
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

    /**
     * Every click routed to this activity as a listener ends in showConversationDetail, after the
     * base class has handled it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        showConversationDetail();
    }

    /**
     * Public service types open the Rong public service profile. For other types, targetId is
     * refreshed from the URI of the first fragment in the manager. An empty id shows a toast.
     * Group and private chats then open their detail pages, passing the type and id under the keys
     * conversationType and TargetId.
     */
    private void showConversationDetail() {
        if (conversationType == Conversation.ConversationType.PUBLIC_SERVICE
                || conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            RongIM.getInstance().startPublicServiceProfile(ConversationActivity.this, conversationType, targetId);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            UriFragment fragment = (UriFragment) fm.getFragments().get(0);
            targetId = fragment.getUri().getQueryParameter("targetId");
            if (TextUtils.isEmpty(targetId)) {
                ToastUtils.show(this, "讨论组尚未创建成功");
            }
            Map<String, Object> map = new HashMap<>();
            if (conversationType == Conversation.ConversationType.GROUP) {
                map.put("conversationType", Conversation.ConversationType.GROUP);
                map.put("TargetId", targetId);
                LsSimpleBackActivity.start(this, map, SimpleBackPage.GROUP_DETAIL);
            } else if (conversationType == Conversation.ConversationType.PRIVATE) {
                map.put("conversationType", Conversation.ConversationType.PRIVATE);
                map.put("TargetId", targetId);
                LsSimpleBackActivity.start(this, map, SimpleBackPage.PRIVATE_CHAT_DETAIL);

            } else if (conversationType == Conversation.ConversationType.DISCUSSION) {
            }
        }
    }

    @Override
    protected void onResume() {
        // Page start and end use the same class name, so the analytics page span matches the time
        // the screen is in the foreground.
        MobclickAgent.onPageStart(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getName());
        super.onPause();
    }

    @Override
    public void registerEvents() {
        // Registration here and unregistration below are paired, so close_chat events reach this
        // activity only while it is registered.
        EventBus.getDefault().register(this);
        super.registerEvents();
    }

    @Override
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        super.unregisterEvents();

    }

    /**
     * Only status 3 closes the chat; other statuses are ignored.
     */
    @Subscriber(tag = "close_chat")
    protected void acceptEventBus(AndroidBUSBean eventBusBean) {
        switch (eventBusBean.getStatus()) {
            case 3:
                finish();
                break;
            default:
                break;
        }
    }
}
