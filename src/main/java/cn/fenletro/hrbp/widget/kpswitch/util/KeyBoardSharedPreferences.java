/*
 * Stores a single int, the keyboard height, in a private preferences file. KeyboardUtil writes it
 * each time it measures a new height, and panels read it when they are attached.
 */
package cn.fenletro.hrbp.widget.kpswitch.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the last measured soft keyboard height, so a panel can take that height before the
 * keyboard is shown again.
 */
public class KeyBoardSharedPreferences {

    private static final String FILE_NAME = "keyboard.common";
    private static final String KEY_KEYBOARD_HEIGHT = "sp.key.keyboard.height";

    public static int getKeyboardHeight(Context context, int defaultHeight) {
        return prefs(context).getInt(KEY_KEYBOARD_HEIGHT, defaultHeight);
    }

    static void save(Context context, int keyboardHeight) {
        // apply updates the in-memory value at once and writes to disk asynchronously, so an
        // immediate read already sees the new height.
        prefs(context).edit().putInt(KEY_KEYBOARD_HEIGHT, keyboardHeight).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
