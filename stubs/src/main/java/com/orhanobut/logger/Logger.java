/** Stand-in for orhanobut Logger: static logging through android.util.Log under a default or given tag. */
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {
    static final String DEFAULT_TAG = "PRETTY_LOGGER";

    private Logger() {
    }

    static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        // The library always runs String.format here, which drops unused arguments and throws on a
        // bad pattern; this stub instead appends the arguments after spaces in both cases.
        if (message.indexOf('%') >= 0) {
            try {
                return String.format(message, args);
            } catch (java.util.IllegalFormatException ignored) {
                // falls through to the plain join below
            }
        }
        // A message without format specifiers keeps its arguments, joined after it.
        StringBuilder sb = new StringBuilder(message);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }

    /** t(tag): a printer for one log call under this tag. */
    public static Printer a(String tag) {
        return new Printer(tag);
    }

    public static Printer t(String tag) {
        return a(tag);
    }

    /** d(object). */
    public static void a(Object object) {
        Log.d(DEFAULT_TAG, String.valueOf(object));
    }

    /** d(message, args). */
    public static void a(String message, Object... args) {
        Log.d(DEFAULT_TAG, format(message, args));
    }

    public static void d(Object object) {
        a(object);
    }

    public static void d(String message, Object... args) {
        a(message, args);
    }

    /** e(message, args). */
    public static void b(String message, Object... args) {
        Log.e(DEFAULT_TAG, format(message, args));
    }
}
