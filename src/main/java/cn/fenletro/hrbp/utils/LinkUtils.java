/*
 * Routes link strings to native screens, the built-in web view, React Native pages or an in-app
 * web page. dispatchLink picks the route by prefix. lsapp content links go through parseLink,
 * which matches the URI path against each LinkType code to build a LinkObj, and then through
 * navigateToLink, which opens the screen for that type with the link's query values. Html and
 * react links carry parameters as text after the first '?', where a request_code selects
 * start-for-result, and setResultAndFinish lets such a page return a result_code with its data.
 */
package cn.fenletro.hrbp.utils;

import android.app.Activity;
import android.content.Intent;

import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.mail.MailContainerActivity;
import cn.fenletro.hrbp.feature.mail.MailDetailFragment;
import cn.fenletro.hrbp.feature.mail.MailListFragment;
import cn.fenletro.hrbp.feature.meeting.MeetingDetailFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherDetailFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherListFragment;
import cn.fenletro.hrbp.feature.message.notification.SalaryListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListViewPageFragment;
import cn.fenletro.hrbp.feature.recruitment.ResumePageFragment;
import cn.fenletro.hrbp.react.ReactNativeActivity;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.umeng.analytics.MobclickAgent;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;

public class LinkUtils {

    /**
     * Prefix of links handled by parseLink and navigateToLink; other links starting with SCHEME
     * are accepted but open nothing.
     */
    public static final String CONTENTS_PREFIX = "lsapp://contents/";
    public static final String SCHEME = "lsapp";
    public static final String HTML_PREFIX = "html://contents";
    public static final String REACT_PREFIX = "react://contents/";
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
    public static final String SYSTEM_BROWSER = "_system_browser";
    public static final String APP_BROWSER = "_app_browser";

    /**
     * Keys shared by the html and react routes and setResultAndFinish: REQUEST_CODE and
     * RESULT_CODE are read from the parameter map, while RESULT_DATA and REQUEST_DATA carry the
     * raw parameter text onward.
     */
    public static final String REQUEST_CODE = "request_code";
    public static final String RESULT_CODE = "result_code";
    public static final String RESULT_DATA = "result_data";
    public static final String REQUEST_DATA = "request_data";

    /**
     * Opens a link with flag set to true; a false result means no prefix applied, so the caller
     * can handle the link itself.
     */
    public static boolean openLink(Activity activity, String link) {
        return dispatchLink(activity, link, "", true);
    }

    public static boolean openLinkWithFlag(Activity activity, String link, boolean flag) {
        return dispatchLink(activity, link, "", flag);
    }

    /**
     * Prefixes are tested in order and the first match wins; true means the link was consumed,
     * even when an lsapp link matched no type and nothing opened.
     */
    public static boolean dispatchLink(Activity activity, String source, String type, boolean flag) {
        if (source.startsWith(SCHEME)) {
            if (source.startsWith(CONTENTS_PREFIX)) {
                LinkObj linkObj = LinkUtils.parseLink(source);
                if (linkObj == null) {
                    return true;
                }
                navigateToLink(activity, linkObj);
            }
            return true;
        } else if (source.startsWith(HTML_PREFIX)) {
            openWebView(activity, source);
            return true;
        } else if (source.startsWith(REACT_PREFIX)) {
            openReactNative(activity, source);
            return true;
        } else if (source.startsWith(HTTP_SCHEME) || source.startsWith(HTTPS_SCHEME)) {
            LinkUtils.openWebPage(activity, source);
            return true;
        } else {
            return false;
        }
    }

