/*
 * Keeps the logged-in user's token and identity both in a preference file and in one of two static
 * cached instances. Every call reads AppContext's test mode to choose between the normal keys and
 * cache and the test keys and cache. retrieveByLogin writes the token, user id and phone and
 * builds the cached instance; storeUserId then adds employee id, organisation id and name.
 * getLocalStoredToken returns the cache or rebuilds it from preferences. invalidate clears both
 * key sets, both caches and test mode, then logs out through DemoHelper and notifies the callback.
 */
package cn.fenletro.hrbp.bean;

import android.text.TextUtils;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.task.UpdateCommonUnitedTask;

import com.hyphenate.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 用户token,存于内存中,当程序启动时使用,
 * 用户登陆时可由此类直接构造并获得实例，
 * 而不必每次都进行存储而损耗性能
 *
 */
public class UserToken {
    /**
     * All keys below live in the same LOCALTOKENFILE preference file. The _TEST variants hold a
     * separate session used while test mode is on, so both sessions can be stored at the same
     * time.
     */
    public static String LOCALTOKENFILE = "localtoken";
    public static String HRTOKENKEY = "hrtoken";
    public static String USERIDKEY = "userid";
    public static String PHONE = "phone";
    public static String EMPLOYEEIDKEY = "employeeid";
    public static String EMPLOYEENAMEKEY = "employeeName";
    public static String ORGANIZEIDKEY = "organizeid";

    public static String HRTOKENKEY_TEST = "hrtoken_test";
    public static String USERIDKEY_TEST = "userid_test";
    public static String PHONE_TEST = "phone_test";
    public static String EMPLOYEEIDKEY_TEST = "employeeid_test";
    public static String EMPLOYEENAMEKEY_TEST = "employeeName_test";
    public static String ORGANIZEIDKEY_TEST = "organizeid_test";

    public static String IS_TEST = "is_test";

    private String tokenStr;
    private int userId;
    private String phone;
    private int employeeId;
    private String employeeName;
    private int organizeId;
    /**
     * Cache for normal mode; it is null until a login or a successful read from preferences, and
     * null again after invalidate.
     */
    private static UserToken storedToken;
    /**
     * Same role as storedToken for test mode; the two never share an instance.
     */
    private static UserToken testToken;

