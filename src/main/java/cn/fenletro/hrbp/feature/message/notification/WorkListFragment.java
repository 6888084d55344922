/*
 * Lists work notifications for one category, either all of them or only the unread ones, page by
 * page. The category and list mode come from the fragment arguments set by the hosting view pager,
 * and setMessageType can change the category later. Each parsed page also records whether the
 * server reports unread items, which the host reads through hasUnread before offering
 * mark-all-read. Tapping an item marks it read and opens the screen for its category.
 */
package cn.fenletro.hrbp.feature.message.notification;

import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.WorkList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.card.AttendanceCardViewPage;
import cn.fenletro.hrbp.feature.meeting.MeetingDetailFragment;
import cn.fenletro.hrbp.feature.message.support.WorkListAdapter;
import cn.fenletro.hrbp.feature.recruitment.ResumePageFragment;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 未读通知，全部通知列表页面
 */

public class WorkListFragment extends LsBaseListRecyclerViewFragment<WorkList.WorkItem> {

    /**
     * Sent as class_type; set from the arguments or later through setMessageType.
     */
    private int messageType; //全部、审批、考勤、会议、招聘

    /**
     * These codes are sent as class_type. The host's filter menu is keyed by the same values, and
     * onItemClick routes taps by them.
     */
    public static final int TYPE_ALL_NOTICE = 10005;
    public static final int TYPE_APPROVAL = 10006;
    public static final int TYPE_ATTENDANCE = 10007;
    public static final int TYPE_MEETING = 10008;
    public static final int TYPE_RECRUITMENT = 10009;

    /**
     * List modes stored under LIST_TYPE_KEY; only LIST_UNREAD changes the request and the empty
     * state.
     */
    public static final int LIST_ALL = 1;
    public static final int LIST_UNREAD = 2;

    public static final String MESSAGE_TYPE_KEY = "message_type";
    public static final String LIST_TYPE_KEY = "list_type";

    private int listType; //all/unread

    /**
     * Reset on every parse from the response's unread count.
     */
    private boolean hasUnread;

    @Override
    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to all notices in the all-list mode. With no arguments bundle
            // at all, both fields stay 0.
            messageType = bundle.getInt(MESSAGE_TYPE_KEY, TYPE_ALL_NOTICE);
            listType = bundle.getInt(LIST_TYPE_KEY, LIST_ALL);
        }
        super.readArguments();
    }

    @Override
    protected LsBaseRecyclerViewAdapter<WorkList.WorkItem> createAdapter() {
        return new WorkListAdapter(recyclerView.getRecyclerView(), new ArrayList<WorkList.WorkItem>());
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        // Only the unread list gets its own empty text and image; the all list keeps the base
        // empty state.
        if (listType == LIST_UNREAD) {
            emptyLayout.setNoDataContent("太棒了，没有未读消息啦！");
            emptyLayout.setNotDataImgResoure(R.mipmap.page_notice_empty);
        }
    }

    @Override
    protected void requestPage(int page) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("class_type", messageType);
        if (listType == LIST_UNREAD) {//未读通知
            // Only the unread list sends is_read. The all list sends class_type and page alone.
            dataMap.put("is_read", "un_read");
        }
        dataMap.put("page", page);
        DataManage.request("/notification_work_list", true, null, dataMap, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                handleResponse(s);
            }

            @Override
            public void logError(String s) {
                super.logError(s);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<WorkList.WorkItem> parseResponse(String response) throws HttpResponseResultException {
        WorkList workList = Parser.parseObject(new WorkList(), response);
        // An unread count of 3 gives true and 0 gives false. The flag is overwritten on each
        // parse, so it reflects the most recent response.
        hasUnread = (workList.getUnRead() > 0);
        return workList;
    }

    @Override
    protected void onItemClick(View view, WorkList.WorkItem item, int position) {
        // Marked read before routing, so it happens for every category, including unknown ones
        // that open no screen.
        UserManager.markNotificationRead(item.getId());
        switch (item.getClassType()) {
            case TYPE_APPROVAL: //审批
                MobclickAgent.onEvent(activity, "app_applydetailclick_fromworkmsglist");
                ApprovalDetailFragment.startFromMessage(activity, item.getDoc_id(), ApprovalDetailFragment.AUDITING, true);
                break;
            case TYPE_ATTENDANCE: //考勤
                AttendanceCardViewPage.launch(activity, 1);
                break;
            case TYPE_MEETING: //会议
                MeetingDetailFragment.launchById(activity, StringUtils.toInt(item.getMeetingId()));
                break;
            case TYPE_RECRUITMENT: //招聘
                // Recruitment items with notify type "23" open the resume page with extra
                // arguments. All other recruitment items open it with the resume id alone.
                if("23".equals(item.getNotifyType())) {
                    ResumePageFragment.Companion.start(activity, item.getResumeId(), -1, "RecruitmentDetail");
                }else {
                    ResumePageFragment.Companion.start(activity, item.getResumeId());
                }
                break;
            default:
                break;
        }

    }

    public boolean hasUnread() {
        return hasUnread;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, such as after returning from a detail screen
        // opened by onItemClick.
        refresh();
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
        // Refreshes so the list reloads with the new class_type.
        refresh();
    }
}
