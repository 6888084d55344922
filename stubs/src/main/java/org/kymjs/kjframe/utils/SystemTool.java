/** Stand-in for KJFrame's SystemTool: the app's version name and code from the package manager. */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class SystemTool {
    private SystemTool() {
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** getAppVersionName(context): "" when the package is unknown. */
    public static String g(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** getAppVersionCode(context): -1 when the package is unknown. */
    public static int h(Context context) {
        PackageInfo info = info(context);
        return info == null ? -1 : info.versionCode;
    }

    public static int getAppVersionCode(Context context) {
        return h(context);
    }
}
