/*
 * Reads and writes one boolean in a private preferences file. Every DemoModel opens the same file,
 * so all instances see the same value. apply() makes a write visible to later reads at once and
 * finishes the disk write in the background.
 */
package cn.fenletro.hrbp.im;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * IM settings kept in preferences: whether a new chat message is announced with vibration and
 * sound. NotificationSetFragment keeps it in step with the server's do-not-disturb flag; the
 * notifier of DemoHelper reads it.
 */
public class DemoModel {
    private static final String PREFS_NAME = "im_settings";
    private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";

    private final SharedPreferences preferences;

    public DemoModel(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setMsgNotification(boolean enabled) {
        preferences.edit().putBoolean(KEY_MSG_NOTIFICATION, enabled).apply();
    }

    /**
     * On until the user turns it off.
     */
    public boolean isMsgNotification() {
        return preferences.getBoolean(KEY_MSG_NOTIFICATION, true);
    }
}
