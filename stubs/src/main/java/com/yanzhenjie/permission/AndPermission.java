/**
 * Stand-in for AndPermission 2.x (all members minified, as the app calls them). Requests do not
 * show the system dialog: a request grants what the Context already holds
 * (ContextCompat.checkSelfPermission) and reports, on the main looper, to the granted Action when
 * all are held or to the denied Action with the missing ones.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.List;

public final class AndPermission {

    private AndPermission() {
    }

    /** Starts a request chain from a Context (minified with(Context)). */
    public static Boot a(Context context) {
        return new Boot(context, null);
    }

    /** Starts a request chain from a support Fragment (minified with(Fragment)). */
    public static Boot a(Fragment fragment) {
        return new Boot(fragment.getContext(), fragment);
    }

    /**
     * True when some of the denied permissions can no longer be asked for with an explanation
     * (minified hasAlwaysDeniedPermission): the Activity would not show a rationale for them.
     * From a Context that is no Activity, this is false.
     */
    public static boolean a(Context context, List<String> deniedPermissions) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** As a(Context, List), asked through the Fragment. */
    public static boolean a(Fragment fragment, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
