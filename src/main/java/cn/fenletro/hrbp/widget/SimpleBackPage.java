/*
 * Maps each page of the app to a numeric code, an Android string resource for its title and the
 * class that shows it, so that a page can be named by its int and turned back into its constant
 * with fromCode. fromCode walks values() in declaration order and returns null when no constant
 * carries the code; getValue always gives the same number as getCode. All three fields are
 * non-final and have public setters. A change made through a setter is therefore seen by every
 * user of that constant for the rest of the process, and setCode also changes what fromCode finds.
 */
package cn.fenletro.hrbp.widget;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.apply.ApplyCommitFragment;
import cn.fenletro.hrbp.feature.apply.ApplyNewFragment;
import cn.fenletro.hrbp.feature.apply.list.AppliedListFragment;
import cn.fenletro.hrbp.feature.apply.list.AppliedSearchFragment;
import cn.fenletro.hrbp.feature.apply.list.ApplyViewPageFragment;
import cn.fenletro.hrbp.feature.apply.list.ApplyingSearchFragment;
import cn.fenletro.hrbp.feature.apply.widget.CircleChooseFragment;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.approval.ApprovalRefuseFragment;
import cn.fenletro.hrbp.feature.approval.AuditorSelectFragment;
import cn.fenletro.hrbp.feature.approval.CommonWebFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovalCcListFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovalCcSearchFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovalViewPageFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovedListFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovedSearchFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovingSearchFragment;
import cn.fenletro.hrbp.feature.card.AttendanceCardViewPage;
import cn.fenletro.hrbp.feature.contact.ContactListFragment;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.feature.contact.home.MyDepartmentFragment;
import cn.fenletro.hrbp.feature.contact.home.MyGroupFragment;
import cn.fenletro.hrbp.feature.contact.home.MyHelperFragment;
import cn.fenletro.hrbp.feature.contact.select.StructureSelectFragment;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSearchFragment;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectCreateFragment;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectFragment;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectMailFragment;
import cn.fenletro.hrbp.feature.contact.select.single.ContactSingleSearchFragment;
import cn.fenletro.hrbp.feature.contact.select.single.ContactSingleSelectFragment;
import cn.fenletro.hrbp.feature.contact.select.single.DepartmentSingleSelectFragment;
import cn.fenletro.hrbp.feature.contact.select.single.GroupSingleSelectFragment;
import cn.fenletro.hrbp.feature.driver.DriverDetailFragment;
import cn.fenletro.hrbp.feature.driver.LeaderDriverHomeFragment;
import cn.fenletro.hrbp.feature.fieldwork.FieldWorkStatisticalFragment;
import cn.fenletro.hrbp.feature.fieldwork.FieldWorkViewPageFragment;
import cn.fenletro.hrbp.feature.fieldwork.card.FieldWorkAdjustLocationFragment;
import cn.fenletro.hrbp.feature.fieldwork.card.FieldWorkCameraFragment;
import cn.fenletro.hrbp.feature.fieldwork.card.FieldWorkCustomHistory;
import cn.fenletro.hrbp.feature.fieldwork.card.FieldWorkSignFragment;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkOrganizeFragment;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkOrganizeNextFragment;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkOrganizeViewPageFragment;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkOutDaysFragment;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkRecordListFragment;
import cn.fenletro.hrbp.feature.home.ContactHomeSearchFragment;
import cn.fenletro.hrbp.feature.home.HomeApplyFragment;
import cn.fenletro.hrbp.feature.home.ScheduleAssistantFragment;
import cn.fenletro.hrbp.feature.home.WebViewFragment;
import cn.fenletro.hrbp.feature.login.LoginFragment;
import cn.fenletro.hrbp.feature.mail.MailAddFragment;
import cn.fenletro.hrbp.feature.mail.MailDetailFragment;
import cn.fenletro.hrbp.feature.mail.MailListFragment;
import cn.fenletro.hrbp.feature.mail.MailSearchFragment;
import cn.fenletro.hrbp.feature.mail.PDFPreviewFragment;
import cn.fenletro.hrbp.feature.mail.SlaveDownloadFragment;
import cn.fenletro.hrbp.feature.meeting.MeetingCreateFragment;
import cn.fenletro.hrbp.feature.meeting.MeetingDetailFragment;
import cn.fenletro.hrbp.feature.meeting.MeetingListFragment;
import cn.fenletro.hrbp.feature.meeting.MeetingResourceFragment;
import cn.fenletro.hrbp.feature.meeting.MeetingSelectFragment;
import cn.fenletro.hrbp.feature.meeting.MeetingTimeFragment;
import cn.fenletro.hrbp.feature.message.NotificationListFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherDetailFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherListFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherSetFragment;
import cn.fenletro.hrbp.feature.message.notification.SalaryListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListViewPageFragment;
import cn.fenletro.hrbp.feature.notice.NoticeListViewPage;
import cn.fenletro.hrbp.feature.notice.NoticeSearchFragment;
import cn.fenletro.hrbp.feature.recruitment.RecruitmentFragment;
import cn.fenletro.hrbp.feature.recruitment.ResumePageFragment;
import cn.fenletro.hrbp.feature.set.SignLoggerFragment;
import cn.fenletro.hrbp.feature.set.Suggestion.UserSuggestionFragment;
import cn.fenletro.hrbp.feature.set.UserAboutFragment;
import cn.fenletro.hrbp.feature.set.UserAgreementFragment;
import cn.fenletro.hrbp.feature.set.UserSetFragment;
import cn.fenletro.hrbp.feature.set.archives.ArchivesDetailFragment;
import cn.fenletro.hrbp.feature.set.archives.ArchivesListFragment;
import cn.fenletro.hrbp.feature.set.archives.ArchivesMainFragment;
import cn.fenletro.hrbp.feature.set.archives.SelectListFragment;
import cn.fenletro.hrbp.feature.set.info.EmailEditFragment;
import cn.fenletro.hrbp.feature.set.info.IdentityVerificationFragment;
import cn.fenletro.hrbp.feature.set.info.PhoneChangeFragment;
import cn.fenletro.hrbp.feature.set.info.UserInfoDetailFragment;
import cn.fenletro.hrbp.feature.set.safe.CodeEditFragment;
import cn.fenletro.hrbp.feature.set.safe.CodeForgetFragment;
import cn.fenletro.hrbp.feature.set.safe.CodeResetFrament;
import cn.fenletro.hrbp.feature.set.safe.NotificationSetFragment;
import cn.fenletro.hrbp.feature.set.safe.SafeCodeSetFragment;
import cn.fenletro.hrbp.feature.set.safe.SafeForgetFragment;
import cn.fenletro.hrbp.feature.set.safe.SafeTipFragment;
import cn.fenletro.hrbp.feature.set.safe.UserSafeSetFragment;
import cn.fenletro.hrbp.im.chat.GroupDetailFragment;
import cn.fenletro.hrbp.im.chat.GroupMemberListFragment;
import cn.fenletro.hrbp.im.chat.PrivateChatDetailFragment;
import cn.fenletro.hrbp.im.chat.SearchChattingFragment;
import cn.fenletro.hrbp.mvp.CalendarFragment;
import cn.fenletro.hrbp.react.ReactNativeFragment;