    public static LinkObj parseLink(String link) {
        if (!link.contains(CONTENTS_PREFIX)) {
            return null;
        }
        URI uri = null;
        try {
            uri = new URI(link);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri != null && !StringUtils.a(uri.getPath())) {
            String path = uri.getPath().substring(1);
            // Each code is compiled as a regex and searched anywhere in the path, so the first
            // type in declaration order whose code occurs wins.
            for (LinkType type : LinkType.values()) {
                Pattern pattern = Pattern.compile(type.getCode());
                Matcher matcher = pattern.matcher(path);
                if (matcher.find()) {
                    LinkObj linkObj = new LinkObj();
                    linkObj.setLinkType(type);
                    // Slot 0 holds the whole match, followed by each capturing group.
                    String[] groups = new String[matcher.groupCount() + 1];
                    for (int i = 0; i <= matcher.groupCount(); i++) {
                        groups[i] = matcher.group(i);
                    }
                    linkObj.setGroups(groups);
                    linkObj.setQuery(uri.getQuery());
                    linkObj.setLink(link);
                    return linkObj;
                }
            }
        }
        return null;
    }

    /**
     * Chooses the screen by link type; a type with no branch opens nothing. Values come from
     * LinkObj.getQueryParams, so a missing key yields null from the map.
     */
    public static void navigateToLink(Activity activity, LinkObj linkObj) {
        if (LinkType.USER_INFO_MAIN == linkObj.getLinkType()) {
            // This type only acts when the activity is MainActivity, whose current fragment is
            // passed on.
            if (activity instanceof MainActivity) {
                UserManager.verifySafeCode(((MainActivity) activity).getCurrentFragment(), 1);
            }
        } else if (LinkType.MESSAGE_WAIT_LIST == linkObj.getLinkType()) {
            // Records an analytics event before opening the approval detail; the check-list type
            // below takes the same path.
            MobclickAgent.onEvent(activity, "app_applydetailclick_frompush");
            ApprovalDetailFragment.startFromMessageId(activity, StringUtils.a((Object) linkObj.getQueryParams().get("id")), StringUtils.a((Object) linkObj.getQueryParams().get("relation_id")), StringUtils.a((Object) linkObj.getQueryParams().get("type")), true);
        } else if (LinkType.MESSAGE_CHECK_LIST == linkObj.getLinkType()) {
            MobclickAgent.onEvent(activity, "app_applydetailclick_frompush");
            ApprovalDetailFragment.startFromMessageId(activity, StringUtils.a((Object) linkObj.getQueryParams().get("id")), StringUtils.a((Object) linkObj.getQueryParams().get("relation_id")), StringUtils.a((Object) linkObj.getQueryParams().get("type")), true);
        } else if (LinkType.MESSAGE_NOTICE_LIST == linkObj.getLinkType()) {
            OtherDetailFragment.openFromActivity(activity, 3, StringUtils.a((Object) linkObj.getQueryParams().get("id")));
        } else if (LinkType.MESSAGE_SALARY_LIST == linkObj.getLinkType()) {
            SalaryListFragment.start(activity);
        } else if (LinkType.MESSAGE_HELPER_LIST == linkObj.getLinkType()) {
            OtherListFragment.open(activity, OtherListFragment.TYPE_ASSISTANT);
        } else if (LinkType.MESSAGE_OTHER_LIST == linkObj.getLinkType()) {
            OtherListFragment.open(activity, OtherListFragment.TYPE_STAFF_CARE);
        } else if (LinkType.MESSAGE_ARCHIVES_LIST == linkObj.getLinkType()) {
            OtherListFragment.open(activity, OtherListFragment.TYPE_ARCHIVE);
        } else if (LinkType.SIGN_INSIDE == linkObj.getLinkType()) {
            // no page is opened for this type
        } else if (LinkType.ATTENDANCE_ERROR == linkObj.getLinkType()) {
            // no page is opened for this type
        } else if (LinkType.MEETING_DETAIL == linkObj.getLinkType()) {
            MeetingDetailFragment.launchById(activity, StringUtils.a((Object) linkObj.getQueryParams().get("id")));
        } else if (LinkType.MAIL_DETAIL == linkObj.getLinkType()) {
            MailDetailFragment.startMailDetail(activity, StringUtils.a((Object) linkObj.getQueryParams().get("id")), "all", "receive");
        } else if (LinkType.MEETING_CANCEL == linkObj.getLinkType()) {
            WorkListViewPageFragment.start(activity, 0, WorkListFragment.TYPE_MEETING);
        } else if (LinkType.MAIL_WAIT_LIST == linkObj.getLinkType()) {
            MailContainerActivity.Companion.launch(activity, false, MailListFragment.TYPE.TODO);
        } else if (LinkType.RECRUITMENT_LIST == linkObj.getLinkType()) {
            // Unlike the other branches, the id goes through as the raw string, null when the
            // query has no id.
            ResumePageFragment.Companion.start(activity, linkObj.getQueryParams().get("id"));
        }
    }

