/**
 * Stand-in for AndPermission's Setting: b() (minified start) opens the system page of this app's
 * details, where the user can grant permissions; the Action given with a(...) (minified
 * onComeback) runs when one of the app's activities resumes after that page was left.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

public class Setting {

    /** Told when the user comes back from the settings page (minified onAction). */
    public interface Action {
        void a();
    }

    private final Context context;
    private Action comeback;

    public Setting(Context context) {
        this.context = context;
    }

    /** Sets the come-back action (minified onComeback). */
    public Setting a(Action comeback) {
        this.comeback = comeback;
        return this;
    }

    /** Opens the app details settings page (minified start). */
    public void b() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (comeback != null) {
            Context app = context.getApplicationContext();
            if (app instanceof Application) {
                watchComeback((Application) app, comeback);
            }
        }
        context.startActivity(intent);
    }

    /**
     * The library learns of the return through its own bridge activity's result; here the first
     * pause of any of the app's activities, then any resume, counts as coming back, and the action
     * runs once.
     */
    private static void watchComeback(final Application app, final Action action) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean left;

            @Override
            public void onActivityPaused(Activity activity) {
                left = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (left) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    action.a();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
