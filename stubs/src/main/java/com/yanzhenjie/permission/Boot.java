/**
 * Part of the AndPermission stand-in: what AndPermission.a(context) returns. a() leads to runtime
 * permissions (and the settings page), b() to installing a package.
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.yanzhenjie.permission.install.InstallRequest;
import com.yanzhenjie.permission.runtime.RuntimeOption;

/**
 * Only runtime and install are here; the library's options also cover overlay, notification and
 * setting requests.
 */
public class Boot {

    private final Context context;
    private final Fragment fragment;

    Boot(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /** Runtime permissions (minified runtime()). */
    public RuntimeOption a() {
        return new RuntimeOption(context, fragment);
    }

    /** Package install (minified install()). */
    public InstallRequest b() {
        return new InstallRequest(context);
    }
}
