/*
 * Shows one mail in full and lets the user act on it. The id, search type and mailbox come from
 * the launching intent. loadData posts them to "/mail_detail", parseResponse turns the reply into
 * a MailDetail, and the code reads that back through the inherited entity field. bindData then
 * fills the header, the recipient lists, the vote panel, the HTML body and the attachments. Taps,
 * bottom-menu items and popup callbacks all end in requestMailAction or requestVote; on success
 * these broadcast "mail_refresh" and then reload, patch local state, move to the next mail or
 * close. mailId is the shared cursor: navigation overwrites it before calling loadData again.
 */
package cn.fenletro.hrbp.feature.mail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.MailDetailDialogBean;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.mail.MailDetail;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.mail.support.MailEmployeeAdapter;
import cn.fenletro.hrbp.feature.mail.support.MailSlaveListAdapter;
import cn.fenletro.hrbp.ui.base.ImagePreviewActivity;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.base.LsWebView;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.MailDetailPopWindow;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.dialog.MailDetailBottomDialog;
import cn.fenletro.hrbp.widget.shinebuttonlib.LikeView;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own attachment-click listener and as the listener for the to-do popup, so both
 * callbacks reach the same request helpers used by the click handler.
 */
public class MailDetailFragment extends LsBaseSimpleFragment implements MailSlaveListAdapter.OnSlaveClickListener, MailDetailPopWindow.PopClickListener {

    /**
     * These keys are written by startMailDetail and read back in initArgs, so the two must stay in
     * step.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_MAIL_BOX = "mailBox";

    /**
     * Fields bound with click = true are the views that onViewClicked tells apart by id.
     */
    @BindView(id = R.id.iv_avatar, click = true)
    private CircleTextImageView mIvAvatar;
    @BindView(id = R.id.tv_creator_name)
    private TextView mCreatorName;
    @BindView(id = R.id.tv_created_time)
    private TextView mCreatorTime;
    /**
     * Hidden normally; requestMailAction shows it checked for two seconds after a mail is marked
     * complete.
     */
    @BindView(id = R.id.shine_button)
    private LikeView shineButton;

    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;

    @BindView(id = R.id.mail_scrollview)
    private ScrollView mScrollView;

    /**
     * The text of this label doubles as state: onViewClicked reads it back to choose between
     * adding and changing a reminder.
     */
    @BindView(id = R.id.tv_wait_tips, click = true)
    private TextView mTvWaitTips;
    @BindView(id = R.id.iv_arrow)
    private ImageView mIvArrow;

    @BindView(id = R.id.wb_info)
    private LsWebView wbInfo;

    @BindView(id = R.id.lv_slave)
    private TwoWayView mLvSlave;

    @BindView(id = R.id.ll_slave)
    private ViewGroup mLlSlave;

    /**
     * Rebuilt on each bind that has attachments; onSlaveClick reads its items to collect the photo
     * list.
     */
    private MailSlaveListAdapter slaveAdapter;

    //////////// Head
    @BindView(id = R.id.tv_receive)
    private TextView mTvReceive;
    @BindView(id = R.id.tv_read_num)
    private TextView mTvReadNum;
    @BindView(id = R.id.tv_receive_detail, click = true)
    private TextView mTvReceiveDetail;
    @BindView(id = R.id.lv_receive)
    private TwoWayView mLvReceive;
    @BindView(id = R.id.tv_receive_title)
    private TextView mTvReceiveTitle;

    @BindView(id = R.id.ll_receive)
    private ViewGroup mLlReceive;
    @BindView(id = R.id.tv_copy_title)
    private TextView mTvCopyTitle;
    @BindView(id = R.id.lv_copy)
    private TwoWayView mLvCopy;
    @BindView(id = R.id.ll_copy)
    private ViewGroup mLlCopy;

    @BindView(id = R.id.ll_receive_copy)
    private ViewGroup mLlReceiveCopy;
    @BindView(id = R.id.ll_read, click = true)
    private ViewGroup mLlRead;

    //////////// 投票
    @BindView(id = R.id.ll_vote)
    private ViewGroup mLlVote;
    @BindView(id = R.id.tv_vote_tip)
    private TextView mTvVoteTip;
    @BindView(id = R.id.tv_vote_time)
    private TextView mTvVoteTime;

    @BindView(id = R.id.ll_vote_btn)
    private ViewGroup mLlVoteBtn;
    @BindView(id = R.id.btn_agree, click = true)
    private TextView mBtnAgree;
    @BindView(id = R.id.btn_refuse, click = true)
    private TextView mBtnRefuse;

