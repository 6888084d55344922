/**
 * Part of the AndPermission stand-in: the runtime-permission option. a(permissions...) and
 * a(groups...) (minified permission(...)) make a PermissionRequest; a() (minified setting()) leads
 * to the app's settings page.
 */
package com.yanzhenjie.permission.runtime;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.yanzhenjie.permission.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RuntimeOption {

    private final Context context;
    private final Fragment fragment;

    public RuntimeOption(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public PermissionRequest a(String... permissions) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, permissions);
        // The Fragment is not passed on: requests check only the Context, where the library asks
        // through the Fragment or Activity.
        return new PermissionRequest(context, list);
    }

    public PermissionRequest a(String[]... groups) {
        List<String> list = new ArrayList<>();
        for (String[] group : groups) {
            for (String permission : group) {
                if (!list.contains(permission)) {
                    list.add(permission);
                }
            }
        }
        return new PermissionRequest(context, list);
    }

    public Setting a() {
        return new Setting(context);
    }
}