    /**
     * 获取参数
     *
     * @param params 参数字符串
     * @return 参数表
     */
    public static HashMap<String, Object> parseParams(String params, HashMap<String, Object> map) {
        // Results go into the caller's map, or a new one when it is null; a later key overwrites
        // an earlier one.
        if (map == null) {
            map = new HashMap<>();
        }
        if (!StringUtils.a(params)) {
            for (String attr : params.split("&")) {
                // A "key=value=type" pair passes its value through StringUtils.a for int,
                // StringUtils.e for boolean, and keeps the string for any other type.
                if (attr.split("=").length == 3) {
                    switch (attr.split("=")[2]) {
                        case "int":
                            map.put(attr.split("=")[0], StringUtils.a((Object) attr.split("=")[1]));
                            break;
                        case "boolean":
                            map.put(attr.split("=")[0], StringUtils.e(attr.split("=")[1]));
                            break;
                        default:
                            map.put(attr.split("=")[0], attr.split("=")[1]);
                    }
                } else {
                    // Other pairs keep only the first two parts, e.g. "name=bob" gives bob,
                    // "a=b=c=d" gives b and "flag" gives "".
                    String[] pair = attr.split("=", -1);
                    map.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
        }
        return map;
    }

    /**
     * 通过web页面打开链接
     *
     * @param activity
     * @param link
     */
    public static void openWebPage(Activity activity, String link) {
        if (StringUtils.a(link)) {
            return;
        }
        // Splits at the first '?' only, so the URL goes under "url" and everything after it,
        // further '?' included, goes under "data".
        String[] links = link.split("\\?", 2);
        if (links.length > 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("url", links[0]);
            if (links.length > 1) {
                map.put("data", links[1]);
            }
            LsSimpleBackActivity.start(activity, map, SimpleBackPage.COMMON_WEB_PAGE);
        }
    }

    /**
     * 通过内置的web view来打开内置页面是
     *
     * @param activity
     * @param link
     */
    public static void openWebView(Activity activity, String link) {
        // Returns without opening anything when StringUtils.a rejects the link.
        if (StringUtils.a(link)) {
            return;
        }
        String[] links = link.split("\\?", 2);
        if (links.length > 0) {
            String url = links[0];
            HashMap<String, Object> viewParams = null;
            HashMap<String, Object> dataParams = new HashMap<>();
            if (links.length > 1) {
                // The text after '?' is read by ParamsUtils.parseJsonMap and also kept whole under
                // REQUEST_DATA for the page.
                viewParams = ParamsUtils.parseJsonMap(links[1], new HashMap<String, Object>());
                dataParams.put(LinkUtils.REQUEST_DATA, links[1]);
            }
            String urlFormat = "https://hybrid.example%s";
            dataParams.put("url", String.format(urlFormat, url.substring(HTML_PREFIX.length())));
            int requestCode = viewParams == null ? 0 : StringUtils.a(viewParams.get(LinkUtils.REQUEST_CODE));
            // A positive request_code starts the page for result from the current fragment, so the
            // result returns there; this needs an LsSimpleBackActivity, and any other activity
            // opens the page without a result.
            if (requestCode > 0 && activity instanceof LsSimpleBackActivity) {
                LsSimpleBackActivity.startForResult(((LsSimpleBackActivity) activity).getFragment(), dataParams, SimpleBackPage.WEB_VIEW, requestCode);
            } else {
                LsSimpleBackActivity.start(activity, dataParams, SimpleBackPage.WEB_VIEW);
            }
        }
    }

    /**
     * 通过内置的react native来打开内置页面是
     *
     * @param activity
     * @param link
     */
    public static void openReactNative(Activity activity, String link) {
        if (StringUtils.a(link)) {
            return;
        }
        String[] links = link.split("\\?", 2);
        if (links.length > 0) {
            String url = links[0];
            HashMap<String, Object> viewParams = null;
            HashMap<String, Object> dataParams = new HashMap<>();
            int prefixLen = REACT_PREFIX.length();
            dataParams.put("module_name", url.substring(prefixLen));
            if (links.length > 1) {
                viewParams = ParamsUtils.parseJsonMap(links[1], new HashMap<String, Object>());
                dataParams.put(LinkUtils.REQUEST_DATA, links[1]);
            }
            int requestCode = viewParams == null ? 0 : StringUtils.a(viewParams.get(LinkUtils.REQUEST_CODE));
            // Unlike openWebView, a positive request_code starts for result from any activity
            // type.
            if (requestCode > 0) {
                ReactNativeActivity.startForResult(activity, dataParams, SimpleBackPage.REACT_NATIVE, requestCode);
            } else {
                ReactNativeActivity.start(activity, dataParams, SimpleBackPage.REACT_NATIVE);
            }
        }
    }

    /**
     * 用于内置页面调用回退方法
     *
     * @param activity
     * @param resultData
     */
    public static void setResultAndFinish(Activity activity, String resultData) {
        // Without an activity nothing happens. Otherwise it always finishes, setting a result only
        // when resultData parses to a map with result_code, and attaching the whole raw string
        // under RESULT_DATA.
        if (activity == null) {
            return;
        }
        if (resultData != null) {
            HashMap<String, Object> map = ParamsUtils.parseJsonMap(resultData, new HashMap<String, Object>());
            if (map.containsKey(RESULT_CODE)) {
                int resultCode = StringUtils.a(map.get(RESULT_CODE));
                Intent intent = new Intent();
                intent.putExtra(RESULT_DATA, resultData);
                activity.setResult(resultCode, intent);
            }
        }
        activity.finish();
    }

    /**
     * 通过H5的Web View的方式打开内置页面
     *
     * @param activity
     * @param pagePath
     * @param params
     */
    public static void openHtmlPage(Activity activity, String pagePath, JSONObject params) {
        openLink(activity, HTML_PREFIX + pagePath + (params == null ? "" : "?" + params.toString()));
    }

    /**
     * 通过React native的方式打打开内置页面
     *
     * @param activity
     * @param pagePath
     * @param params
     */
    public static void openReactPage(Activity activity, String pagePath, JSONObject params) {
        openLink(activity, REACT_PREFIX + pagePath + (params == null ? "" : "?" + params.toString()));
    }

    /**
     * Each code is a regex pattern that parseLink searches for in the content link path, in
     * declaration order.
     */
    public enum LinkType {
        USER_INFO_MAIN("10001"),
        MESSAGE_WAIT_LIST("10002"),
        MESSAGE_CHECK_LIST("10008"),
        MESSAGE_NOTICE_LIST("10003"),
        MESSAGE_SALARY_LIST("10004"),
        MESSAGE_HELPER_LIST("10009"),
        MESSAGE_OTHER_LIST("10005"),
        MESSAGE_ARCHIVES_LIST("10015"),
        SIGN_INSIDE("10007"),
        ATTENDANCE_ERROR("10010"),
        MEETING_DETAIL("10012"),
        MAIL_DETAIL("10013"),
        MEETING_CANCEL("10014"),
        MAIL_WAIT_LIST("10016"),
        RECRUITMENT_LIST("10017");

        private String code;

        LinkType(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }

        /**
         * Changes the shared enum constant, so it alters what parseLink matches on every later
         * call.
         */
        public void setCode(String code) {
            this.code = code;
        }
    }
}
