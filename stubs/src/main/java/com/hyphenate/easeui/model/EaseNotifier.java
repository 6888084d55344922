/** Stand-in for EaseUI's model.EaseNotifier: vibrates and plays the default notification sound for a new message (at most once a second). */
package com.hyphenate.easeui.model;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.util.Log;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    private static final String TAG = "EaseNotifier";
    private static final long MIN_INTERVAL_MS = 1000;

    private final Context appContext;
    private long lastNotifyTime;

    public EaseNotifier(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void vibrateAndPlayTone(EMMessage message) {
        long now = System.currentTimeMillis();
        if (message == null || now - lastNotifyTime < MIN_INTERVAL_MS) {
            return;
        }
        lastNotifyTime = now;
        try {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }
            // Plays the sound whatever the ringer mode, whereas EaseUI's notifier skips it when
            // the phone is set to silent.
            Ringtone ringtone = RingtoneManager.getRingtone(appContext,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot notify", e);
        }
    }
}