    @BindView(id = R.id.ll_vote_result, click = true)
    private ViewGroup mLlVoteResult;
    @BindView(id = R.id.iv_agree)
    private ImageView mIvAgree;
    @BindView(id = R.id.tv_agree)
    private TextView mTvAgree;
    @BindView(id = R.id.iv_refuse)
    private ImageView mIvRefuse;
    @BindView(id = R.id.tv_refuse)
    private TextView mTvRefuse;

    //////////// 底部按钮
    @BindView(id = R.id.ll_re, click = true)
    private ViewGroup mLlRe;
    @BindView(id = R.id.ll_re_all, click = true)
    private ViewGroup mLlReAll;
    @BindView(id = R.id.ll_relay, click = true)
    private ViewGroup mLlRelay;
    @BindView(click = true, id = R.id.ll_mail_more)
    private ViewGroup mLlMailMore;


    /**
     * Must be non-null once bindData runs, because buildDialogItems switches on it. It also
     * decides the vote buttons, the mail_type sent on permanent delete and whether completed or
     * deleted mail stays on screen.
     */
    private String mailBox;

    /**
     * When empty, the previous/next arrows are never set up and bindData skips their state.
     */
    private String searchType;

    /**
     * Current mail id; the arrows and post-action navigation overwrite it and then call loadData,
     * so each request uses the latest value.
     */
    private int mailId;

    /**
     * Kept so handleDialogItem can dismiss the sheet that delivered the tap.
     */
    private MailDetailBottomDialog bottomDialog;
    /**
     * Rebuilt by buildDialogItems on every updateWaitTips, so the menu always matches the last
     * known to-do state.
     */
    private ArrayList<MailDetailDialogBean> dialogItems;
    /**
     * Only used in bindData, as a second way to treat the mail as being in the receive box.
     */
    private String source;


