/*
 * Wraps AndPermission to request runtime permissions from a Fragment and reports the outcome
 * through a PermissionsRequestListener. Both request methods store the listener in a shared field
 * before building the request, and the callbacks read that field when they fire.
 * requestWithFailureDialog differs only on denial: a check on the fragment and the denied list
 * decides between showing showAlwaysFailedDialog and reporting onPermissionsDenied directly. In
 * that dialog, cancel reports a denial, while the setting button opens settings and calls no
 * listener.
 */
package cn.fenletro.hrbp.utils.permissions;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import java.util.List;

/**
 * Description: 权限申请工具类
 */
public class PermissionsUtils {
    /**
     * Overwritten by every request call, so on a shared instance pending callbacks report to the
     * most recently passed listener; a null listener is skipped.
     */
    private PermissionsRequestListener listener;

    public void request(Fragment fragment, String[] permissions, PermissionsRequestListener listener) {
        this.listener = listener;
        // The callbacks read the field through PermissionsUtils.this when they run, not the
        // listener argument captured now.
        AndPermission.a(fragment).a().a(permissions)
                .a(new Action<List<String>>() {
                    @Override
                    public void a(List<String> permissions) {
                        // Permissions are granted.
                        if (PermissionsUtils.this.listener != null) {
                            PermissionsUtils.this.listener.onPermissionsGranted();
                        }
                    }
                }).b(new Action<List<String>>() {
            @Override
            public void a(@NonNull List<String> permissions) {
                // Permissions are denied.
                if (PermissionsUtils.this.listener != null) {
                    PermissionsUtils.this.listener.onPermissionsDenied();
                }
            }
        }).u_();
    }

    public void requestWithFailureDialog(final Fragment fragment, String[] permissions, PermissionsRequestListener listener) {
        this.listener = listener;
        AndPermission.a(fragment).a().a(permissions)
                .a(new Action<List<String>>() {
                    @Override
                    public void a(List<String> permissions) {
                        // Permissions are granted.
                        if (PermissionsUtils.this.listener != null) {
                            PermissionsUtils.this.listener.onPermissionsGranted();
                        }
                    }
                }).b(new Action<List<String>>() {
            @Override
            public void a(@NonNull List<String> permissions) {
                // Permissions are denied.
                // 判断用户是不是不再提醒了。
                if (AndPermission.a(fragment, permissions)) {
                    // 弹窗提醒用户去开启权限。
                    showAlwaysFailedDialog(fragment.getActivity(), permissions);
                } else if (PermissionsUtils.this.listener != null) {
                    // Reached only when the check above is false; if it is true, the dialog
                    // handles the outcome instead.
                    PermissionsUtils.this.listener.onPermissionsDenied();
                }

            }
        }).u_();
    }

    public void showAlwaysFailedDialog(Context context, List<String> deniedPermissions) {
        // Joins the strings returned for the denied list, one per line, into the message
        // resource's format argument.
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.a(context, deniedPermissions)));

        // Not cancelable, so the dialog closes only through one of its two buttons, and the cancel
        // button is the only path in it that reports a denial.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the shared field, so it reaches whichever listener the last
                        // request call stored.
                        if (listener != null) listener.onPermissionsDenied();
                    }
                })
                .show();
    }

    private void openSettings() {
        // Built from the application instance rather than the dialog's context; its Setting.Action
        // only shows a toast, and no listener is called on this path.
        AndPermission.a(AppContext.getInstance()).a().a().a(new Setting.Action() {
            @Override
            public void a() {
                Toast.makeText(AppContext.getInstance(), R.string.message_setting_comeback, Toast.LENGTH_SHORT).show();
            }
        }).b();
    }
}
