/** Stand-in for BGA QRCode's core.BGAQRCodeUtil: the debug-log switch (setDebug, minified a). */
package cn.bingoogolapple.qrcode.core;

public class BGAQRCodeUtil {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        // The flag is only stored here, while the library also turns its debug logging on or off
        // by it.
        debug = isDebug;
    }

    /** Minified name of setDebug. */
    public static void a(boolean isDebug) {
        setDebug(isDebug);
    }

    public static boolean isDebug() {
        return debug;
    }
}