/**
 * Description:简单页面，每项对应一个编号、标题资源和Fragment类
 */
public enum SimpleBackPage {
    /**
     * Each constant's arguments are, in order: the code fromCode matches, an R.string id for the
     * title, and the page's class. title_empty is used by many pages, this one included, so the
     * title alone never identifies a page.
     */
    USER_LOGIN(1, R.string.title_empty, LoginFragment.class),
    USER_AGREEMENT(2, R.string.title_user_agreement, UserAgreementFragment.class),
    PRIVATE_CHAT_DETAIL(3, R.string.title_private_chat_detail, PrivateChatDetailFragment.class),
    GROUP_DETAIL(4, R.string.title_group_detail, GroupDetailFragment.class),
    /**
     * Like most search pages here (codes 163 to 168, 181, 185, 186 and others), this one takes
     * title_empty.
     */
    SEARCH_CHATTING_LIST(5, R.string.title_empty, SearchChattingFragment.class),
    GROUP_MEMBER_LIST(6, R.string.title_group_member_list, GroupMemberListFragment.class),
    /**
     * No constant uses codes 7 and 8, so fromCode(7) and fromCode(8) walk the whole enum and
     * return null. This constant and the next share title_start_chat, as does
     * CONTACT_HOME_SINGLE_CHOOSE (331).
     */
    GROUP_SINGLE_SELECT(9, R.string.title_start_chat, GroupSingleSelectFragment.class),
    /**
     * After 10 the codes jump to 121, so no value from 11 to 120 resolves through fromCode.
     */
    DEPARTMENT_SINGLE_SELECT(10, R.string.title_start_chat, DepartmentSingleSelectFragment.class),

    //审批
    APPROVAL_LIST(121,R.string.title_empty,ApprovalViewPageFragment.class),
    /**
     * With APPROVAL_LIST at 121, this opens a run of codes from 121 to 139 with no gaps.
     */
    APPROVAL_DETAIL(122, R.string.title_empty, ApprovalDetailFragment.class),

    //设置
    USER_SUGGESTION_EXPECT(123, R.string.title_user_suggestion, UserSuggestionFragment.class),
    /**
     * UserSetFragment here is the imported feature.set class. USER_SET (428) must spell out
     * feature.user.set.UserSetFragment in full, because Java cannot import two classes with one
     * simple name. Both pages, and OTHER_SET (157), use title_user_set.
     */
    USER_SET_EXPECT(124,R.string.title_user_set,UserSetFragment.class),
    USER_SAFE_SET(125,R.string.title_user_safe_set,UserSafeSetFragment.class),
    SAFE_CODE_SET(126,R.string.title_safe_reset,SafeCodeSetFragment.class),
    USER_NOTIFICATION_SET(127,R.string.title_user_notification_set,NotificationSetFragment.class),
    /**
     * As with 124, this uses the imported feature.set UserAboutFragment, while USER_ABOUT (429)
     * names the feature.user.set class in full. Both show title_user_about.
     */
    USER_ABOUT_EXPECT(128, R.string.title_user_about, UserAboutFragment.class),
    /**
     * This code opens feature.set.info.UserInfoDetailFragment with title_empty. USER_INFO_DETAIL
     * (416) opens feature.user.info.UserInfoDetailFragment with its own title, so two classes with
     * one simple name sit behind different codes.
     */
    USER_INFO_DETAIL_EXPECT(129,R.string.title_empty,UserInfoDetailFragment.class),

