/*
 * Answers questions about the signed-in user from the locally stored token, from cached profile,
 * clock-in, leave-rule and approval-config JSON, and from a few server calls. The token check
 * comes first: with no token the getters return -1, "" or null instead of failing. Profile and
 * clock-in data are read from AppContext first; on a miss they are parsed from LsCache and stored
 * back in AppContext. Leave rules and the approval config are parsed from the cache again on every
 * call. The safe-code helpers ask the server whether a code is set (data == 1) and then open the
 * matching page.
 */
package cn.fenletro.hrbp.common;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ApprovalConfig;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.bean.attendance.VacateRender;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.set.safe.SafeCodeInputDialog;
import cn.fenletro.hrbp.feature.set.safe.SafeCodeSetFragment;
import cn.fenletro.hrbp.feature.set.safe.SafeTipFragment;
import cn.fenletro.hrbp.task.UpdateApprovalConfigTask;
import cn.fenletro.hrbp.task.UpdateVacateDataTask;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.FingerUtils;
import cn.fenletro.hrbp.utils.LsCache;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    /**
     * Numeric codes 0 through 7 under fixed names, for callers to compare against.
     */
    public final static int kindZero = 0;

    public final static int kindOne = 1;

    public final static int kindTwo = 2;

    public final static int kindThree = 3;

    public final static int kindFour = 4;

    public final static int kindFive = 5;

    public final static int kindSix = 6;


    public final static int kindSeven = 7;

    public final static int flagOn = 1;


    /**
     * Returns "" instead of null when no token is stored, so the result can go into a request
     * without a null check.
     */
    public static String getToken() {
        if (UserToken.getLocalStoredToken() == null) {
            return "";
        }
        return UserToken.getLocalStoredToken().toString();
    }


    /**
     * Logged in here only means a token is stored locally; the server is not asked.
     */
    public static boolean isLoggedIn() {
        return UserToken.getLocalStoredToken() != null;
    }

    /**
     * -1 means no token, and the employee and organize id getters use the same value, so compare
     * with -1 rather than 0.
     */
    public static int getUserId() {
        if (UserToken.getLocalStoredToken() == null) {
            return -1;
        }
        return UserToken.getLocalStoredToken().getUserId();
    }

    public static int getEmployeeId2() {
        if (UserToken.getLocalStoredToken() == null) {
            return -1;
        }
        return UserToken.getLocalStoredToken().getEmployeeId();
    }

    public static String getEmployeeName2() {
        if (UserToken.getLocalStoredToken() == null) {
            return "";
        }
        return UserToken.getLocalStoredToken().getEmployeeName();
    }

    public static int getOrganizeId() {
        if (UserToken.getLocalStoredToken() == null) {
            return -1;
        }
        return UserToken.getLocalStoredToken().getOrganizeId();
    }

    public static String getPhone() {
        if (UserToken.getLocalStoredToken() == null) {
            return "";
        }
        return UserToken.getLocalStoredToken().getPhone();
    }

    /**
     * Requests EMPLOYEE_TOKEN_INFO with no parameters and passes the raw reply straight to
     * requestCallBack.
     */
    public static void fetchTokenInfo(RequestCallBack requestCallBack) {
        DataManage.request(URLs.EMPLOYEE_TOKEN_INFO, true, null, null, requestCallBack);
    }

    /**
     * 获取用户资料
     */
    public static MainInfo getMainInfo() {
        // When logged out this returns null, even if a profile is still held in AppContext or the
        // cache.
        if (!isLoggedIn()) {
            return null;
        }
        // AppContext holds the parsed profile in memory; the cache entry "user_profile" is read
        // only when that is empty.
        MainInfo info = AppContext.getInstance().getMainInfo();
        if (info == null) {
            JSONObject profile = LsCache.get(AppContext.getInstance()).getJsonObject("user_profile");
            if (profile == null) {
                return null;
            }
            info = new MainInfo();

            try {
                info.setDataFromJson(profile);
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure leaves null, and that null is stored below, so the next call
                // tries the cache again.
                info = null;
            }
            AppContext.getInstance().setMainInfo(info);
        }
        return info;
    }


    public static String getUserName() {
        // A missing profile gives "". The avatar, gender, organize and title getters below follow
        // the same pattern, and each may call getMainInfo twice.
        if (getMainInfo() == null) {
            return "";
        }
        return getMainInfo().getName();
    }

    public static String getAvatarUrl() {
        if (getMainInfo() == null) {
            return "";
        }
        return getMainInfo().getAvatar_img();
    }

    public static String getGenderCode() {
        if (getMainInfo() == null) {
            return "";
        }
        return getMainInfo().getGender();
    }

    public static String getOrganizeName() {
        if (getMainInfo() == null) {
            return "";
        }
        return getMainInfo().getOrganize_name();
    }

    public static String getTitleName() {
        if (getMainInfo() == null) {
            return "";
        }
        return getMainInfo().getTitle_name();
    }


    /**
     * 获取打卡信息
     */
    public static SignInfo getSignInfo() {
        if (!isLoggedIn()) {
            return null;
        }
        SignInfo info = AppContext.getInstance().getSignInfo();
        if (info == null) {

            // Same memory-then-cache pattern as getMainInfo, using the cache entry
            // "sign_data.json".
            JSONObject profile = LsCache.get(AppContext.getInstance()).getJsonObject("sign_data.json");
            if (profile == null) {
                return null;
            }
            info = new SignInfo();

            try {
                info.setDataFromJson(profile);
            } catch (JSONException e) {
                e.printStackTrace();
                info = null;
            }
            AppContext.getInstance().setSignInfo(info);

        }
        return info;
    }

    /**
     * 安全码验证
     */
    public static void verifySafeCode(Fragment fragment, int id) {
        FragmentActivity activity = fragment.getActivity();
        FingerUtils fingerUtils = new FingerUtils(activity);
        // When FingerUtils reports hardware support, the tip page opens with id; otherwise the
        // typed safe-code dialog is shown.
        if (fingerUtils.getHardwareSupported()) {

            SafeTipFragment.start(activity, id);

        } else {

            showSafeCodeInput(fingerUtils.getHardwareSupported(), id, fragment);
        }


    }

    /**
     * 查看是否安全码权限
     *
     * @param requestCallBack
     */
    public static void detectSafeCode(RequestCallBack requestCallBack) {

        DataManage.request(URLs.SAFE_CODE_DETECT, true, null, null, requestCallBack);

    }


    /**
     * 验证安全码
     */
    public static void showSafeCodeInput(boolean value, int id, Fragment fragment) {

        // The activity is taken now so the callback can still start a page after the reply
        // arrives. The dialog opens first and the server check runs alongside it; if the reply
        // shows no code set, the set-code page opens on top.
        final Activity activity = fragment.getActivity();
        SafeCodeInputDialog safeCodeInputDialog = new SafeCodeInputDialog();
        safeCodeInputDialog.showDialog(fragment.getFragmentManager(), value, id, null);

        UserManager.detectSafeCode(new RequestCallBack() {
            @Override
            public void onNext(String resultJson) {
                super.onNext(resultJson);
                try {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    // getInt throws JSONException when "code" is missing, and that is only
                    // printed. optInt gives 0 for a missing "data", which counts as no code set.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        int data = jsonObject.optInt("data");
                        // no safe code set yet
                        if (data != 1) {
                            SafeCodeSetFragment.start(activity);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String string) {
                super.logError(string);
            }
        });

    }

    /**
     * The older version's gate in front of the pay slip: the safe password page when a safe code
     * is set, otherwise the tip page, which leads to setting one and then on to the pay slip.
     */
    public static void verifySalaryAccess(final Activity activity) {
        openSafeCodePage(activity, true);
    }

    /**
     * The older version's settings entry for the safe code: resetting it when one is set,
     * otherwise the tip page that leads to setting one.
     */
    public static void openSafeCode(final Activity activity) {
        openSafeCodePage(activity, false);
    }

    /**
     * Shared by both entry points, with toPaySlip sent on as "is_jump". A code other than 0 shows
     * msg. No code set opens USER_SAFE_TIP with is_jump. A set code with toPaySlip opens
     * USER_SAFE_INPUT with no params. A set code otherwise opens USER_SAFE_SECURITY with is_jump
     * false.
     */
    private static void openSafeCodePage(final Activity activity, final boolean toPaySlip) {
        detectSafeCode(new RequestCallBack() {
            @Override
            public void onNext(String resultJson) {
                super.onNext(resultJson);
                try {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    if (jsonObject.getInt("code") != 0) {
                        ToastUtils.show(activity, jsonObject.optString("msg"));
                        return;
                    }
                    boolean codeSet = jsonObject.optInt("data") == 1;
                    Map<String, Object> params = new HashMap<>();
                    params.put("is_jump", toPaySlip);
                    if (!codeSet) {
                        LsSimpleBackActivity.start(activity, params, SimpleBackPage.USER_SAFE_TIP);
                    } else if (toPaySlip) {
                        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_SAFE_INPUT);
                    } else {
                        LsSimpleBackActivity.start(activity, params, SimpleBackPage.USER_SAFE_SECURITY);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询是否为组织领导
     */
    public static void fetchLeaderStatus(RequestCallBack requestCallBack) {
        // Sends the stored employee id as employee_id; this is -1 when no token is stored.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("employee_id", UserManager.getEmployeeId2());
        DataManage.request(URLs.ORGANIZE_IS_LEADER, true, null, params, requestCallBack);
    }


    /**
     * A new map is built on each call, so callers may change it. Keys are gender codes as strings
     * ("1", "2"), and any other code has no entry, so get returns null.
     */
    public static Map<String, Integer> getGenderIconMap() {

        Map<String, Integer> genderIconMap = new TreeMap<>();
        genderIconMap.put("1", R.mipmap.icon_male);
        genderIconMap.put("2", R.mipmap.icon_female);

        return genderIconMap;

    }

    /**
     * 审批结果印章（sign：2 通过，3 拒绝）
     */
    public static Map<String, Integer> getSignResourceMap() {
        // Any sign value other than "2" or "3" maps to null, meaning no stamp.
        Map<String, Integer> signIconMap = new TreeMap<>();
        signIconMap.put("2", R.mipmap.approval_pass);
        signIconMap.put("3", R.mipmap.approval_refuse);
        return signIconMap;
    }


    /**
     * 获取未读消息数据
     */
    public static void fetchUnreadNotifications(final Activity activity, final RequestCallBack requestCallBack) {


        // Code 0 passes data to requestCallBack.onNextJson. Code -2 shows the offline alert and,
        // when its listener finishes, calls this method again with the same arguments. Any other
        // code shows msg as a toast.
        DataManage.request(URLs.NOTIFICATION_NO_READ, true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String string) {
                super.onNext(string);

                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(string);
                    if (response.getCode() == 0) {
                        JSONObject jsonData = (JSONObject) (response.getData());
                        if (requestCallBack != null) {
                            requestCallBack.onNextJson(jsonData);
                        }
                    } else if (response.getCode() == -2) {
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                // Every further -2 reply leads to another alert and another call,
                                // with no count kept.
                                fetchUnreadNotifications(activity, requestCallBack);
                            }
                        });
                    } else {

                        ToastUtils.show(activity, response.getMsg().toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String string) {
                super.logError(string);
            }
        });
    }


    public static void markNotificationRead(int id) {
        Map<String, Object> params = new HashMap<>();
        // Sends a one-element list holding the id as text under "ids"; the anonymous ArrayList
        // subclass only serves to fill the list inline.
        List<String> ids = new ArrayList<String>() {
            {
                add(String.valueOf(id));
            }
        };
        params.put("ids", ids);

        DataManage.request(URLs.NOTIFICATION_SET_READ, true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String string) {
                super.onNext(string);

                try {
                    Parser.parseCommonHttpPostResponse(string).getCode();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String string) {
                super.logError(string);
            }
        });

    }

    /**
     * 请假规则（假种、补卡、加班、申请类型），由 UpdateVacateDataTask 存于缓存；未加载时为 null。
     */
    private static VacateRender getVacateRender() {
        // Read and parsed from the cache on every call and never held in memory, so each getter
        // below reads the cache again. A missing entry or bad JSON gives null.
        JSONObject data = LsCache.get(AppContext.getInstance()).getJsonObject(UpdateVacateDataTask.FILE_NAME);
        if (data == null) {
            return null;
        }
        VacateRender render = new VacateRender();
        try {
            render.setDataFromJson(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return render;
    }

    /**
     * 假种（holiday_type -> 假种）
     */
    public static LinkedHashMap<Integer, VacateRender.HolidayType> getHolidayTypes() {
        VacateRender render = getVacateRender();
        // Returns an empty map instead of null when the rules are absent, so callers can loop over
        // the result without a null check; the getters below do the same.
        return render == null ? new LinkedHashMap<Integer, VacateRender.HolidayType>() : render.getLeaveMap();
    }

    /**
     * 申请类型（flag -> 名称），键为 flag 的字符串形式
     */
    public static LinkedHashMap<String, String> getVacateTypes() {
        VacateRender render = getVacateRender();
        return render == null ? new LinkedHashMap<String, String>() : render.getVacateMap();
    }

    /**
     * 审批筛选用的申请类型，返回副本，调用方可以再加入自己的项
     */
    public static LinkedHashMap<String, String> getApproveTypes() {
        return new LinkedHashMap<>(getVacateTypes());
    }

    /**
     * 免打卡类型（flag -> 名称）
     */
    public static LinkedHashMap<Integer, String> getCardFreeTypes() {
        VacateRender render = getVacateRender();
        return render == null ? new LinkedHashMap<Integer, String>() : render.getCardMap();
    }

    /**
     * 加班类型（flag -> 名称）
     */
    public static LinkedHashMap<Integer, String> getOverworkTypes() {
        VacateRender render = getVacateRender();
        return render == null ? new LinkedHashMap<Integer, String>() : render.getOverworkMap();
    }

    /**
     * 补签类型（sign_type -> 名称）
     */
    public static LinkedHashMap<Integer, String> getSignTypes() {
        // A fixed map that does not come from the cache. It is built anew on each call and keeps
        // insertion order: 1, then 2.
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(1, "上班签到");
        map.put(2, "下班签退");
        return map;
    }

    /**
     * 每个工作日的小时数（date_duration），用来把天数折算成小时
     */
    public static double getWorkHoursPerDay() {
        VacateRender render = getVacateRender();
        // Gives 0 when the rules are not loaded, so multiplying days by it then yields 0 hours.
        return render == null ? 0 : render.getDuration();
    }

    public static String getVacateTypeName(int vacateType) {
        // Vacate types are keyed by the flag as a string, so the int is converted first. An
        // unknown type, or rules not yet loaded, gives null.
        return getVacateTypes().get(String.valueOf(vacateType));
    }

    public static String getHolidayTypeName(int type) {
        // Looks the type up by its int key and returns null when it is absent, otherwise the
        // entry's name field.
        VacateRender.HolidayType holidayType = getHolidayTypes().get(type);
        return holidayType == null ? null : holidayType.name;
    }

    public static String getCardFreeTypeName(int type) {
        return getCardFreeTypes().get(type);
    }

    public static String getOverworkTypeName(int type) {
        return getOverworkTypes().get(type);
    }

    public static String getSignTypeName(int type) {
        return getSignTypes().get(type);
    }

    /**
     * 单据状态：1 未接收，2 待审批，3 已审批，4 不批准，5 取消
     */
    public static String getStatusName(int status) {
        // Any value outside 1–5 gives "" rather than null.
        switch (status) {
            case 1:
                return "未接收";
            case 2:
                return "待审批";
            case 3:
                return "已审批";
            case 4:
                return "不批准";
            case 5:
                return "已取消";
            default:
                return "";
        }
    }

    /**
     * 审批结果，只有已结束的单据才有
     */
    public static String getResultName(int status) {
        // Only statuses 3, 4 and 5 give a result; 1, 2 and any other value give "".
        switch (status) {
            case 3:
                return "批准";
            case 4:
                return "不批准";
            case 5:
                return "取消";
            default:
                return "";
        }
    }

    /**
     * 自己已批准的请假单（vacate_type 1）可以销假
     */
    public static boolean canCancel(boolean isSelf, int vacateType, int status) {
        // True only when all three hold: (true, 1, 2) gives true, while (true, 1, 3) and (false,
        // 1, 2) give false.
        return isSelf && vacateType == 1 && status == 2;
    }

    /**
     * 审批配置，由 UpdateApprovalConfigTask 存于缓存；未加载时为 null。
     */
    public static ApprovalConfig getApprovalConfig() {
        // Same read-and-parse-on-every-call pattern as getVacateRender, but a miss returns null
        // instead of an empty default, so callers must check for null.
        JSONObject data = LsCache.get(AppContext.getInstance()).getJsonObject(UpdateApprovalConfigTask.FILE_NAME);
        if (data == null) {
            return null;
        }
        ApprovalConfig config = new ApprovalConfig();
        try {
            config.setDataFromJson(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return config;
    }
}
