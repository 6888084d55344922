/*
 * Reports whether any permission in a given set is still denied, checking each one against the
 * application context.
 */
package cn.fenletro.hrbp.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Description: 权限校验类
 */
public class PermissionsChecker {

    private final Context appContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so the checker holds no reference to the passed activity.
        appContext = context.getApplicationContext();
    }

    /**
     * 判断是否存在被拒绝的权限
     * @param permissions 权限集合
     * @return true 存在非法权限，false 不存在非法权限
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission; an empty array returns false.
        boolean hasDeniedPermission = false;
        for (String permission : permissions) {
            hasDeniedPermission = isDenied(permission);
            if (hasDeniedPermission) break;
        }
        return hasDeniedPermission;
    }

    private boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_DENIED;
    }

}