    //档案查询
    USER_ARCHIVES_MAIN(130,R.string.title_empty,ArchivesMainFragment.class),
    USER_ARCHIVES_LIST(131,R.string.title_empty,ArchivesListFragment.class),
    USER_ARCHIVES_DETAIL(132,R.string.title_empty,ArchivesDetailFragment.class),
    USER_SELECT_LIST(133,R.string.title_empty,SelectListFragment.class),
    /**
     * Codes 130 to 134 all carry title_empty. USER_CODE_EDIT (134) sits in this run although its
     * class comes from feature.set.safe.
     */
    USER_CODE_EDIT(134,R.string.title_empty,CodeEditFragment.class),
    USER_EMAIL_EDIT(135,R.string.title_email_edit,EmailEditFragment.class),
    USER_IDENTITY_VERIFICATION(136, R.string.title_identity_verification,IdentityVerificationFragment.class),
    /**
     * title_phone_change also titles USER_CHANGE_PHONE_LOGIN (419) and USER_CHANGE_PHONE (420), so
     * three different classes show the same heading.
     */
    USER_PHONE_CHANGE(137,R.string.title_phone_change,PhoneChangeFragment.class),

    //新增
    APPLY_LIST(138,R.string.title_empty,ApplyViewPageFragment.class),
    /**
     * No constant uses codes 140 to 145 or 147. ATTENDANCE_CARD (146) shares title_attendance_my
     * with ATTENDANCE_MY (311), and APPLY_CIRCLE_CHOOSE (148) shares title_apply_calendar with
     * MEETING_CALENDAR (178).
     */
    APPLY_NEW(139,R.string.title_apply_new,ApplyNewFragment.class),

    //考勤
    ATTENDANCE_CARD(146,R.string.title_attendance_my,AttendanceCardViewPage.class),

    //申请
    APPLY_CIRCLE_CHOOSE(148, R.string.title_apply_calendar, CircleChooseFragment.class),

    //联系人
    CONTACT_LIST(149, R.string.title_empty, ContactListFragment.class),

    //个人资料
    MY_HELPER(150, R.string.title_my_helper, MyHelperFragment.class), // 帮手
    /**
     * title_contact_department is reused by CONTACT_CHOOSE_DEPARTMENT (329),
     * CONTACT_DEPART_SINGLE_CHOOSE (332), CONTACT_DEPART_MULTIPLE_CHOOSE (336) and
     * CONTACT_DEPARTMENT (448).
     */
    MY_DEPARTMENT(151, R.string.title_contact_department, MyDepartmentFragment.class), // 部门
    /**
     * title_group_list also titles GROUP_SINGLE_CHOOSE (334) and GROUP_LIST (449).
     */
    MY_GROUP(152, R.string.title_group_list, MyGroupFragment.class), // 群组
    EMPLOYEE_INFO(153, R.string.title_employee_info, EmployeeInfoFragment.class), // 个人信息

    //信息
    SALARY_LIST(154, R.string.title_salary_list, SalaryListFragment.class),
    /**
     * SALARY_LIST (154) shares title_salary_list with MESSAGE_SALARY (437), while OTHER_LIST and
     * OTHER_DETAIL leave the title empty.
     */
    OTHER_LIST(155, R.string.title_empty, OtherListFragment.class),
    OTHER_DETAIL(156, R.string.title_empty, OtherDetailFragment.class),
    /**
     * OTHER_SET reuses title_user_set, the same title as codes 124 and 428. SAFE_TIP follows at
     * 158, and no constant uses 159.
     */
    OTHER_SET(157,R.string.title_user_set, OtherSetFragment.class),

    //安全提示
    SAFE_TIP(158,R.string.title_unlock,SafeTipFragment.class),

    //多选,单选
    CONTACT_MULTI_SELECT(160, R.string.title_empty, ContactMultiSelectFragment.class),
    /**
     * From CONTACT_MULTI_SELECT at 160 up to PDF_PREVIEW at 211, every code is taken, with no
     * gaps.
     */
    CONTACT_SINGLE_SELECT(161, R.string.title_empty, ContactSingleSelectFragment.class),
    CONTACT_MULTI_CREATE(162,R.string.title_empty, ContactMultiSelectCreateFragment.class),

    //通讯录,审批,搜索
    CONTACT_HOME_SEARCH(163,R.string.title_empty, ContactHomeSearchFragment.class),
    APPROVING_SEARCH(164,R.string.title_empty, ApprovingSearchFragment.class),
    APPROVED_SEARCH(165,R.string.title_empty, ApprovedSearchFragment.class),
    APPROVAL_CC_SEARCH(166,R.string.title_empty, ApprovalCcSearchFragment.class),
    CONTACT_MULTI_SELECT_SEARCH(167,R.string.title_empty, ContactMultiSearchFragment.class),
    /**
     * This closes the run of codes 163 to 168, all of them searches titled title_empty.
     */
    CONTACT_SINGLE_SELECT_SEARCH(168,R.string.title_empty, ContactSingleSearchFragment.class),

