/**
 * Stand-in for AndPermission's Permission: a(context, permissions) (minified transformText) turns
 * permission names into the names of their groups as shown to the user, each once.
 */
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Permission {

    private Permission() {
    }

    /**
     * The context is ignored and the group names are fixed Chinese strings, where the library
     * reads localized names from its string resources through the context.
     */
    public static List<String> a(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = groupName(permission);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private static String groupName(String permission) {
        switch (permission) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return "日历";
            case Manifest.permission.CAMERA:
                return "相机";
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return "通讯录";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "位置信息";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风";
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                return "电话";
            case Manifest.permission.BODY_SENSORS:
                return "身体传感器";
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                return "短信";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储空间";
            default:
                return permission;
        }
    }
}
