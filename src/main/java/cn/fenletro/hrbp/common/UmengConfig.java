/*
 * Holds fixed string names for user events on the home page and on the application and approval
 * screens, plus a "type" key and the values used with it. Every field is a compile-time String
 * constant, so Java copies its text into each class that uses it; after changing a value, those
 * classes must be recompiled or they keep the old text.
 */
package cn.fenletro.hrbp.common;

public class UmengConfig {

    //===========首页===========//
    public static final String HOME_CARD = "home_card";// 点击名片之后事件
    public static final String HOME_STATUS = "home_status";// 点击签到状态事件
    public static final String HOME_MANAGER = "home_manager";// 选择经理/老板视角事件
    public static final String CARD_CLOSE = "card_close";// 关闭名片

    public static final String ATTENDANCE_CARD = "attendance_card";// 点击打卡签到

    public static final String APPLY_FILTER = "apply_filter";// 我的申请筛选
    public static final String APPLY_PRE_NEXT = "apply_pre_next";// 申请审批向上向下查看相邻的
    public static final String APPLY_REVOCATION = "apply_revocation";// 撤销
    public static final String APPLY_ROLLBACK = "apply_rollback";// 召回
    public static final String APPLY_EDIT = "apply_edit";// 编辑
    //===========================//

    //===========审批===========//
    public static final String APPROVAL_FILTER = "approval_filter";// 审批筛选
    public static final String APPROVAL_SEARCH = "approval_search";// 审批搜索
    public static final String APPROVAL_PRE_NEXT = "approval_pre_next";// 向上向下查看相邻的
    public static final String APPROVAL_DISPOSE = "approval_dispose";// 审批处理

    /**
     * Key for a value such as MANUAL, AUTOMATIC, AGREE or REJECT. Nothing here ties a key to its
     * values, so callers choose the pairing.
     */
    public static final String TYPE = "type";
    public static final String MANUAL = "manual";// 点击按钮
    public static final String AUTOMATIC = "automatic";// 自动
    public static final String AGREE = "agree";// 同意
    public static final String REJECT = "reject";// 驳回
    //===========================//

    public static final String HOME_BAD_NUMBER_CLICK = "app_home_badnumberclick";//首页信封角标
    public static final String HOME_MESSAGE_CLICK = "app_home_messageclick";//首页消息按钮
    public static final String APPLY_DETAIL_FROM_WORK_MSG_LIST = "app_applydetailclick_fromworkmsglist";//点击进入申请详情_消息列表进入
    public static final String APPLY_DETAIL_FROM_APPLY_LIST = "app_applydetailclick_fromapplylist";//点击进入申请详情_申请列表进入
    public static final String APPLY_DETAIL_FROM_PUSH = "app_applydetailclick_frompush";//点击进入申请详情_推送消息进入
    public static final String HOME_NORMAL_CLICK = "app_home_normalclick";//首页点击普通用户
    public static final String HOME_MGT_CLICK = "app_home_mgtclick";//首页点击登录老板和经理端
    public static final String HOME_CLOCK_CLICK = "app_home_clockclick";//首页点击进入上下班打卡页面
    public static final String HOME_CLOCK_MGT_CLICK = "app_home_clockmgtclick";//首页点击进入考勤管理页面
    public static final String HOME_OUTWORK_CLICK = "app_home_outworkclick";//首页点击进入外勤签到页面
    public static final String HOME_APPLY_CLICK = "app_home_applyclick";//首页点击进入新建申请页面
    public static final String HOME_TODO_APPLY_CLICK = "app_home_todoapplyclick";//首页点击进入我的待办申请列表页面
    public static final String HOME_MAIL_CLICK = "app_home_mailclick";//首页点击进入员工信箱页
    public static final String HOME_MEETING_CLICK = "app_home_meetingclick";//首页点击进入我的会议页
    /**
     * Unlike its neighbours, this name has an underscore before "click", so match its text
     * exactly.
     */
    public static final String HOME_RECRUITMENT_CLICK = "app_home_recruitment_click";//首页点击进入招聘页
    public static final String HOME_DATA_CLICK = "app_home_dataclick";//首页点击进入数据页
    public static final String HOME_SCHEDULE_CLICK = "app_home_scheduleclick";//首页点击进入日程安排页
    public static final String HOME_NOTICE_CLICK = "app_home_noticeclick";//首页点击进入消息提醒
    public static final String HOME_NOTICE_MORE_CLICK = "app_home_noticemoreclick";//首页点击进入消息订阅页面

}