    //忘记密码与重置
    SAFE_FORGET(169,R.string.title_forget_passwd, SafeForgetFragment.class),
    /**
     * CODE_FORGET shares title_forget_passwd with SAFE_FORGET (169) but opens a different class.
     */
    CODE_FORGET(170,R.string.title_forget_passwd, CodeForgetFragment.class),
    /**
     * title_user_code_reset also titles USER_PASSWD_SECURITY (427). In the meeting codes that
     * follow (172 to 178), MEETING_SELECT (174) and MEETING_SELECTED (177) share
     * title_meeting_select, yet they open MeetingSelectFragment and MeetingResourceFragment
     * respectively.
     */
    CODE_RESET(171,R.string.title_user_code_reset, CodeResetFrament.class),

    // 会议列表
    MEETING_LIST(172,R.string.title_meeting_list,MeetingListFragment.class),
    // 会议预约时间
    MEETING_TIME(173,R.string.title_reserve,MeetingTimeFragment.class),
    // 会议选择
    MEETING_SELECT(174,R.string.title_meeting_select,MeetingSelectFragment.class),
    // 新增会议
    MEETING_CREATE(175,R.string.title_meeting_reserve,MeetingCreateFragment.class),
    // 会议详情
    MEETING_DETAIL(176,R.string.title_meeting_detail,MeetingDetailFragment.class),
    // 会议已选
    MEETING_SELECTED(177,R.string.title_meeting_select,MeetingResourceFragment.class),
    // 会议日历
    MEETING_CALENDAR(178,R.string.title_apply_calendar, CalendarFragment.class),

    // 邮件列表
    MAIL_LIST(179, R.string.title_mail, MailListFragment.class),
    // 写邮件
    MAIL_ADD(180, R.string.title_empty, MailAddFragment.class),
    // 搜索
    MAIL_SEARCH(181, R.string.title_empty, MailSearchFragment.class),
    // 邮件详情
    MAIL_DETAIL(182, R.string.title_empty, MailDetailFragment.class),
    // 收,抄送
    CONTACT_MULTI_MAIL(183,R.string.title_empty, ContactMultiSelectMailFragment.class),
    // 下载附件
    MAIL_SLAVE_DOWNLOAD(184,R.string.title_empty, SlaveDownloadFragment.class),

    // 申请与审批的搜索和列表
    APPLYING_SEARCH(185, R.string.title_empty, ApplyingSearchFragment.class),
    /**
     * The mail pages fill codes 179 to 184, and the apply and approval lists continue from 185 to
     * 190.
     */
    APPLIED_SEARCH(186, R.string.title_empty, AppliedSearchFragment.class),
    APPLIED_LIST(187, R.string.title_applied_list, AppliedListFragment.class),
    APPROVED_LIST(188, R.string.title_approved_list, ApprovedListFragment.class),
    /**
     * title_approval_cc_list is shared with ATTENDANCE_COPY_LIST (304) and COMMON_COPY_LIST (319).
     */
    APPROVAL_CC_LIST(189, R.string.title_approval_cc_list, ApprovalCcListFragment.class),
    // 添加申请
    APPLY_COMMIT(190, R.string.title_empty, ApplyCommitFragment.class),

    // 组织架构选人
    STRUCTURE_SELECT(191, R.string.title_empty, StructureSelectFragment.class),

    // 外勤
    FIELDWORK_VIEW_PAGE(192, R.string.title_empty, FieldWorkViewPageFragment.class),
    //位置调整
    FIELDWORK_ADJUST_LOCATION(193, R.string.title_adjust_location, FieldWorkAdjustLocationFragment.class),
    //外勤确认
    FIELDWORK_SIGN(194, R.string.title_fieldwork_info, FieldWorkSignFragment.class),
    //自定义位置历史
    FIELDWORK_CUSTOM_HISTORY(195, R.string.title_fieldwork_custom_history, FieldWorkCustomHistory.class),
    //拍照
    FIELDWORK_CAMERA(196, R.string.title_empty, FieldWorkCameraFragment.class),
    //外出记录
    FIELDWORK_OUT_DAYS(197, R.string.title_fieldwork_out_days, FieldWorkOutDaysFragment.class),
    //外勤统计
    FIELDWORK_STATISTICAL(198, R.string.title_fieldwork_statistical, FieldWorkStatisticalFragment.class),
    //外勤记录
    FIELDWORK_RECORDS(199, R.string.title_empty, FieldWorkRecordListFragment.class),
    /**
     * Codes 200 to 202 are the organisation views of the field work pages, and all three take
     * title_empty.
     */
    FIELDWORK_ORGANIZE_VIEW_PAGE(200, R.string.title_empty, FieldWorkOrganizeViewPageFragment.class),
    FIELDWORK_ORGANIZE(201, R.string.title_empty, FieldWorkOrganizeFragment.class),
    FIELDWORK_ORGANIZE_NEXT(202, R.string.title_empty, FieldWorkOrganizeNextFragment.class),

    /**
     * From here to DRIVER_DETAIL, the codes keep rising by one, from 203 to 210.
     */
    HOME_APPLY(203, R.string.title_empty, HomeApplyFragment.class), // 首页申请
    NOTIFICATION_LIST(204, R.string.title_notification_list, NotificationListFragment.class), // 消息页列表
    NOTIFICATION_WORK_LIST(205, R.string.title_empty, WorkListViewPageFragment.class),

    APPROVAL_REFUSE(206, R.string.title_apply_refuse, ApprovalRefuseFragment.class),
    AUDITOR_SELECT(207, R.string.title_auditor_select, AuditorSelectFragment.class),

