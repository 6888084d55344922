package cn.fenletro.hrbp.common;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.set.safe.SafeCodeInputDialog;
import cn.fenletro.hrbp.feature.set.safe.SafeCodeSetFragment;
import cn.fenletro.hrbp.feature.set.safe.SafeTipFragment;
import cn.fenletro.hrbp.utils.FingerUtils;
import cn.fenletro.hrbp.utils.LsCache;
import cn.fenletro.hrbp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    public final static int kindZero = 0;

    public final static int kindOne = 1;

    public final static int kindTwo = 2;

    public final static int kindThree = 3;

    public final static int kindFour = 4;

    public final static int kindFive = 5;

    public final static int kindSix = 6;


    public final static int kindSeven = 7;

    public final static int flagOn = 1;


    public static String getToken() {
        if (UserToken.getLocalStoredToken() == null) {
            return "";
        }
        return UserToken.getLocalStoredToken().toString();
    }


    public static boolean isLoggedIn() {
        return UserToken.getLocalStoredToken() != null;
    }

    public static int getUserId2() {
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

    public static int getOrganizeId2() {
        if (UserToken.getLocalStoredToken() == null) {
            return -1;
        }
        return UserToken.getLocalStoredToken().getOrganizeId();
    }

    public static String getPhone2() {
        if (UserToken.getLocalStoredToken() == null) {
            return "";
        }
        return UserToken.getLocalStoredToken().getPhone();
    }

    public static void fetchTokenInfo(RequestCallBack requestCallBack) {
        DataManage.request(URLs.EMPLOYEE_TOKEN_INFO, true, null, null, requestCallBack);
    }

    /**
     * 获取用户资料
     */
    public static MainInfo getMainInfo() {
        if (!isLoggedIn()) {
            return null;
        }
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
                info = null;
            }
            AppContext.getInstance().setMainInfo(info);
        }
        return info;
    }


    public static String getUserName() {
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

    public static String getGender2() {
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

        final Activity activity = fragment.getActivity();
        SafeCodeInputDialog safeCodeInputDialog = new SafeCodeInputDialog();
        safeCodeInputDialog.showDialog(fragment.getFragmentManager(), value, id, null);

        UserManager.detectSafeCode(new RequestCallBack() {
            @Override
            public void onNext(String resultJson) {
                super.onNext(resultJson);
                try {
                    JSONObject jsonObject = new JSONObject(resultJson);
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
     * 查询是否为组织领导
     */
    public static void fetchLeaderStatus(RequestCallBack requestCallBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("employee_id", UserManager.getEmployeeId2());
        DataManage.request(URLs.ORGANIZE_IS_LEADER, true, null, params, requestCallBack);
    }


    public static Map<String, Integer> getGenderIconMap() {

        Map<String, Integer> genderIconMap = new TreeMap<>();
        genderIconMap.put("1", R.mipmap.icon_male);
        genderIconMap.put("2", R.mipmap.icon_female);

        return genderIconMap;

    }


    /**
     * 获取未读消息数据
     */
    public static void fetchUnreadNotifications(final Activity activity, final RequestCallBack requestCallBack) {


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
}
