/*
 * Builds an intent for the maker's permission screen, chosen by a lower-cased Build.MANUFACTURER.
 * It falls back to the app-details page of the system settings when the maker is not one of the
 * three handled or no activity on the phone answers that intent.
 */
package cn.fenletro.hrbp.utils.permissions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Opens the page where the user grants this app its permissions: the permission manager of the
 * phone maker's system where there is one, else the app's page in the system settings.
 */
public class PermissionPageUtils {

    private final Activity activity;

    public PermissionPageUtils(Activity activity) {
        this.activity = activity;
    }

    public void openPermissionPage() {
        String packageName = activity.getPackageName();
        // Lower-cased with Locale.US so the contains checks match however the maker spells its
        // name; a null value becomes "" and matches none.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        Intent intent = null;
        if (maker.contains("xiaomi")) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", packageName);
        } else if (maker.contains("meizu")) {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
        } else if (maker.contains("huawei")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
        }
        // resolveActivity returns null when no installed activity handles the intent, so a missing
        // maker screen leads to the settings page instead of a failed startActivity.
        if (intent == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
        }
        activity.startActivity(intent);
    }
}