    SIGN_LOGGER(208, R.string.title_sign_logger, SignLoggerFragment.class),

    //领导
    LEADER_DRIVER(209, R.string.title_empty, LeaderDriverHomeFragment.class),
    DRIVER_DETAIL(210, R.string.title_empty, DriverDetailFragment.class),

    // PDF文档预览
    PDF_PREVIEW(211,R.string.title_pdf_preview,PDFPreviewFragment.class),

    // 全部公告
    NOTICE_ALL(213, R.string.title_notice_list, NoticeListViewPage.class),
    /**
     * No constant uses code 212, so the numbering resumes at 213 with NOTICE_ALL, which shares
     * title_notice_list with BULLETIN_LIST (453).
     */
    NOTICE_SEARCH(214, R.string.title_empty, NoticeSearchFragment.class),
    RECRUIT_MENT(215, R.string.title_empty, RecruitmentFragment.class),
    RESUME_PAGE(216, R.string.title_empty, ResumePageFragment.class),
    SCHEDULE_ASSISTANT(217, R.string.title_empty, ScheduleAssistantFragment.class), //排班助手
    COMMON_WEB_PAGE(218, R.string.title_empty, CommonWebFragment.class),

    /**
     * The next code, 220, belongs to WEB_VIEW. That constant is declared last of all, so for it
     * the declaration order and the code order differ.
     */
    REACT_NATIVE(219, R.string.title_empty, ReactNativeFragment.class),

