/** Stand-in for KJFrame's PreferenceHelper: reads and writes SharedPreferences by file name and key. */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** write(context, file, key, boolean). */
    public static void a(Context context, String fileName, String k, boolean v) {
        prefs(context, fileName).edit().putBoolean(k, v).commit();
    }

    /** write(context, file, key, int). */
    public static void a(Context context, String fileName, String k, int v) {
        prefs(context, fileName).edit().putInt(k, v).commit();
    }

    /** write(context, file, key, String). */
    public static void a(Context context, String fileName, String k, String v) {
        prefs(context, fileName).edit().putString(k, v).commit();
    }

    public static void write(Context context, String fileName, String k, boolean v) {
        a(context, fileName, k, v);
    }

    /** readInt(context, file, key): 0 when the key is absent. */
    public static int a(Context context, String fileName, String k) {
        return b(context, fileName, k, 0);
    }

    /** readBoolean(context, file, key, default). */
    public static boolean b(Context context, String fileName, String k, boolean defValue) {
        return prefs(context, fileName).getBoolean(k, defValue);
    }

    /** readInt(context, file, key, default). */
    public static int b(Context context, String fileName, String k, int defValue) {
        return prefs(context, fileName).getInt(k, defValue);
    }

    /** readString(context, file, key, default). */
    public static String b(Context context, String fileName, String k, String defValue) {
        return prefs(context, fileName).getString(k, defValue);
    }

    public static boolean readBoolean(Context context, String fileName, String k, boolean defValue) {
        return b(context, fileName, k, defValue);
    }

    /** readString(context, file, key): "" when the key is absent. */
    public static String c(Context context, String fileName, String k) {
        return b(context, fileName, k, "");
    }

    public static String readString(Context context, String fileName, String k) {
        return c(context, fileName, k);
    }

    /** remove(context, file, key). */
    public static void d(Context context, String fileName, String k) {
        prefs(context, fileName).edit().remove(k).commit();
    }
}
