/** Stand-in for the Baidu Map SDK's common.SysOSUtil: the display density in dpi. */
package com.baidu.mapapi.common;

import android.content.res.Resources;

public class SysOSUtil {
    public static int getDensityDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
