/*
 * Collects the server paths and hybrid page addresses the app uses, and turns relative image
 * references into absolute URLs on HOST, including thumbnail URLs whose size, crop, quality and
 * rotation are written into the file name. The two URL builders share one static StringBuilder and
 * lock on it, so concurrent callers take turns and each gets its own finished String. The
 * getThumbnailUrl overloads only fill in defaults and all end in getResizedImageUrl.
 * getImageUrlWithGifFlag sits in front of getResizedImageUrl and can keep GIFs at full size. Most
 * path constants start with '/', but a few do not, and that changes how buildApiUrl joins them.
 */
package cn.fenletro.hrbp.common;

import android.text.TextUtils;
import android.util.Log;

import cn.fenletro.hrbp.AppContext;

import java.net.URLDecoder;

import org.kymjs.kjframe.utils.DensityUtils;

public class URLs {


    /**
     * Shared buffer reused by buildApiUrl and buildUrl. Each clears it with setLength(0) while
     * holding its monitor, so it must only be touched inside a synchronized (urlBuilder) block;
     * otherwise two threads could interleave their appends into one result.
     */
    static StringBuilder urlBuilder = new StringBuilder(256);


    /**
     * Host that getImageUrl, getResizedImageUrl and getImageUrlWithGifFlag put in front of image
     * paths, always over plain http.
     */
    public final static String HOST = "media.sitehost.example";

    /**
     * Holds the same text as HOST, but buildUrl reads this one, so changing HOST alone does not
     * move buildUrl results.
     */
    public final static String BASE_HOST = "media.sitehost.example";

    /**
     * SEND_CODE, REGISTER, RESET_PWD and HOMEPAGE have no leading slash. If passed to buildApiUrl
     * they land under API_HOST + "/sitehost/", while slash-led paths are appended to API_HOST
     * directly.
     */
    public final static String SEND_CODE = "service/sendcode";

    public final static String REGISTER = "service/register";

    public final static String RESET_PWD = "service/resetpwd";

    public final static String HOMEPAGE = "tongcheng/homepage";


    /**
     * Leading slash, so buildApiUrl appends it to API_HOST with no extra segment.
     */
    public final static String PHONE_LOGIN = "/auth/phonelogin";

    public final static String HTTP = "http://";

    public final static String SLASH = "/";
    public final static String UNDERLINE = "_";

    /**
     * Fixed base for buildApiUrl; unlike getApiBase() it cannot be changed while the app runs.
     */
    public final static String API_HOST = "http://media.sitehost.example/news/api3";

