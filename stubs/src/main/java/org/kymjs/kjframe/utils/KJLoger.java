/** Stand-in for KJFrame's KJLoger: debug logging through android.util.Log. */
package org.kymjs.kjframe.utils;

import android.util.Log;

public final class KJLoger {
    private static final String TAG = "KJLoger";

    private KJLoger() {
    }

    /** debug(msg). */
    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        a(msg);
    }
}