    // Pages of the older version (attendance, general approvals, queries, contact choosers of the
    // RongCloud chat, radio), codes 301 and up.
    ATTENDANCE_HOME(301, R.string.title_attendance_home, cn.fenletro.hrbp.feature.attendance.commit.AttendanceViewPageFragment.class),
    /**
     * Codes 301 to 306 are followed by a gap at 307, so fromCode(307) returns null.
     */
    ATTENDANCE_APPLY_LIST(302, R.string.title_attendance_apply_list, cn.fenletro.hrbp.feature.attendance.apply.AttendanceApplyViewPageFragment.class),
    ATTENDANCE_APPROVAL_LIST(303, R.string.title_attendance_approval_list, cn.fenletro.hrbp.feature.attendance.approval.AttendanceApprovalViewPageFragment.class),
    ATTENDANCE_COPY_LIST(304, R.string.title_approval_cc_list, cn.fenletro.hrbp.feature.attendance.AttendanceCopyListFragment.class),
    ATTENDANCE_COPY_SEARCH(305, R.string.title_empty, cn.fenletro.hrbp.feature.attendance.AttendanceCopySearchListFragment.class),
    ATTENDANCE_SEARCH(306, R.string.title_empty, cn.fenletro.hrbp.feature.attendance.AttendanceSearchListFragment.class),
    ATTENDANCE_DETAIL_LIST(308, R.string.title_attendance_detail_list, cn.fenletro.hrbp.feature.query.AttendanceDetailListFragment.class),
    ATTENDANCE_SIGN_DETAIL(309, R.string.title_empty, cn.fenletro.hrbp.feature.query.AttendanceSignDetailViewPage.class),
    ATTENDANCE_MANAGER(310, R.string.title_empty, cn.fenletro.hrbp.feature.manager.AttendanceManagerFragment.class),
    ATTENDANCE_MY(311, R.string.title_attendance_my, cn.fenletro.hrbp.feature.manager.AttendanceMyFragment.class),
    BULLETIN_DETAIL(312, R.string.title_bulletin_detail, cn.fenletro.hrbp.feature.bulletin.BulletinDetailFragment.class),
    BULLETIN_SEARCH_LIST(313, R.string.title_empty, cn.fenletro.hrbp.feature.bulletin.BulletinSearchListFragment.class),
    COMMON_HOME(314, R.string.title_common_home, cn.fenletro.hrbp.feature.common.CommonFragment.class),
    COMMON_APPROVAL(315, R.string.title_common_approval, cn.fenletro.hrbp.feature.common.CommonApprovalFragment.class),
    COMMON_APPROVAL_DETAIL(316, R.string.title_common_approval_detail, cn.fenletro.hrbp.feature.common.CommonApprovalDetailFragment.class),
    /**
     * COMMON_APPLY_LIST and COMMON_APPROVAL_LIST reuse the attendance list titles of codes 302 and
     * 303.
     */
    COMMON_APPLY_LIST(317, R.string.title_attendance_apply_list, cn.fenletro.hrbp.feature.common.apply.CommonApplyViewPageFragment.class),
    COMMON_APPROVAL_LIST(318, R.string.title_attendance_approval_list, cn.fenletro.hrbp.feature.common.approval.CommonApprovalViewPageFragment.class),
    COMMON_COPY_LIST(319, R.string.title_approval_cc_list, cn.fenletro.hrbp.feature.common.CommonCopyListFragment.class),
    COMMON_COPY_SEARCH(320, R.string.title_empty, cn.fenletro.hrbp.feature.common.CommonCopySearchFragment.class),
    COMMON_APPLYING_SEARCH(321, R.string.title_empty, cn.fenletro.hrbp.feature.common.apply.CommonApplyingSearchFragment.class),
    COMMON_APPLYED_SEARCH(322, R.string.title_empty, cn.fenletro.hrbp.feature.common.apply.CommonApplyedSearchFragment.class),
    COMMON_APPROVALING_SEARCH(323, R.string.title_empty, cn.fenletro.hrbp.feature.common.approval.CommonApprovalingSearchFragment.class),
    COMMON_APPROVALED_SEARCH(324, R.string.title_empty, cn.fenletro.hrbp.feature.common.approval.CommonApprovaledSearchFragment.class),
    /**
     * This constant and COMMON_LINK_DOCMENTS_LIST both show title_link_documents.
     */
    COMMON_LINK_DOCMENTS(325, R.string.title_link_documents, cn.fenletro.hrbp.feature.common.LinkDocumentsFragment.class),
    COMMON_LINK_DOCMENTS_LIST(326, R.string.title_link_documents, cn.fenletro.hrbp.feature.common.LinkDocumentsListFragment.class),
    LINK_ATTENDANCE_LIST(327, R.string.title_link_attendance, cn.fenletro.hrbp.feature.common.LinkAttendanceListFragment.class),
    /**
     * title_contact_choose is shared with CONTACT_HOME_MULTIPLE_CHOOSE (335).
     */
    CONTACT_CHOOSE_HOME(328, R.string.title_contact_choose, cn.fenletro.hrbp.feature.contact.choose.ContactChooseHomeFragment.class),
    CONTACT_CHOOSE_DEPARTMENT(329, R.string.title_contact_department, cn.fenletro.hrbp.feature.contact.choose.ContactChooseDepartmentFragment.class),
    CONTACT_CHOOSE_SEARCH(330, R.string.title_empty, cn.fenletro.hrbp.feature.contact.choose.ContactChooseSearchFragment.class),
    /**
     * This uses the same title_start_chat as codes 9 and 10.
     */
    CONTACT_HOME_SINGLE_CHOOSE(331, R.string.title_start_chat, cn.fenletro.hrbp.im.choose.single.ContactHomeSingleChooseFragment.class),
    CONTACT_DEPART_SINGLE_CHOOSE(332, R.string.title_contact_department, cn.fenletro.hrbp.im.choose.single.ContactDepartSingleChooseFragment.class),
    CONTACT_SEARCH_SINGLE_CHOOSE(333, R.string.title_empty, cn.fenletro.hrbp.im.choose.single.ContactSearchSingleChooseFragment.class),
    GROUP_SINGLE_CHOOSE(334, R.string.title_group_list, cn.fenletro.hrbp.im.choose.single.GroupSingleChooseFragment.class),
    CONTACT_HOME_MULTIPLE_CHOOSE(335, R.string.title_contact_choose, cn.fenletro.hrbp.im.choose.multiple.ContactHomeMultipleChooseFragment.class),
    CONTACT_DEPART_MULTIPLE_CHOOSE(336, R.string.title_contact_department, cn.fenletro.hrbp.im.choose.multiple.ContactDepartMultipleChooseFragment.class),
    CONTACT_SEARCH_MULTIPLE_CHOOSE(337, R.string.title_empty, cn.fenletro.hrbp.im.choose.multiple.ContactSearchMultipleChooseFragment.class),
    GROUP_ADD(338, R.string.title_group_add, cn.fenletro.hrbp.im.chat.GroupAddFragment.class),
    RADIO_ADD(339, R.string.title_radio_add, cn.fenletro.hrbp.radio.RadioAddFragment.class),
    RADIO_CHOOSE_LIST(340, R.string.title_radio_choose, cn.fenletro.hrbp.radio.RadioChooseListFragment.class),
    RADIO_INFO(341, R.string.title_radio_info, cn.fenletro.hrbp.radio.RadioInfoFragment.class),
    RADIO_RECEIVE_LIST(342, R.string.title_radio_receive, cn.fenletro.hrbp.radio.RadioReceiveListFragment.class),
    RADIO_NO_COMMENT_LIST(343, R.string.title_radio_no_comment, cn.fenletro.hrbp.radio.RadioNoCommentListFragment.class),
    /**
     * SIGN_SET closes the run from 308 to 344, which has no gaps.
     */
    SIGN_SET(344, R.string.title_sign_set, cn.fenletro.hrbp.feature.sign.SignSetFragment.class),