    /**
     * The base of every API path that DataManage and HttpManager send. The Java system property
     * {@code hrbp.api.base} points the app at another server (e.g. http://127.0.0.1:8080); it is
     * read on each call, so it can be set while the app runs.
     */
    public static String getApiBase() {
        // The property is looked up on every call and never cached, so a new value applies to the
        // next URL built; without it the fixed default is used.
        String base = System.getProperty("hrbp.api.base", "https://api.company.example");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
    /**
     * From here most entries are bare server paths with a leading '/' and no host. Their text must
     * match the server exactly, including prefixes such as app_, app2_, api_ and adapp_, which
     * differ between endpoints and cannot be derived from the constant names.
     */
    public final static String LOGIN = "/login";
    public final static String TENANT = "/tenant";
    public final static String TENANT_MODS_ENABLE = "/tenant_mods_enable";
    public final static String FORGET_SMS = "/forget_sms";
    public final static String CHECK_FORGET = "/check_forget";

    public final static String RESET_PASSWD = "/reset_passwd";

    public final static String CHANGE_PHONE_LOGIN = "/change_phone_login";

    public final static String CHANGE_PHONE_SMS = "/change_phone_sms";

    public final static String CHANGE_PHONE = "/change_phone";

    public final static String LOGOUT = "/logout";

    public final static String ABOUT_PLATFORM = "/app_about_platform";

    public final static String GUIDE_GET = "/app_guide_get";

    public final static String GUIDE_SETTING = "/app_guide_setting";

    public final static String ORGANIZE_LIST = "/app_organize_list";


    /**
     * One of the few paths with the api_ prefix; keep it as written when renaming neighbours.
     */
    public final static String EMPLOYEE_NAME_SEARCH = "/api_employee_name_search";

    /**
     * 获取员工列表
     */
    public final static String EMPLOYEE_LIST = "/app2_employee_list";

    /**
     * 获取员工资料
     */
    public final static String EMPLOYEE_INFO = "/app_employee_info";

    /**
     * 获取个人资料
     */
    public final static String EMPLOYEE_TOKEN_INFO = "/app_employee_token_info";

    /**
     * 修改个人资料
     */
    public final static String EMPLOYEE_INFO_UPDATE = "/app_employee_info_update";

    /**
     * 查看员工个人资料
     */
    public final static String EMPLOYEE_INFO_DETAIL = "/app_employee_info_detail";

    /**
     * 查看个人家庭成员列表
     */
    public final static String EMPLOYEE_FAMILY_LIST = "/app_employee_family_list";

    /**
     * 查看个人工作经历列表
     */
    public final static String EMPLOYEE_WORK_LIST = "/app_employee_work_list";
    /**
     * 查看个人教育经历列表
     */
    public final static String EMPLOYEE_EDUCATION_LIST = "/app_employee_education_list";
    /**
     * 家庭成员信息详情
     */
    public final static String EMPLOYEE_FAMILY_DETAIL = "/app_employee_family_detail";
    /**
     * 工作经历信息详情
     */
    public final static String EMPLOYEE_WORK_DETAIL = "/app_employee_work_detail";
    /**
     * 教育经历信息详情
     */
    public final static String EMPLOYEE_EDUCATION_DETAIL = "/app_employee_education_detail";
    /**
     * 提交个人资料
     */
    public final static String EMPLOYEE_COMMIT = "/app_employee_commit";
    /**
     * 查询是否有设置安全码权限
     */
    public final static String SAFE_CODE_DETECT = "/app_employee_safe_code_detect";

    /**
     * 申请发送短信安全码
     */
    public final static String SMS_CODE_SEND = "/app_employee_sms_code_send";

    /**
     * 验证短信验证码
     */
    public final static String SMS_CODE_VALIDATE = "/app_employee_sms_code_validate";
    /**
     * 设置安全码
     */
    public final static String SAFE_CODE_UPDATE = "/app_employee_safe_code_update";
    /**
     * 安全码验证
     */
    public final static String SAFE_CODE_VALIDATE = "/app_employee_safe_code_validate";
    /**
     * 上传头像信息
     */
    public final static String AVATAR_UPLOAD = "/app_employee_avatar_upload";
    /**
     * 根据id和姓名获取员工信息
     */
    public final static String EMPLOYEE_INFO_BY_ID_AND_NAME = "/employee_info_by_id_and_name";
    /**
     * 是否为组织领导
     */
    public final static String ORGANIZE_IS_LEADER = "/app_organize_is_leader";
    /**
     * 审批-我的申请-未完成
     */
    public final static String APPLY_MY_PENDING_LIST = "/app_approval_form_apply_my_pending_list";
    /**
     * 审批-我的申请-已完成
     */
    public final static String APPLY_MY_FINISHED_LIST = "/app_approval_form_apply_my_finished_list";
    /**
     * 消息公告列表
     */
    public final static String NOTIFICATION_PUBLIC_LIST = "/notification_public_list";
    /**
     * 消息薪酬列表
     */
    public final static String NOTIFICATION_SALARY_LIST = "/notification_salary_list";
    /**
     * 一键已读
     */
    public final static String NOTIFICATION_ALL_READ = "/notification_all_read";
    /**
     * 获取卡信息
     */
    public final static String GET_CARD_INFO = "/adapp_get_cardinfo";
    /**
     * 添加卡
     */
    public final static String ADD_CARD = "/adapp_add_card";
    /**
     * 班次推送
     */
    public final static String PUSH_SHIFT_INFO = "/tool_push_shift_info";
    /**
     * 班次删除
     */
    public final static String PUSH_SHIFT_DEL = "/tool_push_shift_del";
    /**
     * 班次设置
     */
    public final static String PUSH_SHIFT_SETTING = "/tool_push_shift_setting";
    /**
     * 班次修改
     */
    public final static String PUSH_SHIFT_EDIT = "/tool_push_shift_edit";
    /**
     * 群组创建
     */
    public final static String IM_GROUP_CREATE = "/im_group_create";
    /**
     * 群组编辑后提交
     */
    public final static String IM_GROUP_UPDATE = "/im_group_update";
    /**
     * 群组列表展示
     */
    public final static String IM_GROUP_LIST = "/im_group_list";
    /**
     * 组名搜索
     */
    public final static String IM_GROUP_NAME_SEARCH = "/im_groupname_search";
    /**
     * 用户加入组（公共群组）
     */
    public final static String IM_USER_IN = "/im_user_in";
    /**
     * 用户退群
     */
    public final static String IM_USER_OUT = "/im_user_out";
    /**
     * 获取token
     */
    public final static String IM_TOKEN = "/im_token";
    /**
     * 用户所在或者创建的群组
     */
    public final static String IM_MY_GROUP = "/im_my_group";

    /**
     * 推送设置注册
     */
    public final static String PUSH_REGISTRATION = "/tool_push_registration";

    /**
     * 推送设置信息 获取
     */
    public final static String PUSH_SETTING_INFO = "/tool_push_settinginfo";

    /**
     * 推送设置相关设置 设置
     */
    public final static String PUSH_SETTING = "/tool_push_setting";

    /**
     * 新增汇报
     */
    public final static String NEW_REPORT = "NewReport";
    /**
     * 汇报列表
     */
    public final static String REPORT_LIST = "ReportList";
    /**
     * 考勤信息
     */
    public static final String HYBRID_ATTENDANCE_MINE = "https://hybrid.webapp.example/#/attendance_mine";
    /**
     * 审批详情
     */
    public static final String HYBRID_APPROVAL_DETAIL = "https://hybrid.webapp.example/#/approval_detail";
    /**
     * 助手
     */
    public static final String HYBRID_HELPER = "https://hybrid.webapp.example/#/helper";
    /**
     * 代发邮件
     */
    public static final String HYBRID_COVER_EMAIL = "https://hybrid.webapp.example/#/cover-email";
    /**
     * 新建申请
     */
    public static final String HYBRID_APPROVAL_NEW = "https://hybrid.webapp.example/#/approval-new";
    /**
     * 位置助手
     */
    public static final String HYBRID_LOCATION_HELPER = "https://hybrid.webapp.example/#/location_helper";
    /**
     * 考勤管理
     */
    public static final String HYBRID_ATTENDANCE_DRIVER = "https://hybrid.webapp.example/#/attendance_driver";
    /**
     * 离职cockpit
     */
    public static final String HYBRID_QUIT_COCKPIT = "https://hybrid.webapp.example/#/quit_cockpit";
    /**
     * 个人组织架构
     */
    public static final String HYBRID_PERSONNEL_STRUCTURE = "https://hybrid.webapp.example/#/personnel_structure";
    /**
     * 薪酬管理
     */
    public static final String HYBRID_SALARY_DRIVER = "https://hybrid.webapp.example/#/salary_driver";
    /**
     * 薪酬成本核算 跳转公司
     */
    public static final String HYBRID_DRIVER_COMPANY_DETAIL = "https://hybrid.webapp.example/#/driver_company_detail";
    /**
     * 薪酬成本核算 跳转部门
     */
    public static final String HYBRID_DRIVER_DEPARTMENT_DETAIL = "https://hybrid.webapp.example/#/driver_department_detail";
    /**
     * 薪酬成本 跳转组
     */
    public static final String HYBRID_DRIVER_TEAM_DETAIL = "https://hybrid.webapp.example/#/driver_team_detail";
    /**
     * 快报中公司 部门 组跳转详情
     */
    public static final String HYBRID_DETAIL_LIST = "https://hybrid.webapp.example/#/detail_list";
    /**
     * 首页跳转详情
     */
    public final static String HOME_DETAIL = "/#/home_detail";

    /**
     * 汇报创建页面
     */
    public final static String HYBRID_REPORT_CREATE = "https://hybrid.webapp.example/#/report_create";

    /**
     * 清理缓存
     */
    public final static String CACHE_CLEAR = "/cache_clear";

    /**
     * 我的审批
     */
    public final static String APPLY_AUDITING_LIST = "/app_approval_form_apply_auditing_list";

    /**
     * 已审批
     */
    public final static String APPLY_AUDITED_LIST = "/app_approval_form_apply_audited_list";

    /**
     * 抄送
     */
    public final static String APPLY_COPY_LIST = "/app_approval_form_apply_copy_list";


    /**
     * 经理仪表板
     */

    public final static String MANAGER_PANEL = "/adapp_manager_panel";


    /**
     * 某个人的请假信息
     */
    public final static String MANAGER_PERSONAL_DAILY_VACATE = "/adapp_manager_personal_daily_vacate";


    /**
     * 经理仪表板数据
     */

    public final static String MANAGER_PANEL_MODEL = "/adapp_manager_panel_model";
    /**
     * 获取会议
     */
    public final static String GET_MEETING = "/adapp_get_meeting";
    /**
     * 获取当前用户的基本信息
     */
    public final static String MANAGER_BASIC_INFO = "/manager_basic_info";

    /**
     * Bare slash-led path like its neighbours; it carries no version prefix.
     */
    public final static String SAVE_INFO_BY_PHONE = "/save_info_by_phone";


    //根据日程 获取某人当前的排班信息 【排班】
    public final static String SCHEDULE_CURRENT_DAY_ODD = "/schedule_current_day_odd";


    /**
     * 修改密码
     */
    public final static String CHANGE_PWD = "/change_pwd";
    /**
     * 获取个人资料
     */
    public final static String EMPLOYEE_TOKEN_INFO_V2 = "/app2_employee_token_info";
    /**
     * 提交信息修改
     */
    public final static String EMPLOYEE_ARCHIVE_COMMIT = "/app2_employee_archive_commit";
    /**
     * 获取档案信息
     */
    public final static String EMPLOYEE_ARCHIVE_INFO = "/app2_employee_archive_info";
    /**
     * 生成安全码
     */
    public final static String SAFE_CODE_GENERATE = "/app_employee_safe_code_generate";

    /**
     * 修改安全码
     */
    public final static String SAFE_CODE_CHANGE = "/app_employee_safe_code_change";


    /**
     * 最新版本文件下载信息
     */
    public final static String VERSION_INDEX = "/app_version_index";
    /**
     * APP平台版本检测
     */
    public final static String PLATFORM_VERSION_CHECK = "/app_platform_version_check";
    /**
     * APP平台版本信息
     */
    public final static String PLATFORM_VERSION_INFO = "/app_platform_version_info";
    /**
     * 我的会议
     */
    public final static String MEETING_FOR_ME = "/meeting_for_me";
    /**
     * 会议预定主持人
     */
    public final static String MEETING_RESERVE_HOST = "/meeting_reserve_host";
    /**
     * 会议预定
     */
    public final static String MEETING_RESERVE = "/meeting_reserve";
    /**
     * 会议详情
     */
    public final static String MEETING_DETAIL = "/meeting_detail";
    /**
     * 会议取消
     */
    public final static String MEETING_CANCEL = "/meeting_cancel";
    /**
     * 会议编辑
     */
    public final static String MEETING_UPDATE = "/meeting_update";
    /**
     * 会议资源列表
     */
    public final static String MEETING_RESOURCE_LIST = "/meeting_resource_list";
    /**
     * 邮箱列表
     */
    public final static String MAIL_INDEX = "/mail_app_index";
    /**
     * 邮件删除
     */
    public final static String MAIL_DELETE = "/mail_delete";
    /**
     * 软删除邮件
     */
    public final static String MAIL_SOFT_DELETE = "/mail_mail_soft_delete";
    /**
     * 创建待办任务
     */
    public final static String MAIL_ADD_PENDING = "/mail_app_add_pending";
    /**
     * 完成邮件
     */
    public final static String MAIL_SET_COMPLETE = "/mail_set_complete";

    /**
     * 新增邮件
     */
    public final static String MAIL_ADD = "/mail_add";

    /**
     * 邮件详情
     */
    public final static String MAIL_DETAIL = "/mail_detail";

    /**
     * 投票
     */
    public final static String MAIL_VOTE = "/mail_vote";
    /**
     * 文件上传
     */
    public final static String MAIL_UPLOAD = "/mail_app_upload";
    /**
     * 最近联系人
     */
    public final static String MAIL_RECENT_CONTACTS = "/mail_recent_contacts";

    /**
     * 分组列表
     */
    public final static String MAIL_GROUP_INDEX = "/mail_group_index";

    /**
     * 申请列表
     */
    public final static String APPROVAL_FORM_LIST = "/approval_form_list";
    /**
     * 申请类型列表
     */
    public final static String APPROVAL_FORM_CATEGORY_LIST = "/approval_form_category_list";
    /**
     * 获取审批人 转交人 协助人 抄送人 列表
     */
    public final static String APPROVAL_AUDITOR_LIST = "/approval_form_apply_auditor_list";
    /**
     * 提交申请
     */
    public final static String APPROVAL_APPLY_SUBMIT = "/approval_form_apply_submit";
    /**
     * 审批
     */
    public final static String APPROVAL_APPLY_APPROVE = "/approval_form_apply_approve";
    /**
     * 修改 后提交申请
     */
    public final static String APPROVAL_EDIT_APPLY_SUBMIT = "/approval_form_edit_apply_submit";
    /**
     * 取消申请
     */
    public final static String APPROVAL_CANCEL_APPLY_SUBMIT = "/approval_form_cancel_apply_submit";
    /**
     * 上传附件
     */
    public final static String APPROVAL_UPLOAD_FILE = "/approval_apply_upload_file";

    /**
     * 汇报文件上传,不同于其它的上传
     */
    public final static String UPLOAD_REPORT_ATTACHMENT = "/upload_report_attachment";

    /**
     * 外勤群组设置
     */
    public final static String LEGWORK_GROUP_SETTING = "/legwork_group_setting";
    /**
     * 发起外勤签到
     */
    public final static String LEGWORK_SIGN = "/legwork_sign";
    /**
     * 查看指定时间的签到情况
     */
    public final static String LEGWORK_CUSTOM_HISTORY = "/legwork_custom_history";
    /**
     * 个人仪表盘统计(天)
     */
    public final static String LEGWORK_PERSONAL_DAILY = "/legwork_personal_daily";
    /**
     * 个人仪表盘统计(周)
     */
    public final static String LEGWORK_PERSONAL_WEEK = "/legwork_personal_week";
    /**
     * 个人仪表盘统计(月)
     */
    public final static String LEGWORK_PERSONAL_MONTH = "/legwork_personal_month";
    /**
     * 个人获取仪表盘信息
     */
    public final static String LEGWORK_PERSONAL_PANEL_STATISTICAL = "/legwork_personal_panel_statistical";
    /**
     * 查看个人记录
     */
    public final static String LEGWORK_SELF_RECORDS = "/legwork_self_records";
    /**
     * 组织获取仪表盘信息
     */
    public final static String LEGWORK_ORGANIZE_PANEL_STATISTICAL = "/legwork_organize_panel_statistical";
    /**
     * 组织仪表盘
     */
    public final static String LEGWORK_ORGANIZE_PANEL = "/legwork_organize_panel";
    /**
     * 查看员工记录
     */
    public final static String LEGWORK_EMPLOYEE_RECORDS = "/legwork_employee_records";
    /**
     * 点进下一级组织
     */
    public final static String LEGWORK_ORGANIZE_NEXT = "/legwork_organize_next";
    /**
     * 员工排名
     */
    public final static String LEGWORK_EMPLOYEE_RANK = "/legwork_employee_rank";
    /**
     * 签到日志
     */
    public final static String LEGWORK_DAILY_RECORDS = "/legwork_daily_records";
    /**
     * 获取仪表盘消息
     */
    public final static String NOTIFICATION_PANEL_MSG = "/notification_panel_msg";
    /**
     * 获取消息未读
     */
    public final static String NOTIFICATION_NO_READ = "/notification_no_read_app";
    /**
     * 根据app_id获取消息
     */
    public final static String NOTIFICATION_APP_LIST = "/notification_app_list";
    /**
     * 工作消息列表
     */
    public final static String NOTIFICATION_WORK_LIST = "/notification_work_list";
    /**
     * 其它
     */
    public final static String NOTIFICATION_OTHER_LIST = "/notification_other_list";
    /**
     * 获取免打扰
     */
    public final static String NOTIFICATION_GET_NO_DISTURBING = "/notification_get_no_disturbing";
    /**
     * 设置免打扰
     */
    public final static String NOTIFICATION_SET_NO_DISTURBING = "/notification_set_no_disturbing";
    /**
     * 设置为已读
     */
    public final static String NOTIFICATION_SET_READ = "/notification_set_read";

    /**
     * 个人公告分类
     */
    public final static String PUBLIC_PERSONAL_CLASS = "/public_personal_class";

    /**
     * 个人公告列表
     */
    public final static String PERSONAL_PUBLIC_LIST = "/personal_public_list";

    /**
     * 免打扰显示
     */
    public final static String PUSH_DISTURB_SHOW = "/tools_push_disturb_show";


    /**
     * Setting counterpart of PUSH_DISTURB_SHOW. Both use the tools_ prefix, while the other push
     * paths use tool_, so the two spellings are not interchangeable.
     */
    public final static String PUSH_DISTURB_SETTING = "/tools_push_disturb_setting";
    /**
     * 反馈页面
     */
    //反馈类型
    public final static String FEEDBACK_TYPES = "/fb_types";
    //反馈提交过来的图片
    public final static String FEEDBACK_UPLOAD = "/fb_upload";
    //反馈提交
    public final static String FEEDBACK_SUBMIT = "/fb_submit";
    /**
     * 获取权限
     */
    //权限显示
    public final static String APP_ROLE = "/rbac_app_role";


    //最新推荐
    public final static String RESUME_RECOMMEND_LIST = "/resume_recommend_list";
    //已入职
    public final static String RESUME_JOINED_LIST = "/resume_joined_list";
    //待面试
    public final static String RESUME_WAIT_INTERVIEW_LIST = "/resume_wait_interview_list";
    //待评价
    public final static String RESUME_INTERVIEW_EVALUATE_LIST = "/resume_interview_evaluate_list";
    //简历详情
    public final static String RESUME_DETAIL = "/resume_detail";
    //查看简历
    public final static String RESUME_VIEW = "/resume_view";
    /**
     * 建议
     */
    public final static String RESUME_SUGGEST = "/resume_suggest";

    /**
     * 上传考勤WiFi列表
     */
    public final static String UPLOAD_WIFI_LIST = "/attendance_upload_wifi_list";

    /**
     * 创建汇报
     */
    public final static String CREATE_REPORT = "/create_report";

    /**
     * 保存汇报
     */
    public final static String SAVE_REPORT = "/save_report";
    /**
     * 是否为本组织领导
     */
    public final static String ORGANIZE_IS_SELF_LEADER = "/organize_is_self_leader";


    public static String getImageUrl(String url) {
        // TextUtils.isEmpty is true for both null and "", so the string calls below never see
        // null.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String prefixUrl = "";
        if (url.startsWith("http://")) {
            if (url.contains("sitehost")) {
                return url;
            }
            // (?i) makes the extension test case-insensitive and (?s) lets '.' match line breaks.
            // At least one character is needed before the dot, so "A.PNG" matches and ".png" does
            // not.
            if (!url.matches("(?is).+[.](gif|png|jpg|jpeg|bmp)$")) {
                return url;
            }
            prefixUrl = url;
        } else {
            if (url.startsWith("uploads/")) {

            }
            // A leading '/' means the path is already rooted on the host, so only HTTP + HOST is
            // prepended. A bare relative path is placed under /uploads/.
            if (url.startsWith("/")) {

                prefixUrl = HTTP + HOST + url;

            } else {
                prefixUrl = HTTP + HOST + "/uploads/" + url;

            }
        }
        return prefixUrl;

    }

    /**
     * Builds API_HOST plus the formatted path. A path starting with '/' is appended as it is; any
     * other path gets "/sitehost/" in front. For example, ("/list/%s", "3") gives API_HOST +
     * "/list/3", and ("list") gives API_HOST + "/sitehost/list".
     */
    public static String buildApiUrl(String format, String... params) {
        // The lock covers the whole build, including toString(), so no other thread can clear or
        // append to the shared buffer before this result is copied out.
        synchronized (urlBuilder) { // Build URL
            // Reset is needed because the buffer still holds the previous URL between calls.
            urlBuilder.setLength(0);

            urlBuilder.append(API_HOST);

            // The cast hands the String[] over as the varargs array, so each param fills one %s.
            // Fewer params than format specifiers throws MissingFormatArgumentException.
            String path = String.format(format, (Object[]) params);
            if (path.startsWith("/")) {
                urlBuilder.append(path);
            } else {


                urlBuilder.append("/");
                urlBuilder.append("sitehost");
                urlBuilder.append("/");
                urlBuilder.append(path);
            }
            return urlBuilder.toString();
        }
    }

    public static String buildUrl(String format, String... params) {
        // Same lock as buildApiUrl, because both write into urlBuilder.
        synchronized (urlBuilder) { // Build URL
            urlBuilder.setLength(0);

            urlBuilder.append("http://" + BASE_HOST + "/");

            String path = String.format(format, (Object[]) params);
            if (path.startsWith("/")) {
                urlBuilder.append(path);
            } else {
                urlBuilder.append(path);
            }
            return urlBuilder.toString();
        }
    }

    /**
     * Passes percent on as the scale factor and fixes rotate at 90, which adds no rotation suffix;
     * crop is always off on this route.
     */
    public static String getThumbnailUrl(String url, float[] scale, float percent, int quality) {
        return getThumbnailUrl(url, scale, percent, 90f, quality);
    }

    /**
     * Square box: the one size is used for both width and height, with factor 1.0, rotate 90 (no
     * rotation suffix) and quality 2, which appends 'f'.
     */
    public static String getThumbnailUrl(String url, float scale) {
        return getThumbnailUrl(url, new float[]{
                scale, scale
        }, 1.0f, 90f, 2);
    }

    /**
     * Keeps the caller's width and height with the same defaults as the single-size form: factor
     * 1.0, rotate 90 and quality 2.
     */
    public static String getThumbnailUrl(String url, float[] scale) {
        return getThumbnailUrl(url, scale, 1.0f, 90f, 2);
    }

    /**
     * Same defaults as above, but the caller picks the quality code: 1 appends n, 2 appends f, 3
     * appends s, and any other value appends nothing unless a rotation follows.
     */
    public static String getThumbnailUrl(String url, float[] scale, int quality) {
        return getThumbnailUrl(url, scale, 1.0f, 90f, quality);
    }

    /**
     * Last overload in the chain; forwards every value to getResizedImageUrl with crop set to
     * false.
     */
    public static String getThumbnailUrl(String url, float[] scale, float scaleFactor, float rotate, int quality) {
        return getResizedImageUrl(url, scale, scaleFactor, rotate, quality, false);
    }

    public static String getContentUrl(String url, int isSpecia) {
        return "lsapp://contents/" + url + "?id=" + isSpecia;
    }

    /**
     * 根据控件的宽高和缩放倍数获取缩略图的imageUrl
     * <p/>
     * Note: t[width]x[height][m if crop][n|f|s by quality, or a if rotate is not 90][rotate if not 90] e.g. t150x90mf
     *
     * @param url         the image url
     * @param scale       width and height in dp
     * @param scaleFactor multiplier applied to width and height
     * @param rotate      appended to the suffix when it is not 90
     * @param quality     1:n, 2:f, 3:s
     * @param crop        appends m when true
     * @return the thumbnail url
     */

    public static String getResizedImageUrl(String url, float[] scale, float scaleFactor, float rotate, int quality,
                                            boolean crop) {
        // Null or empty input returns "" at once.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http://")) {
            if (!url.contains("sitehost")) {
                return url;
            }
            if (!url.matches("(?is).+[.](gif|png|jpg|jpeg|bmp)$")) {
                return url;
            }
        }
        // Every rewritten result is rebuilt on HOST over plain http, whatever host the input
        // named.
        String prefixUrl = "http://" + HOST;
        url = URLDecoder.decode(url.replaceAll("http://[^/]*sitehost[^/]+/", "/"));
        // Drops a trailing .orig, so "a.png.orig" is treated as "a.png".
        url = url.replaceAll("[.]orig$", "");
        // get file path
        String filepath;

        // Relative paths get /uploads/ in front, as in getImageUrl: "a/b.png" becomes
        // "/uploads/a/b.png".
        if (url.charAt(0) != '/') {
            filepath = "/" + "uploads/" + url;
        } else {
            filepath = url;
        }

        // remove an existing thumbnail suffix
        filepath = filepath.replaceAll("/[.]+(.+?)t\\d+(x\\d+)?(m?([nafs](\\d+)?)?)?[.](\\w+)$",
                "/$1.$6");

        StringBuilder buff = new StringBuilder(filepath);
        buff.insert(0, prefixUrl);
        // Finds where the file name starts. The '.' inserted there marks the name as a thumbnail,
        // which is what the removal pattern above looks for on a later call.
        int repos = buff.lastIndexOf("/");
        buff.insert(repos + 1, '.'); // prefix the file name with '.'

        // make thumbnail path (size)
        StringBuilder resized = new StringBuilder("t");

        // Width and height are scale[0] and scale[1] times scaleFactor, each passed through
        // DensityUtils.a before being written. scale must hold at least two values, or this throws
        // ArrayIndexOutOfBoundsException.
        resized.append(DensityUtils.a(AppContext.getInstance(), scale[0] * scaleFactor)).append('x')
                .append(DensityUtils.a(AppContext.getInstance(), scale[1] * scaleFactor));

        // crop option
        if (crop) {
            // 'm' comes before the quality letter, the same order the removal pattern expects (m?
            // then [nafs]).
            resized.append('m');
        }

        // The cast truncates toward zero, so 89.9 becomes 89 and counts as a rotation; only values
        // from 90 up to but not including 91 give 90 and add nothing.
        int degree = (int) rotate;

        // quality option
        switch (quality) {
            case 1:
                resized.append('n');
                break;
            case 2:
                resized.append('f');
                break;
            case 3:
                resized.append('s');
                break;
            // An unknown quality adds 'a' only when a rotation number will follow, so a letter
            // always comes before the degrees. For example, quality 0 with rotate 0 gives
            // "tWxHa0", and with rotate 90 the size stands alone.
            default:
                if (degree != 90) {
                    resized.append('a');
                }
                break;
        }

        // rotate option
        if (degree != 90) {
            // Degrees go after the letter; quality 1 with rotate 180 gives a suffix ending in
            // "n180". The removal pattern allows digits there ([nafs](\d+)?).
            resized.append(degree);
        }

        String thumbnail = resized.toString();
        // The last '.' starts the extension, so the suffix lands between the name and the
        // extension.
        repos = buff.lastIndexOf(".");

        buff.insert(repos, thumbnail);
        buff.replace(buff.lastIndexOf("."), buff.length(), ".jpg");

        return buff.toString();
    }

    /**
     * @param input   the image url
     * @param scale   width and height in dp
     * @param keepGif when true, gif urls are returned without a thumbnail suffix
     * @return the image url
     */
    public static String getImageUrlWithGifFlag(String input, float[] scale, float percent, float rotate, int quality, boolean crop, boolean keepGif) {
        // When keepGif is false, or the input is not a GIF, the input goes through
        // getResizedImageUrl and gets a thumbnail suffix and a .jpg extension.
        if (keepGif) { // if gif, keep without modifing
            if (input.matches("(?is).+[.](gif)$")) {
                if (TextUtils.isEmpty(input)) {
                    return "";
                }
                String output = "";
                if (input.startsWith("http://")) {
                    if (input.matches("(?is).+[.](gif)$")) {
                        output = input;
                        return output;
                    }
                }

                if (input.charAt(0) != '/') {
                    output = URLs.HTTP + HOST + "/uploads/" + input;
                } else {
                    output = URLs.HTTP + HOST + input;
                }
                Log.e("url", output);
                return output;
            }
        }
        // General process
        return getResizedImageUrl(input, scale, percent, rotate, quality, crop);
    }
}
