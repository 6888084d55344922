/** Stand-in for KJFrame's DensityUtils: dp/sp/px conversions, screen size and status bar height. */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtils {
    private DensityUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** dip2px(context, dp). */
    public static int a(Context context, float dpValue) {
        return (int) (dpValue * metrics(context).density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return a(context, dpValue);
    }

    /** getScreenW(context): the screen width in px. */
    public static int b(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenW(Context context) {
        return b(context);
    }

    /** getScreenH(context): the screen height in px. */
    public static int c(Context context) {
        return metrics(context).heightPixels;
    }

    /** px2sp(context, px). */
    public static int c(Context context, float pxValue) {
        return (int) (pxValue / metrics(context).scaledDensity + 0.5f);
    }

    /** The screen height in px (the full display, status bar included). */
    public static int d(Context context) {
        return metrics(context).heightPixels;
    }

    /** sp2px(context, sp). */
    public static int d(Context context, float spValue) {
        return (int) (spValue * metrics(context).scaledDensity + 0.5f);
    }

    /** The status bar height in px. */
    public static int e(Context context) {
        return f(context);
    }

    /** getStatusBarH(context): the status bar height in px, 0 when the system names none. */
    public static int f(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