    // Pages of the older version (home approvals and salary checks, profile, settings and safe
    // password, message lists, native application forms, the older home tabs' pages), codes 401
    // and up.
    SALARY_CHECK_DETAIL(401, R.string.title_salary_check_detail, cn.fenletro.hrbp.feature.home.salary.SalaryCheckDetailFragment.class),
    /**
     * Codes 401 to 453 follow one another without gaps.
     */
    SALARY_CHANGE_LOGS(402, R.string.title_salary_change_logs, cn.fenletro.hrbp.feature.home.salary.SalaryChangeLogsFragment.class),
    SALARY_CHANGE_PERSON(403, R.string.title_salary_change_person, cn.fenletro.hrbp.feature.home.salary.SalaryChangePersonFragment.class),
    CHECK_LIST(404, R.string.title_check_list, cn.fenletro.hrbp.feature.home.CheckViewPageFragment.class),
    SEND_LIST(405, R.string.title_send_list, cn.fenletro.hrbp.feature.home.SendViewPageFragment.class),
    CHECKING_SEARCH_LIST(406, R.string.title_empty, cn.fenletro.hrbp.feature.home.CheckingSearchListFragment.class),
    CHECKED_SEARCH_LIST(407, R.string.title_empty, cn.fenletro.hrbp.feature.home.CheckedSearchListFragment.class),
    SEND_CHOOSE_LIST(408, R.string.title_send_choose, cn.fenletro.hrbp.feature.home.choose.SendChooseViewPageFragment.class),
    CHECK_CHOOSE_LIST(409, R.string.title_check_choose, cn.fenletro.hrbp.feature.home.choose.CheckChooseViewPageFragment.class),
    COPY_CHOOSE_LIST(410, R.string.title_copy_choose, cn.fenletro.hrbp.feature.home.choose.CopyChooseListFragment.class),
    ATTENDANCE_APPROVAL_DETAIL(411, R.string.title_attendance_approval_detail, cn.fenletro.hrbp.feature.attendance.AttendanceApprovalFragment.class),
    OTHER_CARD(412, R.string.title_other_card, cn.fenletro.hrbp.feature.user.card.OtherCardFragment.class),
    USER_CARD(413, R.string.title_user_card, cn.fenletro.hrbp.feature.user.card.UserCardFragment.class),
    USER_SIGNATURE(414, R.string.title_user_signature, cn.fenletro.hrbp.feature.user.card.UserSignatureFragment.class),
    USER_INFO_MAIN(415, R.string.title_user_info_main, cn.fenletro.hrbp.feature.user.info.UserInfoMainFragment.class),
    USER_INFO_DETAIL(416, R.string.title_user_info_detail, cn.fenletro.hrbp.feature.user.info.UserInfoDetailFragment.class),
    USER_INFO_OTHER(417, R.string.title_user_info_other, cn.fenletro.hrbp.feature.user.info.UserInfoOtherListFragment.class),
    USER_INFO_ADD(418, R.string.title_user_info_add, cn.fenletro.hrbp.feature.user.info.UserInfoOtherDetailFragment.class),
    USER_CHANGE_PHONE_LOGIN(419, R.string.title_phone_change, cn.fenletro.hrbp.feature.user.info.UserChangePhoneLoginFragment.class),
    USER_CHANGE_PHONE(420, R.string.title_phone_change, cn.fenletro.hrbp.feature.user.info.UserChangePhoneFragment.class),
    USER_PAY_SLIP(421, R.string.title_user_pay_slip, cn.fenletro.hrbp.feature.user.code.UserPaySlipFragment.class),
    USER_SAFE_SECURITY(422, R.string.title_user_safe_security, cn.fenletro.hrbp.feature.user.code.UserSafeSecurityFragment.class),
    USER_SAFE_RESET(423, R.string.title_user_safe_reset, cn.fenletro.hrbp.feature.user.code.UserSafeResetFragment.class),
    /**
     * USER_SAFE_INPUT and USER_SAFE_TIP both show title_user_safe_input.
     */
    USER_SAFE_INPUT(424, R.string.title_user_safe_input, cn.fenletro.hrbp.feature.user.code.UserSafeInputFragment.class),
    USER_SAFE_TIP(425, R.string.title_user_safe_input, cn.fenletro.hrbp.feature.user.code.UserSafeTipFragment.class),
    /**
     * title_user_reset_passwd also titles LOGIN_RESET_PASSWD (438).
     */
    USER_RESET_PASSWD(426, R.string.title_user_reset_passwd, cn.fenletro.hrbp.feature.user.code.UserPasswdResetFragment.class),
    USER_PASSWD_SECURITY(427, R.string.title_user_code_reset, cn.fenletro.hrbp.feature.user.code.UserPasswdSecurityFramgnet.class),
    /**
     * The full name is required here, because the simple name UserSetFragment is already taken by
     * the feature.set import used at code 124.
     */
    USER_SET(428, R.string.title_user_set, cn.fenletro.hrbp.feature.user.set.UserSetFragment.class),
    /**
     * The full name is required here, because the imported feature.set UserAboutFragment (code
     * 128) has the same simple name.
     */
    USER_ABOUT(429, R.string.title_user_about, cn.fenletro.hrbp.feature.user.set.UserAboutFragment.class),
    USER_MESSAGE_SET(430, R.string.title_user_message_set, cn.fenletro.hrbp.feature.user.set.UserMessageSetFragment.class),
    /**
     * The full name is required here, because the imported
     * feature.set.Suggestion.UserSuggestionFragment (code 123) has the same simple name. Both use
     * title_user_suggestion.
     */
    USER_SUGGESTION(431, R.string.title_user_suggestion, cn.fenletro.hrbp.feature.user.set.UserSuggestionFragment.class),
    HELPER_DETAIL(432, R.string.title_helper_detail, cn.fenletro.hrbp.feature.message.HelperDetailFragment.class),
    MESSAGE_APPROVAL(433, R.string.title_message_approval, cn.fenletro.hrbp.feature.message.ApprovalMessageListFragment.class),
    MESSAGE_HELPER(434, R.string.title_message_helper, cn.fenletro.hrbp.feature.message.HelperMessageListFragment.class),
    MESSAGE_NOTICE(435, R.string.title_message_notice, cn.fenletro.hrbp.feature.message.NoticeMessageListFragment.class),
    MESSAGE_OTHER(436, R.string.title_message_other, cn.fenletro.hrbp.feature.message.OtherMessageListFragment.class),
    MESSAGE_SALARY(437, R.string.title_salary_list, cn.fenletro.hrbp.feature.message.SalaryMessageListFragment.class),
    LOGIN_RESET_PASSWD(438, R.string.title_user_reset_passwd, cn.fenletro.hrbp.feature.login.LoginResetPasswdFragment.class),
    APPLY_HOLIDAY(439, R.string.title_apply_holiday, cn.fenletro.hrbp.expect.apply.commit.ApplyHolidayFragment.class),
    APPLY_LEAVE(440, R.string.title_apply_leave, cn.fenletro.hrbp.expect.apply.commit.ApplyLeaveFragment.class),
    APPLY_SIGN(441, R.string.title_apply_sign, cn.fenletro.hrbp.expect.apply.commit.ApplySignFragment.class),
    APPLY_TRAVEL(442, R.string.title_apply_travel, cn.fenletro.hrbp.expect.apply.commit.ApplyTravelFragment.class),
    APPLY_WORK(443, R.string.title_apply_work, cn.fenletro.hrbp.expect.apply.commit.ApplyWorkFragment.class),
    APPLY_CHECK_LIST(444, R.string.title_apply_check_list, cn.fenletro.hrbp.expect.apply.commit.ApplyCheckListFragment.class),
    APPLY_SIGN_CHOOSE(445, R.string.title_apply_sign_choose, cn.fenletro.hrbp.expect.apply.widget.ApplySignChooseFragment.class),
    APP_MORE(446, R.string.title_app_more, cn.fenletro.hrbp.home.WorkMoreFragment.class),
    RADIO_LIST(447, R.string.title_radio_list, cn.fenletro.hrbp.radio.RadioListFragment.class),
    CONTACT_DEPARTMENT(448, R.string.title_contact_department, cn.fenletro.hrbp.feature.contact.ContactDepartmentFragment.class),
    GROUP_LIST(449, R.string.title_group_list, cn.fenletro.hrbp.feature.contact.GroupListFragment.class),
    CONTACT_GROUP_SEARCH(450, R.string.title_empty, cn.fenletro.hrbp.feature.contact.ContactSearchFragment.class),
    SIGN_INSIDE(451, R.string.title_sign_inside, cn.fenletro.hrbp.feature.sign.SignInsideFragment.class),
    QUERY_ATTENDANCE(452, R.string.title_query_attendance, cn.fenletro.hrbp.feature.query.QueryAttendanceViewPage.class),
    BULLETIN_LIST(453, R.string.title_notice_list, cn.fenletro.hrbp.feature.bulletin.BulletinListFragment.class),

