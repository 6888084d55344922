/**
 * Part of the AndPermission stand-in: one runtime permission request. a(Action) is the granted
 * callback (minified onGranted), b(Action) the denied one (minified onDenied); b(), u_() and y_()
 * are the minified names of start(). Starting checks each permission with
 * ContextCompat.checkSelfPermission and reports on the main looper: granted with every permission
 * when all are held, else denied with the ones that are not.
 */
package com.yanzhenjie.permission.runtime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.yanzhenjie.permission.Action;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {

    private final Context context;
    private final List<String> permissions;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    public PermissionRequest(Context context, List<String> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public PermissionRequest a(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest b(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void b() {
        start();
    }

    public void u_() {
        start();
    }

    public void y_() {
        start();
    }

    /**
     * No system dialog is shown, so a permission not yet held stays denied, where the library asks
     * the user and reports only after the answer.
     */
    private void start() {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context == null
                    || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        final List<String> all = new ArrayList<>(permissions);
        final Action<List<String>> grantedAction = granted;
        final Action<List<String>> deniedAction = denied;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (missing.isEmpty()) {
                    if (grantedAction != null) {
                        grantedAction.a(all);
                    }
                } else if (deniedAction != null) {
                    deniedAction.a(missing);
                }
            }
        });
    }
}