    /**
     * Delegates to parseDetail, so the entity the rest of the class casts is always a MailDetail.
     */
    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseDetail(response);
    }

    /**
     * The id is stored as an Integer so initArgs can read it with getIntExtra under the same key.
     */
    public static void startMailDetail(Activity activity, int id, String searchType, String mailBox, String source) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put(KEY_ID, id);
        bundle.put(KEY_TYPE, searchType);
        bundle.put(KEY_SOURCE, source);
        bundle.put(KEY_MAIL_BOX, mailBox);
        LsSimpleBackActivity.start(activity, bundle, SimpleBackPage.MAIL_DETAIL);
    }

    public static void startMailDetail(Activity activity, int id, String searchType, String mailBox) {
        // Passes an empty source, so the vote check in bindData() then relies on mailBox alone to
        // decide the receive box.
        startMailDetail(activity, id, searchType, mailBox, "");
    }

    @Override
    protected void initArgs() {
        // Falls back to 0 when no id was passed.
        mailId = getActivityIntent().getIntExtra(KEY_ID, 0);
        searchType = getActivityIntent().getStringExtra(KEY_TYPE);
        source = getActivityIntent().getStringExtra(KEY_SOURCE);
        mailBox = getActivityIntent().getStringExtra(KEY_MAIL_BOX);
        // The four fields are filled before the base class continues, so anything it starts from
        // here already sees them.
        super.initArgs();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The width of each title icon is its own size plus the horizontal padding on both sides;
        // if space_24px were 12 pixels and space_32px were 16, the close icon would get 16 + 24 =
        // 40 pixels.
        Resources resources = AppContext.getInstance().getResources();
        int dp12 = resources.getDimensionPixelOffset(R.dimen.space_24px);
        int dp14 = resources.getDimensionPixelOffset(R.dimen.space_28px);

        // The third right icon is sized here as a close button; when a search type is present it
        // is resized again below and reused as the previous arrow.
        ImageView close = (ImageView) getTitleBuilder().getRightIcon3();
        ViewGroup.LayoutParams closeParams = close.getLayoutParams();
        closeParams.width = resources.getDimensionPixelOffset(R.dimen.space_32px) + dp12 * 2;
        close.setPadding(dp12, dp14, dp12, dp14);

        // The main right icon is the delete button, handled in onViewClicked by comparing ids
        // against getRightIconId.
        getTitleBuilder().setRightIcon(R.mipmap.icon_delete);
        getTitleBuilder().setRightClickListener(this);

        // The previous/next arrows are set up only when a search type was passed. They start
        // hidden and disabled; bindData() enables them once the neighbouring ids are known.
        if (!TextUtils.isEmpty(searchType)) {
            int verPadding = resources.getDimensionPixelOffset(R.dimen.space_34px);

            ImageView next = (ImageView) getTitleBuilder().getRightIcon2();
            ViewGroup.LayoutParams layoutParams = next.getLayoutParams();
            layoutParams.width = resources.getDimensionPixelOffset(R.dimen.space_36px) + dp12 * 2;
            next.setPadding(dp12, verPadding, dp12, verPadding);
            next.setVisibility(View.GONE);
            ImageView pre = (ImageView) getTitleBuilder().getRightIcon3();
            ViewGroup.LayoutParams preParams = pre.getLayoutParams();
            preParams.width = resources.getDimensionPixelOffset(R.dimen.space_36px) + dp12 * 2;
            pre.setPadding(dp12, verPadding, dp12, verPadding);
            pre.setVisibility(View.GONE);

            getTitleBuilder().getRightIcon2().setEnabled(false);
            getTitleBuilder().setRightIcon2(R.mipmap.icon_arrow_next);
            getTitleBuilder().setRightIcon2ClickListener(this);
            getTitleBuilder().getRightIcon3().setEnabled(false);
            getTitleBuilder().setRightIcon3(R.mipmap.icon_arrow_last);
            getTitleBuilder().setRightIcon3ClickListener(this);

        }
    }

    /**
     * Called for the first load, by the arrows, after actions and after a vote, always with the
     * current mailId. A transport error shows the network-error view instead of binding.
     */
    @Override
    protected void loadData() {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("mail_id", mailId);
        bundle.put("search_type", searchType);
        bundle.put("mail_box", mailBox);
        // index_type is sent as "app" on every detail request.
        bundle.put("index_type", "app");
        DataManage.request("/mail_detail", true, null, bundle, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                handleResponse(s);
            }

            @Override
            public void logError(String error) {
                super.logError(error);
                showNetworkError();
            }
        });
    }

    /**
     * Parser fills a new MailDetail from the raw response string; the exception escapes to the
     * caller of parseResponse.
     */
    protected MailDetail parseDetail(String data) throws HttpResponseResultException {
        return Parser.parseObject(new MailDetail(), data);
    }

    @Override
    protected void bindData() {
        //发送通知，让收件箱刷新。
        postRefreshEvent();

        if (!TextUtils.isEmpty(searchType)) {
            // An arrow is enabled only when the neighbouring id is positive; otherwise it stays
            // disabled and shows the grey icon. onViewClicked reads the same ids when the arrow is
            // tapped.
            boolean preClickable = ((MailDetail) entity).getPreCommonId() > 0;
            getTitleBuilder().getRightIcon3().setEnabled(preClickable);
            getTitleBuilder().setRightIcon3(preClickable ? R.mipmap.icon_arrow_last : R.mipmap.icon_arrow_last_grey);

            boolean nextClickable = ((MailDetail) entity).getNextCommonId() > 0;
            getTitleBuilder().getRightIcon2().setEnabled(nextClickable);
            getTitleBuilder().setRightIcon2(nextClickable ? R.mipmap.icon_arrow_next : R.mipmap.icon_arrow_next_grey);
        }
        // An empty title shows a placeholder instead of a blank line.
        mTvTitle.setText(TextUtils.isEmpty(((MailDetail) entity).getTitle()) ? "(无主题)" : ((MailDetail) entity).getTitle());
        mIvAvatar.setAvatar(((MailDetail) entity).getCreator_avatar(), ((MailDetail) entity).getCreator_name());
        mCreatorName.setText(((MailDetail) entity).getCreator_name());
        mCreatorTime.setText(((MailDetail) entity).getCreated_at());

        // Null lists are replaced by empty ones, so the sizes and adapters below never see null.
        final List<MailDetail.MailEmployee> mReceiveData = ((MailDetail) entity).getReceive_emps() != null ? ((MailDetail) entity).getReceive_emps() : new ArrayList<MailDetail.MailEmployee>();
        final List<MailDetail.MailEmployee> mCopyData = ((MailDetail) entity).getCopy_emps() != null ? ((MailDetail) entity).getCopy_emps() : new ArrayList<MailDetail.MailEmployee>();

        List<MailDetail.MailEmployee> readEmps = ((MailDetail) entity).getRead_emps();

        // The summary still tells a missing list from an empty one: null gives an empty line,
        // while an empty list gives the zero count. For example, three receivers with the first
        // named Li give "发给3人：Li...".
        mTvReceive.setText(((MailDetail) entity).getReceive_emps() == null ? "" : "发给" + mReceiveData.size() + "人：" + (mReceiveData.size() > 0 ? mReceiveData.get(0).getName() : "") + (mReceiveData.size() > 1 ? "..." : ""));
        // A missing read list counts as "0".
        mTvReadNum.setText(readEmps == null ? "0" : "" + readEmps.size());

        int receiveSize = mReceiveData.size();
        mTvReceiveTitle.setText("发给" + receiveSize + "人：");
        final MailEmployeeAdapter receiveAdapter = new MailEmployeeAdapter(mLvReceive, mReceiveData);
        // The click listener indexes the same final list the adapter was built from, so the
        // position maps straight to an employee.
        receiveAdapter.setOnItemClickListener(new LsBaseRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, Object item, int position) {
                MailDetail.MailEmployee employee = mReceiveData.get(position);
                //跳转到详情
                EmployeeInfoFragment.openEmployeeInfo(activity, employee.getEid());
            }
        });
        mLvReceive.setAdapter(receiveAdapter);
        // Each recipient section is hidden when its list is empty.
        mLlReceive.setVisibility(receiveSize > 0 ? View.VISIBLE : View.GONE);

        int copySize = mCopyData.size();
        mTvCopyTitle.setText("抄送" + copySize + "人：");
        final MailEmployeeAdapter copyAdapter = new MailEmployeeAdapter(mLvCopy, mCopyData);
        copyAdapter.setOnItemClickListener(new LsBaseRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, Object item, int position) {
                MailDetail.MailEmployee employee = mCopyData.get(position);
                //跳转到详情
                EmployeeInfoFragment.openEmployeeInfo(activity, employee.getEid());
            }
        });
        mLvCopy.setAdapter(copyAdapter);
        mLlCopy.setVisibility(copySize > 0 ? View.VISIBLE : View.GONE);


        boolean vote = ((MailDetail) entity).isVote();
        mLlVote.setVisibility(vote ? View.VISIBLE : View.GONE);
        if (vote) {
            boolean voteFinish = ((MailDetail) entity).isVoteFinish();
            mTvVoteTip.setText(voteFinish ? "投票已结束" : "投票进行中");
            mTvVoteTime.setText("截止日期：" + ((MailDetail) entity).getVoteEndAtTime());

            int votedResult = ((MailDetail) entity).getVoteResult();
            // Results replace the buttons when the vote is over, when the user has already voted
            // (result 1 or 2), or when the mail type is 2.
            boolean showResult = voteFinish || votedResult > 0 || ((MailDetail) entity).getMailType() == 2;
            // Either the mailbox or the source can mark the mail as received; the short
            // startMailDetail overload passes an empty source, so then only mailBox counts.
            boolean inReceiveBox = "receive".equals(mailBox) || "receive".equals(source);
            // Example: a received mail with an open vote, no own vote and mail type 1 shows the
            // buttons; once the user votes, the reload returns a result above 0 and the result
            // panel appears instead.
            boolean showBtn = inReceiveBox && !showResult;
            mLlVoteBtn.setVisibility(showBtn ? View.VISIBLE : View.GONE);
            mLlVoteResult.setVisibility(showBtn ? View.GONE : View.VISIBLE);

            if (!showBtn) {//投票结果
                // The mark beside agree or refuse shows the user's own vote: 1 is agree, 2 is
                // refuse, and 0 marks neither.
                mIvAgree.setVisibility(votedResult == 1 ? View.VISIBLE : View.GONE);
                mIvRefuse.setVisibility(votedResult == 2 ? View.VISIBLE : View.GONE);

                // These lists are used without a null check, so the vote data must supply both
                // whenever results are shown.
                List<MailDetail.MailEmployee> agree = ((MailDetail) entity).getVote_Agree();
                List<MailDetail.MailEmployee> reject = ((MailDetail) entity).getVote_Reject();
                mTvAgree.setText("同意 " + agree.size() + " 票");
                mTvRefuse.setText("拒绝 " + reject.size() + " 票");

                //结果可见，或 结果是创建者可见，并且自己是创建者，则可见
                boolean resultVisible = ((MailDetail) entity).ifAllSee() == 1 || ((MailDetail) entity).ifAllSee() == 2 && ((MailDetail) entity).getCreator_id() == UserManager.getEmployeeId2();
                mTvAgree.setSelected(resultVisible);
                mTvRefuse.setSelected(resultVisible);
            }
        }

        String bodyContent = ((MailDetail) entity).getContent_html();
        // An empty body or a bare "<p></p>" is replaced by two line breaks, so the WebView is
        // never handed an empty document.
        if (TextUtils.isEmpty(bodyContent) || bodyContent.equals("<p></p>")) {
            bodyContent = "<br/><br/>";
        }
        wbInfo.loadDataWithBaseURL(null, bodyContent, "text/html", "utf-8", null);

        // Hidden first so that a reload of a mail without attachments clears the section left by
        // an earlier mail.
        mLlSlave.setVisibility(View.GONE);
        if (((MailDetail) entity).hasSlave()) {
            mLlSlave.setVisibility(View.VISIBLE);
            slaveAdapter = new MailSlaveListAdapter(mLvSlave, ((MailDetail) entity).getSlaveData());
            slaveAdapter.setClickListener(this);
            mLvSlave.setAdapter(slaveAdapter);
        }
        // Also rebuilds the bottom-menu items, which depend on the same to-do flags.
        updateWaitTips();

        // The scroll view is made visible 150 ms after all content above has been set.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.setVisibility(View.VISIBLE);
            }
        }, 150);
    }

    /**
     * Complete wins over pending, and neither hides the label. bindData calls this, and so does
     * requestMailAction after it changes a flag locally without reloading.
     */
    private void updateWaitTips() {
        if (((MailDetail) entity).isComplete()) {
            mTvWaitTips.setTextColor(activity.getResources().getColor(R.color.color_FF7ED321));
            mTvWaitTips.setSelected(false);
            mTvWaitTips.setClickable(false);
            mTvWaitTips.setText("已完成");
            mTvWaitTips.setVisibility(View.VISIBLE);
            mIvArrow.setVisibility(View.GONE);
        } else if (((MailDetail) entity).isPending()) {
            mIvArrow.setVisibility(View.VISIBLE);
            mTvWaitTips.setVisibility(View.VISIBLE);
            mTvWaitTips.setSelected(true);
            mTvWaitTips.setClickable(true);
            mTvWaitTips.setTextColor(activity.getResources().getColor(R.color.color_FFFFC15B));
            // With no reminder mark the label reads "待处理"; onViewClicked relies on that exact text
            // to offer adding a reminder rather than changing one.
            if (TextUtils.isEmpty(((MailDetail) entity).getMark())) {//创建待办
                mTvWaitTips.setText("待处理");
            } else {//修改提醒
                mTvWaitTips.setText(((MailDetail) entity).getMark());
            }
        } else {
            mTvWaitTips.setVisibility(View.GONE);
            mIvArrow.setVisibility(View.GONE);
        }

        // The menu is rebuilt here rather than in bindData, so local flag changes also update it.
        buildDialogItems();
    }


    /**
     * Photos open an image viewer over every photo attachment, and other attachments go to the
     * download screen.
     */
    @Override
    public void onSlaveClick(SlaveData slave, int position) {

        if (slave.isPhoto()) {
            List<SlaveData> datas = slaveAdapter.getItems();
            int index = 0;
            List<String> imagePaths = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                SlaveData slaveChild = datas.get(i);
                if (slaveChild.isPhoto()) {
                    // The index is the tapped item's place among photos only. With items
                    // [document, photo, document, photo], tapping position 3 gives index 1,
                    // because one photo was collected before it.
                    if (i == position) {
                        index = imagePaths.size();
                    }
                    imagePaths.add(slaveChild.getSource());
                }
            }
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            intent.putExtra("bundle_key_index", index);
            intent.putExtra("bundle_key_images", (ArrayList<String>) imagePaths);
            activity.startActivity(intent);
        } else {
            SlaveDownloadFragment.start(activity, slave);
        }
    }

    @Override
    public void onViewClicked(View view) {

        // Taps before the first successful load are ignored entirely, and the base handler is not
        // reached either.
        if (entity == null) return;

        int viewId = view.getId();

        // The next and previous arrows are only enabled when their ids are positive, so the id
        // assigned here names a real neighbour.
        if (viewId == getTitleBuilder().getRightIcon2Id()) {
            mailId = ((MailDetail) entity).getNextCommonId();
            loadData();
        } else if (viewId == getTitleBuilder().getRightIcon3Id()) {
            mailId = ((MailDetail) entity).getPreCommonId();
            loadData();
        } else if (viewId == getTitleBuilder().getRightIconId()) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("mail_ids", ((MailDetail) entity).getId());

            if (((MailDetail) entity).isDelete()) {
                confirmPermanentDelete(bundle);
            } else {
                requestMailAction("/mail_mail_soft_delete", 4, bundle);
            }
        } else if (viewId == mIvAvatar.getId()) {
            EmployeeInfoFragment.openEmployeeInfo(activity, ((MailDetail) entity).getCreator_id());
        } else if (viewId == mTvReceiveDetail.getId()) {

            // Toggles between the one-line summary and the expanded receive and copy lists; the
            // button text flips to match.
            boolean isOpen = mLlReceiveCopy.getVisibility() == View.VISIBLE;
            mTvReceive.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            mTvReceiveDetail.setText(isOpen ? "详情" : "收起详情");
            mLlReceiveCopy.setVisibility(isOpen ? View.GONE : View.VISIBLE);

        } else if (viewId == mLlRead.getId()) {
            // Opens a sheet with read employees first and unread second.
            MailDialog dialog = new MailDialog();
            dialog.create(activity).setCancelable(true).setCanceledOnTouchOutside(true)
                    // -----设置标题----
                    .setTitle("邮件查阅")
                    .setFirstEmployees(activity, "已读(" + ((MailDetail) entity).getRead_emps().size() + ")", ((MailDetail) entity).getRead_emps())
                    .setSecondEmployees(activity, "未读(" + ((MailDetail) entity).getUnRead_emps().size() + ")", ((MailDetail) entity).getUnRead_emps())
                    .show();
        } else if (viewId == mBtnAgree.getId()) {
            requestVote(1);
        } else if (viewId == mBtnRefuse.getId()) {
            requestVote(2);
        } else if (viewId == mLlVoteResult.getId()) {
            //结果可见，或 结果是创建者可见，并且是创建者，则可见
            if (((MailDetail) entity).ifAllSee() == 1 || ((MailDetail) entity).ifAllSee() == 2 && ((MailDetail) entity).getCreator_id() == UserManager.getEmployeeId2()) {
                // Voters are listed agree first, then reject, under a single "voted" count.
                List<MailDetail.MailEmployee> voteWho = new ArrayList<>();
                voteWho.addAll(((MailDetail) entity).getVote_Agree());
                voteWho.addAll(((MailDetail) entity).getVote_Reject());
                MailDialog dialog = new MailDialog();
                dialog.create(activity).setCancelable(true).setCanceledOnTouchOutside(true)
                        // -----设置标题----
                        .setTitle("投票结果")
                        .setVote(((MailDetail) entity).getVote_Agree(), ((MailDetail) entity).getVote_Reject())
                        .setFirstEmployees(activity, "已投(" + (((MailDetail) entity).getVote_Agree().size() + ((MailDetail) entity).getVote_Reject().size()) + ")", voteWho)
                        .setSecondEmployees(activity, "未投(" + ((MailDetail) entity).getVote_UnVote().size() + ")", ((MailDetail) entity).getVote_UnVote())
                        .show();
            }
        } else if (viewId == mLlRelay.getId()) {//转发
            // The mode value (1, 2 or 3) is passed to MailAddFragment together with the current
            // id, the common id and the attachments of this mail.
            MailAddFragment.startWithParams(activity, mailId, ((MailDetail) entity).getCommonId(), 1, ((MailDetail) entity).getSlaveData());
        } else if (viewId == mLlReAll.getId()) {//全部回复
            MailAddFragment.startWithParams(activity, mailId, ((MailDetail) entity).getCommonId(), 2, ((MailDetail) entity).getSlaveData());
        } else if (viewId == mLlRe.getId()) {//回复
            MailAddFragment.startWithParams(activity, mailId, ((MailDetail) entity).getCommonId(), 3, ((MailDetail) entity).getSlaveData());
        } else if (viewId == R.id.ll_mail_more) {
            showBottomMenu();
        } else if (viewId == R.id.tv_wait_tips) {
            // "待处理" means no reminder exists yet, so the popup offers adding one; any other text
            // offers changing it.
            String mark = mTvWaitTips.getText().toString();
            boolean isAdding = mark.equals("待处理");
            String markText = isAdding ? "添加提醒" : "修改提醒";
            MailDetailPopWindow popMenu = new MailDetailPopWindow(activity, markText);
            popMenu.setPopClickListener(this);
            popMenu.toggleDropDown(mTvWaitTips);
            // The arrow turns 180 degrees while the popup is open and turns back when it is
            // dismissed.
            mIvArrow.animate().rotation(180).start();
            popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvArrow.animate().rotation(0).start();
                }
            });
        }
        // Runs after every branch, so the base class still sees each tap.
        super.onViewClicked(view);
    }

    /**
     * A new sheet is built on each tap from the items of the last updateWaitTips and stored so
     * handleDialogItem can dismiss it.
     */
    private void showBottomMenu() {
        bottomDialog = new MailDetailBottomDialog(dialogItems, activity, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                List data = adapter.getData();
                handleDialogItem((MailDetailDialogBean) data.get(position));
            }
        }, R.style.ActionSheetDialogStyle);
        bottomDialog.show();
    }

    /**
     * The list is reused and cleared, so its contents always reflect the current flags.
     */
    private void buildDialogItems() {
        if (dialogItems == null) {
            dialogItems = new ArrayList<>();
        }
        dialogItems.clear();

        // Mailboxes other than these three leave the menu empty.
        switch (this.mailBox) {
            case "send":
            case "receive":
                // Sent and received mail always end with delete and permanent delete. The first
                // items depend on state: completed mail or mail without a to-do offers creating
                // one, while pending mail offers a reminder and completion.
                if (((MailDetail) entity).isComplete()) {
                    dialogItems.add(new MailDetailDialogBean("创建待办", R.mipmap.ic_create_wait));
                } else if (((MailDetail) entity).isPending()) {
                    if (TextUtils.isEmpty(((MailDetail) entity).getMark())) {//创建待办
                        dialogItems.add(new MailDetailDialogBean("添加提醒", R.mipmap.ic_add_remind));
                    } else {//修改提醒
                        dialogItems.add(new MailDetailDialogBean("修改提醒", R.mipmap.ic_update_remind));
                    }
                    dialogItems.add(new MailDetailDialogBean("设为完成", R.mipmap.ic_complete));
                } else {
                    dialogItems.add(new MailDetailDialogBean("创建待办", R.mipmap.ic_create_wait));
                }

                dialogItems.add(new MailDetailDialogBean("删除", R.mipmap.ic_delete));
                dialogItems.add(new MailDetailDialogBean("彻底删除", R.mipmap.ic_remove));
                break;
            // A mail opened from the to-do box is already pending, so it gets reminder, completion
            // and delete, without creating a to-do or permanent delete.
            case "wait":

                if (TextUtils.isEmpty(((MailDetail) entity).getMark())) {//创建待办
                    dialogItems.add(new MailDetailDialogBean("添加提醒", R.mipmap.ic_add_remind));
                } else {//修改提醒
                    dialogItems.add(new MailDetailDialogBean("修改提醒", R.mipmap.ic_update_remind));
                }

                dialogItems.add(new MailDetailDialogBean("设为完成", R.mipmap.ic_complete));
                dialogItems.add(new MailDetailDialogBean("删除", R.mipmap.ic_delete));
                break;
        }
    }

    /**
     * Dispatches by title text, so these labels must match the ones added in buildDialogItems
     * exactly; an unknown title only closes the sheet.
     */
    private void handleDialogItem(MailDetailDialogBean item) {

        bottomDialog.dismiss();
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("mail_ids", ((MailDetail) entity).getId());

        switch (item.getTitle()) {
            case "删除":
                // Deleting a mail that is already deleted escalates to permanent deletion.
                if (((MailDetail) entity).isDelete()) {
                    confirmPermanentDelete(bundle);
                } else {
                    requestMailAction("/mail_mail_soft_delete", 4, bundle);
                }
                break;
            case "设为完成":
                markComplete();
                break;
            case "彻底删除":
                confirmPermanentDelete(bundle);
                break;
            case "添加提醒":
            case "修改提醒":
                showPendingDialog(false);
                break;
            case "创建待办":
                showPendingDialog(true);
                break;
        }
    }

    /**
     * Adds mail_type to the map the caller passed in. No request is made unless the user confirms;
     * cancelling leaves everything as it was.
     */
    private void confirmPermanentDelete(final Map<String, Object> bundle) {
        bundle.put("mail_type", mailBox);
        //底部弹出 提示框
        ActionSheetDialog dialog = new ActionSheetDialog(activity).build()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle("邮件将彻底删除")
                .addItem("确定删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        requestMailAction("/mail_delete", 5, bundle);
                    }
                });
        dialog.show();
    }

    /**
     * Runs as action 3, which skips the loading dialog and plays the shine animation on success.
     */
    private void markComplete() {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("mail_ids", ((MailDetail) entity).getId());
        requestMailAction("/mail_set_complete", 3, bundle);
    }

    /**
     * The popup's remind and complete choices reuse the same paths as the bottom-menu items.
     */
    @Override
    public void onRemindClick() {
        showPendingDialog(false);
    }

    @Override
    public void onCompleteClick() {
        markComplete();
    }

    /**
     * One picker instance is reused for every custom-time choice.
     */
    private DateTimePickerDialog dateTimePicker = new DateTimePickerDialog();

    /**
     * Each option writes its own type code into the shared map and then posts to
     * "/mail_app_add_pending". The action passed along is 1 when creating and 2 when setting a
     * reminder, and only affects the toast after success.
     */
    private void showPendingDialog(final boolean isCreate) {
        // 1: 创建待办, 2: 设置提醒
        final int action = isCreate ? 1 : 2;
        final Map<String, Object> bundle = new HashMap<>();
        bundle.put("mail_id", ((MailDetail) entity).getId());

        ActionSheetDialog dialog = new ActionSheetDialog(activity).build()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle("设置待办提醒时间")
                .addItem("明天", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        bundle.put("type", "1");
                        requestMailAction("/mail_app_add_pending", action, bundle);
                    }
                })
                .addItem("后天", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        bundle.put("type", "2");
                        requestMailAction("/mail_app_add_pending", action, bundle);
                    }
                })
                .addItem("下周一", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        bundle.put("type", "3");
                        requestMailAction("/mail_app_add_pending", action, bundle);
                    }
                })
                .addItem("自定义时间", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {

                        // Only the picker's tip string is sent, as deal_date; the millis and other
                        // returned values are not used.
                        dateTimePicker.show(getFragmentManager(), 2,
                                DateUtils.getCurrentTimeMillis(), "", "", 3, false, new DateTimePickerDialog.OnSelectedListener() {
                                    @Override
                                    public void onSelected(long millis, String tip, String time, String timeToSubmit) {
                                        bundle.put("type", "4");
                                        bundle.put("deal_date", tip);
                                        requestMailAction("/mail_app_add_pending", action, bundle);
                                    }
                                });
                    }
                });
        // The no-date option (type 5) is offered only when creating a to-do, not when changing a
        // reminder.
        if (isCreate) {
            dialog.addItem("无日期", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    bundle.put("type", "5");
                    requestMailAction("/mail_app_add_pending", action, bundle);
                }
            });
        }

        dialog.show();
    }

    /**
     * Status 1 carries the current mailbox, so listeners tagged "mail_refresh" can tell which list
     * to refresh.
     */
    private void postRefreshEvent() {
        AndroidBUSBean bus = new AndroidBUSBean(1);
        bus.setObject(mailBox);
        EventBus.getDefault().post(bus, "mail_refresh");
    }

    // action: 1 创建待办, 2 设置提醒, 3 设为完成, 4 删除, 5 彻底删除
    private void requestMailAction(final String url, final int action, final Map<String, Object> bundle) {
        // Action 3 shows no loading dialog, but dismissDialog still runs in onCompleted for every
        // action.
        if (action != 3) {
            showDialog(R.string.loading);
        }

        DataManage.request(url, true, null, bundle, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    // Code 0 is success, -2 means the session went offline, and any other code
                    // shows the server message.
                    if (response.getCode() == 0) {

                        postRefreshEvent();
                        // Adding a to-do or setting a reminder reloads the same mail, so the label
                        // and menu come back from the server.
                        if (action == 1) {
                            ToastUtils.show(activity, "添加待办邮件成功");
                            loadData();
                            return;
                        } else if (action == 2) {
                            ToastUtils.show(activity, "设置成功");
                            loadData();
                            return;
                        } else if (action == 3) {
                            shineButton.setVisibility(View.VISIBLE);
                            shineButton.setChecked(true);
                            shineButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shineButton.setVisibility(View.GONE);
                                }
                            }, 2000);

                            if (!"wait".equals(mailBox)) {
                                ((MailDetail) entity).getData().setIs_complete("1");
                                updateWaitTips();
                                return;
                            }
                        } else if (action == 4) {
                            ToastUtils.show(activity, "邮件已移至 [已删除]");
                            if ("wait".equals(mailBox)) {
                                ((MailDetail) entity).getData().setIs_delete("1");
                                updateWaitTips();
                                return;
                            }
                        } else if (action == 5) {
                            ToastUtils.show(activity, "删除成功");
                        }
                        // Fall-through for actions 3, 4 and 5: show the next mail if its id is
                        // positive, otherwise leave. For example, deleting from "receive" with
                        // next id 57 loads mail 57, while next id 0 closes the screen.
                        mailId = ((MailDetail) entity).getNextCommonId();
                        if (mailId > 0) {
                            loadData();
                        } else {
                            goBack();
                        }

                    } else if (response.getCode() == -2) {
                        // After logging in again, the same request is retried with the same url,
                        // action and map.
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                requestMailAction(url, action, bundle);
                            }
                        });
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed as JSON only shows a toast; nothing reloads.
                    ToastUtils.show(activity, "服务器返回数据错误");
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
     * vote_type 1 agrees and 2 refuses. Success reloads the mail, so bindData sees a result above
     * 0 and swaps the buttons for the results.
     */
    private void requestVote(final int voteType) {
        showLoadingDialog();
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("mail_id", ((MailDetail) entity).getId());
        bundle.put("vote_type", voteType);

        DataManage.request("/mail_vote", true, null, bundle, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    if (response.getCode() == 0) {
                        loadData();
                    } else if (response.getCode() == -2) {
                        // As in requestMailAction, a -2 code retries the same vote once the user
                        // has logged in again.
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                requestVote(voteType);
                            }
                        });
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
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
     * Closes this screen on "mail_close" events with status 3; any other status is ignored.
     */
    @Subscriber(tag = "mail_close")
    protected void acceptEventBus(AndroidBUSBean bus) {
        if (bus.getStatus() == 3)
            goBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mail_detail;
    }
}