    /**
     * WEB_VIEW is declared last, although its code 220 falls between REACT_NATIVE (219) and 301.
     * Its position affects only values() order and ordinal(), not fromCode(220). The semicolon
     * here ends the constant list, so a new constant goes before this line or takes over the
     * semicolon.
     */
    WEB_VIEW(220, R.string.title_empty, WebViewFragment.class);

    /**
     * The three fields are non-final, and each is read through its getter by the rest of this
     * enum, so a setter call changes them for every holder of the constant.
     */
    private int code;
    private int titleRes;
    private Class<?> pageClass;

    /**
     * Enum constructors are implicitly private, so these values come only from the constant list,
     * set once per constant when the enum class initialises; the setters below are the only later
     * way to change them.
     */
    SimpleBackPage(int code, int titleRes, Class<?> pageClass) {
        this.code = code;
        this.titleRes = titleRes;
        this.pageClass = pageClass;
    }

    /**
     * This compares against getCode(), so it sees any change made through setCode. It scans
     * values(), which returns a fresh copy of the constant array on each call, in declaration
     * order and returns the first match. For example, fromCode(139) returns APPLY_NEW. The
     * declared codes are all distinct, but if setCode gave two constants the same code, the
     * earlier-declared one would win.
     */
    public static SimpleBackPage fromCode(int code) {
        for (SimpleBackPage page : SimpleBackPage.values()) {
            if (page.getCode() == code) {
                return page;
            }
        }

        // This is reached for any code that no constant carries, such as 0, 7, 140 or 307, so
        // every caller has to handle null.
        return null;
    }

    /**
     * This returns an R.string resource id, not text; turning it into a string needs a Context's
     * resources.
     */
    public int getTitleRes() {
        return titleRes;
    }

    /**
     * An enum constant is a single shared instance, so this changes the title for every user of
     * this page, and nothing here resets it.
     */
    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * The wildcard type puts no bound on the class, so the compiler does not check that it is a
     * Fragment; any caller that instantiates it must cast the result itself.
     */
    public Class<?> getPageClass() {
        return pageClass;
    }

    /**
     * Like setTitleRes, this redirects the page for every caller of the constant, including
     * lookups that go through fromCode.
     */
    public void setPageClass(Class<?> pageClass) {
        this.pageClass = pageClass;
    }

    /**
     * This is the number that fromCode matches and that getValue returns.
     */
    public int getCode() {
        return code;
    }

    /**
     * The same code as getCode, under the name that callers which put BUNDLE_KEY_PAGE themselves use.
     */
    public int getValue() {
        // Delegating instead of reading the field keeps the two getters equal even after setCode.
        return getCode();
    }

    /**
     * After this call, fromCode finds the constant only under the new code. If the new code equals
     * another constant's code, fromCode returns whichever of the two is declared first.
     */
    public void setCode(int code) {
        this.code = code;
    }
}
