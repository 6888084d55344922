/*
 * Shows one general approval request and lets the approver act on it. readArguments takes the
 * request id, the approval status and whether the screen came from a message. loadData fetches the
 * detail from /personal/api/generalDetail, parseResponse turns it into a CommonDetail kept as the
 * base entity, and bindData fills the header, stamp, attachments and approval route. Agree, refuse
 * and endorse open the COMMON_APPROVAL page, attachments open image previews or nested detail
 * pages, and a rejected request with sign 3 can be resubmitted through an EventBus event. While
 * started, the fragment listens for "approval_success" events and closes on status 3.
 */
package cn.fenletro.hrbp.feature.common;

import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.Attachment;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.common.CommonDetail;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.common.support.CommonApprovalRouteAdapter;
import cn.fenletro.hrbp.feature.common.support.DetailAttachmentAdapter;
import cn.fenletro.hrbp.ui.base.ImagePreviewActivity;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.StatusImage;
import cn.fenletro.hrbp.widget.popup.AutoLocatedListPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CommonApprovalDetailFragment extends LsBaseSimpleFragment {

    @BindView(id = R.id.ctiv_icon)
    private CircleTextImageView mCtivIcon;
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;
    @BindView(id = R.id.tv_status)
    private TextView mTvStatus;
    @BindView(id = R.id.tv_creat_time)
    private TextView mTvCreatTime;
    @BindView(id = R.id.iv_result)
    private StatusImage mIvResult;
    @BindView(id = R.id.tv_number)
    private TextView mTvNumber;
    @BindView(id = R.id.tv_organize)
    private TextView mTvOrangize;
    @BindView(id = R.id.tv_detail)
    private TextView mTvDetail;
    @BindView(id = R.id.nsv_route)
    private NoScrollListView mNoSvRoute;
    @BindView(id = R.id.ll_detail_top, click = true)
    private ViewGroup mLlTop;
    @BindView(id = R.id.lv_attachment_list)
    private NoScrollListView mLvAttachment;
    @BindView(id = R.id.ll_attachment_list)
    private ViewGroup mLlAttachment;
    @BindView(id = R.id.ll_approval)
    private ViewGroup mLlApproval;
    @BindView(id = R.id.btn_agree, click = true)
    private Button mBtnAgree;
    @BindView(id = R.id.btn_refuse, click = true)
    private Button mBtnRefuse;
    @BindView(id = R.id.btn_endorse, click = true)
    private Button mBtnEndorse;
    @BindView(id = R.id.sv_content)
    private ScrollView mSvContent;

    /**
     * Sent to the server as gid in loadData; defaults to 0 when the intent has no EXTRA_COMMON_ID.
     */
    private int commonId;//common_id
    /**
     * Read from EXTRA_APPROVAL_STATUS with a default of STATUS_UNSET. Only STATUS_APPROVING shows
     * the approve buttons, and only STATUS_REJECTED can show the resubmit menu.
     */
    private int approvalStatus;//审批状态
    /**
     * When true, resubmit opens the COMMON_HOME page instead of finishing.
     */
    private boolean fromMessage;
    public static final String EXTRA_COMMON_ID = "common_id";
    public static final String EXTRA_APPROVAL_STATUS = "approval_status";
    public static final int STATUS_UNSET = -1;
    public static final int STATUS_APPROVING = 2;
    public static final int STATUS_AGREED = 3;
    public static final int STATUS_ENDORSED = 4;
    public static final int STATUS_REJECTED = 5;
    public static final int STATUS_CANCELLED = 6;
    public static final String EXTRA_FROM_MESSAGE = "approval_message";

    /**
     * Rebuilt each time the title bar's more icon is tapped.
     */
    protected AutoLocatedListPopup actionPopup;

    @Override
    protected Entity parseResponse(String content) throws HttpResponseResultException {
        // Delegates to parseDetail, so the parsed value is a CommonDetail, which every cast of
        // entity in this class relies on.
        return parseDetail(content);
    }

    @Override
    protected void readArguments() {
        // Missing extras give commonId 0, approvalStatus -1 (STATUS_UNSET) and fromMessage false.
        // All three are read before super.readArguments.
        commonId = getIntent().getIntExtra(EXTRA_COMMON_ID, 0);
        approvalStatus = getIntent().getIntExtra(EXTRA_APPROVAL_STATUS, -1);
        fromMessage = getIntent().getBooleanExtra(EXTRA_FROM_MESSAGE, false);
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_detail;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The resubmit menu needs the status to be STATUS_REJECTED and an already loaded entity
        // whose sign is 3. If entity is still null at this point, no menu is added.
        if (approvalStatus == STATUS_REJECTED && entity != null && ((CommonDetail) entity).getSign() == 3) {
            getTitleBar().setRightIcon(R.mipmap.icon_more);
            getTitleBar().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoLocatedListPopup.Builder builder2 = new AutoLocatedListPopup.Builder(mActivity);
                    builder2.addItem(1, "重新提交");
                    actionPopup = builder2.build();
                    actionPopup.setOnItemClickListener(new AutoLocatedListPopup.OnListPopupItemClickListener() {
                        @Override
                        public void onItemClick(AutoLocatedListPopup.clickItemEvent itemEvent) {
                            // Item 1 is the only entry, and any tap dismisses the popup after it
                            // is handled.
                            switch (itemEvent.getItemId()) {
                                case 1:
                                    resubmit();
                                    break;
                            }
                            actionPopup.dismissPopup();
                        }
                    });
                    actionPopup.showPopupWindow();
                }
            });
        }
        // Gives mIvResult the sign resource map from UserManager; bindData later passes it the
        // sign as a string.
        mIvResult.setResourceMap(UserManager.getSignResourceMap());
        mLvAttachment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an index into getAttachmentList, the same list bindData
                // gives the adapter.
                Attachment attachment = (Attachment) parent.getAdapter().getItem(position);
                // Type 0 is an image. All image URLs are collected, and index counts the images at
                // or before the tapped row, so index - 1 is the tapped image's place among them.
                // With types [1, 0, 2, 0] and a tap at position 3, images holds two URLs, index
                // ends at 2, and the preview opens at 1.
                if (attachment.getType() == 0) {
                    ArrayList<String> images = new ArrayList<>();
                    List<Attachment> attachments = ((CommonDetail) entity).getAttachmentList();
                    int index = 0;
                    for (int i = 0; i < attachments.size(); i++) {
                        if (attachments.get(i).getType() == 0) {
                            images.add(attachments.get(i).getUrl());
                            if (i <= position) {
                                index++;
                            }
                        }
                    }
                    Intent intent = new Intent(mActivity, ImagePreviewActivity.class);
                    intent.putExtra("bundle_key_index", index - 1);
                    intent.putExtra("bundle_key_images", images);
                    mActivity.startActivity(intent);
                } else if (attachment.getType() == 1) {
                    Map<String, Object> param = new HashMap<>();
                    param.put(EXTRA_COMMON_ID, attachment.getId());
                    param.put(EXTRA_APPROVAL_STATUS, STATUS_UNSET);
                    LsSimpleBackActivity.start(mActivity, param, SimpleBackPage.COMMON_APPROVAL_DETAIL);
                } else if (attachment.getType() == 2) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("vacate_id", attachment.getId());
                    LsSimpleBackActivity.start(mActivity, param, SimpleBackPage.APPROVAL_DETAIL);
                }
            }
        });
        mLlApproval.setVisibility(approvalStatus == STATUS_APPROVING ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves this screen first, either by opening COMMON_HOME when it came from a message or by
     * finishing. Then, 500 ms later, it posts an AndroidBUSBean with status 4 carrying the loaded
     * entity under the tag apply_resubmit. The delay gives the screen that comes up time to appear
     * before the event is posted.
     */
    private void resubmit() {
        if (fromMessage) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.COMMON_HOME);
        } else {
            finish();
        }
        mSvContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidBUSBean event = new AndroidBUSBean(4);
                event.setObject(entity);
                EventBus.getDefault().post(event, "apply_resubmit");
            }
        }, 500);

    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        // The id goes as the gid parameter, as a string.
        params.put("gid", "" + commonId);
        DataManage.requestApi("/personal/api/generalDetail", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                handleResponse(content);
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                // A network failure shows the base error view instead of binding.
                showNetworkError();
            }
        });
    }

    /**
     * Protected hook: an override can change the parsing but must still return a CommonDetail.
     */
    protected CommonDetail parseDetail(String content) throws HttpResponseResultException {
        return Parser.parseObject(new CommonDetail(), content);
    }

    @Override
    protected void bindData() {
        // Every field read here casts entity to CommonDetail, so bindData expects entity to have
        // been set by a successful parse.
        mCtivIcon.setAvatar(((CommonDetail) entity).getAvatar_img(), ((CommonDetail) entity).getSender());
        mTvName.setText(((CommonDetail) entity).getName());
        mTvTitle.setText(((CommonDetail) entity).getTitle());
        mTvStatus.setText(((CommonDetail) entity).getStatus());
        // The timestamp is shown relative to now through DateUtils.formatTimeAgo.
        mTvCreatTime.setText(DateUtils.formatTimeAgo(((CommonDetail) entity).getTimestamp()));
        int result = ((CommonDetail) entity).getSign();
        // The stamp shows only for a positive sign. The sign is still passed on as a string, so 3
        // becomes "3".
        mIvResult.setVisibility(result > 0 ? View.VISIBLE : View.GONE);
        mIvResult.setStatus("" + result);
        mTvNumber.setText(((CommonDetail) entity).getNumber() + "");
        mTvOrangize.setText(((CommonDetail) entity).getOrganize());
        mTvDetail.setText(((CommonDetail) entity).getDetail());
        // The attachment section is hidden when the list is empty. Otherwise its adapter gets the
        // same list the click handler indexes into.
        if (((CommonDetail) entity).getAttachmentList().size() > 0) {
            mLlAttachment.setVisibility(View.VISIBLE);
            mLvAttachment.setAdapter(new DetailAttachmentAdapter(mLvAttachment, ((CommonDetail) entity).getAttachmentList(), R.layout.item_attachment));
        } else {
            mLlAttachment.setVisibility(View.GONE);
        }
        mNoSvRoute.setAdapter(new CommonApprovalRouteAdapter(mNoSvRoute, ((CommonDetail) entity).getRouteList(), R.layout.item_common_route));
        // Posted so the scroll reset runs after the newly set adapters have been laid out, leaving
        // the content at the top.
        mSvContent.post(new Runnable() {
            @Override
            public void run() {
                mSvContent.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id. Each action uses the id from the loaded entity, not
        // commonId.
        int id = v.getId();
        if (id == mLlTop.getId()) {
            EmployeeInfoFragment.openEmployeeInfo(mActivity, ((CommonDetail) entity).getEmployee_id());
        } else if (id == mBtnAgree.getId()) {
            Map<String, Object> param = new HashMap<>();
            param.put("type", "agree");
            param.put("common_id", ((CommonDetail) entity).getId());
            LsSimpleBackActivity.start(mActivity, param, SimpleBackPage.COMMON_APPROVAL);
        } else if (id == mBtnRefuse.getId()) {
            // Refuse also passes input true, unlike agree and endorse.
            Map<String, Object> param = new HashMap<>();
            param.put("type", "refused");
            param.put("common_id", ((CommonDetail) entity).getId());
            param.put("input", true);
            LsSimpleBackActivity.start(mActivity, param, SimpleBackPage.COMMON_APPROVAL);
        } else if (id == mBtnEndorse.getId()) {
            Map<String, Object> param = new HashMap<>();
            param.put("type", "endorse");
            param.put("common_id", ((CommonDetail) entity).getId());
            LsSimpleBackActivity.start(mActivity, param, SimpleBackPage.COMMON_APPROVAL);
        }
        // The base handler still runs after any of these cases.
        super.onClick(v);
    }

    @Override
    public void onStart() {
        // Subscribed only between onStart and onStop, so approval_success events posted while the
        // fragment is stopped are not received here.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Status 3 closes this detail screen; any other status is ignored.
     */
    @Subscriber(tag = "approval_success")
    protected void acceptEventBus(AndroidBUSBean event) {
        switch (event.getStatus()) {
            case 3:
                finish();
                break;
            default:
                break;
        }
    }
}
