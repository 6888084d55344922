/*
 * Wraps an SSID in double quotes when running below the Lollipop API level and leaves it unchanged
 * otherwise; the method is reached through one shared instance.
 */
package cn.fenletro.hrbp.utils.wifi;

import android.os.Build;

public class SSIDUtil {

    private static final SSIDUtil INSTANCE = new SSIDUtil();

    public static SSIDUtil getInstance() {
        return INSTANCE;
    }

    private SSIDUtil() {
        super();
    }

    public String quoteSsid(final String ssid) {
        // Quote the SSID on versions before Lollipop
        String escapedSsid = ssid;

        // On API 19, for example, MyNet becomes "MyNet" with quotes; a null SSID becomes the
        // quoted text null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            escapedSsid = "\"" + ssid + "\"";
        }

        return escapedSsid;
    }
}
