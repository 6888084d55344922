package cn.fenletro.hrbp.utils.wifi;

import android.util.Log;

public class LogUtil {

    /**
     * A true force skips the system check and always allows logging.
     */
    public static boolean isLoggable(String tag,
                                     int level, boolean force) {

        // Tags longer than 23 characters are shortened before the check
        return force || Log.isLoggable(tag.length() > 23 ? tag.substring(0, 22) : tag, level);
    }
}
