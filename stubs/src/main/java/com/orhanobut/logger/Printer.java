/** Stand-in for Logger's Printer: logs under one tag through android.util.Log. */
package com.orhanobut.logger;

import android.util.Log;

public class Printer {
    private final String tag;

    Printer(String tag) {
        this.tag = tag == null || tag.isEmpty() ? Logger.DEFAULT_TAG : tag;
    }

    /** d(object): debug log of the object's text. */
    public void a(Object object) {
        Log.d(tag, String.valueOf(object));
    }

    /** d(message, args): debug log of the formatted message. */
    public void d(String message, Object... args) {
        Log.d(tag, Logger.format(message, args));
    }

    public void d(Object object) {
        a(object);
    }

    /** e(message, args): error log of the formatted message. */
    public void b(String message, Object... args) {
        Log.e(tag, Logger.format(message, args));
    }
}
