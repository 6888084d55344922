/*
 * Holds the process-wide state that the app's screens share: a static reference to itself,
 * services built on first use, beans the screens hand to each other, and a few flags kept in
 * SharedPreferences. onCreate must run before the static accessors return anything but null, and
 * it also sets up the file downloader and the IM helper. A lifecycle callback counts started
 * activities, so isForeground needs no help from any screen. The persisted flags are read from
 * preferences on every call, so nothing here holds a copy that can go stale, while the bean fields
 * live only as long as the process.
 */
package cn.fenletro.hrbp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.fenletro.hrbp.bean.ApprovalConfig;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.bean.attendance.VacateRender;
import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.react.PluginModule;
import cn.fenletro.hrbp.service.location.LocationService;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.hyphenate.chat.EMClient;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The application: the one instance that the app's code reaches as its Context, and the state of
 * the session that its screens share.
 */
public class AppContext extends Application {

    /**
     * Preference file and keys of the values kept across starts. Test mode lives beside the token
     * keys it selects (UserToken.invalidate removes it there); the home page type and the
     * exemption from clocking come with the login and are needed before the home page asks again.
     */
    private static final String LOGIN_CACHE = "login_cache";
    /**
     * Int key, read as 0 until a login stores a type; getHomePageType gives its coding.
     */
    private static final String KEY_HOME_PAGE_TYPE = "home_page_type";
    /**
     * Boolean key, read as false when never stored.
     */
    private static final String KEY_UN_ATTEND = "un_attend";

    /**
     * Set once in onCreate; before that both getInstance and getAppContext return null.
     */
    private static AppContext instance;

    /**
     * Only one thread, so queued tasks never overlap. A task that throws ends only its own run,
     * because the executor starts a new thread for the next one; the daemon flag keeps the thread
     * from holding the runtime open.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "hrbp-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Built under the instance lock by getLocationService; read it only through that method.
     */
    private LocationService locationService;
    /**
     * Null until getReactInstanceManager first runs; after that the process keeps one manager.
     */
    private ReactInstanceManager reactInstanceManager;

    /**
     * In memory only: null until a screen sets them, and lost when the process dies.
     */
    private MainInfo mainInfo;
    private SignInfo signInfo;
    private WorkHomeExpect workHomeExpect;
    private VacateRender vacateRender;
    private ApprovalConfig approvalConfig;
    /**
     * Start as empty lists, so they are never null unless a setter is given null. The getters
     * return the live list, so a change made through one caller is seen by every other reader.
     */
    private ArrayList<String> goAlarmCodes = new ArrayList<>();
    private ArrayList<String> afterAlarmCodes = new ArrayList<>();
    /**
     * Unread count of the app's own notifications (the message tab badge).
     */
    private int pageIndex;
    /**
     * Activities between onStart and onStop; more than 0 while the app is in the foreground.
     */
    private int startedActivities;

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Same field as getInstance, under a second name.
     */
    public static AppContext getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the helpers below run, so any code they reach that calls getInstance gets
        // this object and not null.
        instance = this;
        FileDownloader.setup(this);
        DemoHelper.getInstance().init(this);
        // The Application's onCreate finishes before any activity starts, so no start is missed
        // and the count never drops below 0.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Lifecycle callbacks come on the main thread, so the plain int needs no lock.
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Paired with onActivityStarted. Example: pressing Home stops the last visible
                // activity, the count goes from 1 to 0, and isForeground turns false.
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True while one of the app's activities is started; switching between its own pages keeps
     * it true, because the next page starts before the last one stops.
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    /**
     * Demo-data mode: the session uses the "_test" token keys and tenant cache.
     */
    public boolean isTestMode() {
        // A missing key reads as false, so a fresh install starts outside test mode.
        return getSharedPreferences(UserToken.LOCALTOKENFILE, Context.MODE_PRIVATE)
                .getBoolean(UserToken.IS_TEST, false);
    }

    public void setTestMode(boolean testMode) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next isTestMode already sees the new value.
        getSharedPreferences(UserToken.LOCALTOKENFILE, Context.MODE_PRIVATE).edit()
                .putBoolean(UserToken.IS_TEST, testMode).apply();
    }

    /**
     * Chat is on while the IM client is logged in; the message tab then shows conversations
     * instead of the app's notifications.
     */
    public boolean isImEnabled() {
        // Asks the IM client on every call instead of keeping a flag, so it follows logins and
        // logouts made anywhere in the app.
        return EMClient.getInstance().isLoggedInBefore();
    }

    public boolean isUnAttend() {
        // A missing key reads as false.
        return loginCache().getBoolean(KEY_UN_ATTEND, false);
    }

    public void setUnAttend(boolean unAttend) {
        loginCache().edit().putBoolean(KEY_UN_ATTEND, unAttend).apply();
    }

    /**
     * The home page type as the server keeps it: 0 none chosen, else the page index + 1.
     */
    public int getHomePageType() {
        // Example: page index 2 is stored as 3. A fresh install reads 0, the same as no choice
        // made.
        return loginCache().getInt(KEY_HOME_PAGE_TYPE, 0);
    }

    public void setHomePageType(int homePageType) {
        loginCache().edit().putInt(KEY_HOME_PAGE_TYPE, homePageType).apply();
    }

    /**
     * One helper, so every read and write of these keys uses the same file in private mode.
     */
    private SharedPreferences loginCache() {
        return getSharedPreferences(LOGIN_CACHE, Context.MODE_PRIVATE);
    }

    public MainInfo getMainInfo() {
        return mainInfo;
    }

    public void setMainInfo(MainInfo mainInfo) {
        this.mainInfo = mainInfo;
    }

    public SignInfo getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(SignInfo signInfo) {
        this.signInfo = signInfo;
    }

    public WorkHomeExpect getWorkHomeExpect() {
        return workHomeExpect;
    }

    public void setWorkHomeExpect(WorkHomeExpect workHomeExpect) {
        this.workHomeExpect = workHomeExpect;
    }

    public void setVacateRender(VacateRender vacateRender) {
        this.vacateRender = vacateRender;
    }

    public void setApprovalConfig(ApprovalConfig approvalConfig) {
        this.approvalConfig = approvalConfig;
    }

    public ArrayList<String> getGoAlarmCodes() {
        return goAlarmCodes;
    }

    public void setGoAlarmCodes(ArrayList<String> goAlarmCodes) {
        this.goAlarmCodes = goAlarmCodes;
    }

    public ArrayList<String> getAfterAlarmCodes() {
        return afterAlarmCodes;
    }

    public void setAfterAlarmCodes(ArrayList<String> afterAlarmCodes) {
        this.afterAlarmCodes = afterAlarmCodes;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * One background thread shared by the cache update tasks, so they run in the order queued.
     */
    public Executor getExecutor() {
        return executor;
    }

    /**
     * The one location service of the app, made on first use.
     */
    public synchronized LocationService getLocationService() {
        // The check sits inside a synchronized method, so two threads that call at the same moment
        // still share one service.
        if (locationService == null) {
            locationService = new LocationService(this);
        }
        return locationService;
    }

    /**
     * The React Native host, made on first use with the app's PluginModule registered.
     */
    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            // Developer support is off, and the manager starts in BEFORE_CREATE, the state before
            // any activity has resumed it.
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(this)
                    .addPackage(new ReactPackage() {
                        @Override
                        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                            // Each React context the manager creates gets a fresh PluginModule,
                            // the only native module this package adds.
                            return Collections.<NativeModule>singletonList(new PluginModule(reactContext));
                        }
                    })
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                    .build();
        }
        return reactInstanceManager;
    }
}