    /**
     * 登录时使用，保存用户信息，方便程序启动时的使用
     * @param login_info 登录接口返回的json
     * @throws org.json.JSONException
     */
    public static void retrieveByLogin(JSONObject login_info) throws JSONException {
        // getString and getInt throw JSONException when token, user_id or phone is missing, and
        // all three are read before anything is written, so a partial login response stores
        // nothing.
        String tokenString = login_info.getString("token");
        int userId = login_info.getInt("user_id");
        String phone = login_info.getString("phone");
        // The mode is read at call time, so logging in while in test mode writes only the test
        // session and leaves the normal one untouched.
        if(AppContext.getInstance().isTestMode()) {
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, HRTOKENKEY_TEST, tokenString);
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, USERIDKEY_TEST, userId);
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, PHONE_TEST, phone);
            // The new instance has its employee fields at their defaults, 0 and null, until
            // storeUserId fills them.
            testToken = retrieveByTokenString(tokenString, userId, phone);
        }else {
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, HRTOKENKEY, tokenString);
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, USERIDKEY, userId);
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, PHONE, phone);
            storedToken = retrieveByTokenString(tokenString, userId, phone);
        }
    }

    public static void storeUserId(int employeeId, int organizeId, String employeeName) {
        if(AppContext.getInstance().isTestMode()) {
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEEIDKEY_TEST, employeeId);
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, ORGANIZEIDKEY_TEST, organizeId);
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEENAMEKEY_TEST, employeeName);

            // With no cached instance, getLocalStoredToken rebuilds one from preferences that
            // already include the values just written; its return value is not needed because it
            // sets the cache itself. If no token is stored it returns null and nothing is cached.
            if (testToken == null) {
                getLocalStoredToken();
            } else {
                testToken.employeeId = employeeId;
                testToken.organizeId = organizeId;
                testToken.employeeName = employeeName;
            }
        }else {
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEEIDKEY, employeeId);
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, ORGANIZEIDKEY, organizeId);
            PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEENAMEKEY, employeeName);

            if (storedToken == null) {
                getLocalStoredToken();
            } else {
                storedToken.employeeId = employeeId;
                storedToken.organizeId = organizeId;
                storedToken.employeeName = employeeName;
            }
        }
    }

    /**
     * Builds an instance with only the token, user id and phone; it stores nothing and does not
     * touch either cache.
     */
    public static UserToken retrieveByTokenString(String tokenStr, int userId, String phone) {
        UserToken userToken = new UserToken();
        userToken.tokenStr = tokenStr;
        userToken.userId = userId;
        userToken.phone = phone;
        return userToken;
    }

    /**
     * 取存储的用户信息直接创建‘UserToken’对象返回
     */
    public static UserToken getLocalStoredToken() {
        String token_str = null;
        int userId = 0;
        String phone = null;
        int employeeId = 0;
        int organizeId = 0;
        String employeeName = null;
        if(AppContext.getInstance().isTestMode()){
            // A cached instance takes priority over preferences, so values that other code changes
            // in preferences are not seen here until the cache is cleared.
            if(testToken!=null){
                return testToken;
            }
            token_str = PreferenceHelper.c(AppContext.getInstance(), LOCALTOKENFILE, HRTOKENKEY_TEST);
            userId = PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, USERIDKEY_TEST);
            phone = PreferenceHelper.c(AppContext.getInstance(), LOCALTOKENFILE, PHONE_TEST);
            employeeId = PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEEIDKEY_TEST);
            organizeId = PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, ORGANIZEIDKEY_TEST);
            employeeName = PreferenceHelper.c(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEENAMEKEY_TEST);
            // An empty or missing token means there is no session. Null is returned and the cache
            // stays null, even when other keys such as the user id are stored.
            if (TextUtils.isEmpty(token_str)) {
                return null;
            }
            testToken = retrieveByTokenString(token_str, userId, phone);
            testToken.employeeId = employeeId;
            testToken.employeeName = employeeName;
            testToken.organizeId = organizeId;
            return testToken;
        }
        if(storedToken!=null){
            return storedToken;
        }
        token_str = PreferenceHelper.c(AppContext.getInstance(), LOCALTOKENFILE, HRTOKENKEY);
        userId = PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, USERIDKEY);
        phone = PreferenceHelper.c(AppContext.getInstance(), LOCALTOKENFILE, PHONE);
        employeeId = PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEEIDKEY);
        organizeId = PreferenceHelper.a(AppContext.getInstance(), LOCALTOKENFILE, ORGANIZEIDKEY);
        employeeName = PreferenceHelper.c(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEENAMEKEY);
        if (TextUtils.isEmpty(token_str)) {
            return null;
        }
        storedToken = retrieveByTokenString(token_str, userId, phone);
        storedToken.employeeId = employeeId;
        storedToken.employeeName = employeeName;
        storedToken.organizeId = organizeId;
        return storedToken;
    }

    @Override
    public String toString() {
        // Returns the raw token rather than a description of the object, so concatenating or
        // logging a UserToken yields the token itself.
        return tokenStr;
    }

    public int getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public int getOrganizeId() {
        return organizeId;
    }


    /**
     * Although this is an instance method, it acts only on shared state: preferences, both static
     * caches and test mode. It leaves the fields of this instance as they were.
     */
    public void invalidate(excuteLoginOut out) {
        //移除本地的关于个人的一切信息（如员工ID，公司ID等）
        UpdateCommonUnitedTask.getInstance().refreshProfile();
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, HRTOKENKEY);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, USERIDKEY);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, PHONE);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEEIDKEY);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEENAMEKEY);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, ORGANIZEIDKEY);
        // Tenant entries live in a different preference file, login_cache, and are removed
        // together with the token keys.
        PreferenceHelper.d(AppContext.getInstance(), "login_cache", "tenant_info");
        PreferenceHelper.d(AppContext.getInstance(), "login_cache", "tenant_id");

        //移除本地的关于模拟测试的一切信息（如员工ID，公司ID等）
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, HRTOKENKEY_TEST);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, USERIDKEY_TEST);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, PHONE_TEST);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEEIDKEY_TEST);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, EMPLOYEENAMEKEY_TEST);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, ORGANIZEIDKEY_TEST);
        PreferenceHelper.d(AppContext.getInstance(), "login_cache", "tenant_info_test");
        PreferenceHelper.d(AppContext.getInstance(), "login_cache", "tenant_id_test");
        //模拟用户模式设置为否
        AppContext.getInstance().setTestMode(false);
        PreferenceHelper.d(AppContext.getInstance(), LOCALTOKENFILE, IS_TEST);
        //清空内存中存储的个人信息（置为null)
        testToken = null;
        // Both caches are dropped after the preferences, so a following getLocalStoredToken cannot
        // return a stale instance and finds no token.
        storedToken = null;
        //登出环信
        DemoHelper.getInstance().logout((EMCallBack) null);
        if (out != null) {
            out.isLoginOut();
        }
    }

    /**
     * Listener for invalidate; isLoginOut is called once, at the end, when a non-null listener is
     * passed.
     */
    public interface excuteLoginOut {
        void isLoginOut();
    }
}
