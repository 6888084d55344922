/**
 * Stand-in for React Native's ReactInstanceManager. There is no JS engine or bundle: the React
 * context is made at once (createReactContextInBackground, or the first startReactApplication)
 * with the native modules of the registered packages, so a run can reach a module through
 * getCurrentReactContext().getNativeModule(X.class) and call its methods as JS would. Host
 * lifecycle calls set the context's current activity; activity results and new intents go to the
 * context's ActivityEventListeners; back is not handled by any JS, so it goes straight to the
 * host's DefaultHardwareBackBtnHandler.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";

    private final Application application;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private LifecycleState lifecycleState;
    private ReactApplicationContext currentContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages, boolean useDeveloperSupport,
                         LifecycleState initialLifecycleState) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
        this.useDeveloperSupport = useDeveloperSupport;
        this.lifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Makes the React context now (there is no bundle to load). */
    public synchronized void createReactContextInBackground() {
        // A second call returns quietly here; the library asserts that the context is created only
        // once and builds it on a background thread, so it is ready only later.
        if (currentContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        // Only the registered packages' modules are registered; the library also adds its core
        // modules.
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.registerNativeModules(modules);
        if (currentActivity != null && lifecycleState == LifecycleState.RESUMED) {
            context.onHostResume(currentActivity);
        }
        currentContext = context;
    }

    public synchronized boolean hasStartedCreatingInitialContext() {
        return currentContext != null;
    }

    public synchronized ReactContext getCurrentReactContext() {
        return currentContext;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public synchronized void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backBtnHandler = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
        if (currentContext != null) {
            currentContext.onHostResume(activity);
        }
    }

    public synchronized void onHostPause(Activity activity) {
        // A pause from another activity is ignored here; the library asserts it is the current
        // activity.
        if (activity != currentActivity) {
            return;
        }
        lifecycleState = LifecycleState.BEFORE_RESUME;
        backBtnHandler = null;
        if (currentContext != null) {
            currentContext.onHostPause();
        }
    }

    public synchronized void onHostDestroy(Activity activity) {
        if (activity != currentActivity) {
            return;
        }
        currentActivity = null;
        backBtnHandler = null;
        lifecycleState = LifecycleState.BEFORE_CREATE;
        if (currentContext != null) {
            currentContext.onHostDestroy();
        }
    }

    /** No JS handles back here, so the host's default back handling runs. */
    public void onBackPressed() {
        DefaultHardwareBackBtnHandler handler;
        synchronized (this) {
            handler = backBtnHandler;
        }
        if (handler != null) {
            handler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = getCurrentReactContext();
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        ReactContext context = getCurrentReactContext();
        if (context != null) {
            context.onNewIntent(currentActivity, intent);
        }
    }

    /** There is no packager or JS debugger to offer, so this only logs. */
    public void showDevOptionsDialog() {
        Log.i(TAG, useDeveloperSupport ? "developer options: no JS packager in this build" : "developer support is off");
    }
}
