/**
 * Stand-in for JPush's JPushInterface. No push cloud is here: the registration id is a stable
 * random id kept in this app's preferences, and a run delivers a push itself with
 * {@link #deliverNotificationOpened} or {@link #deliverMessage}, which broadcast to the app the
 * same intents (actions and extras) that the real SDK sends to the app's push receiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static int nextNotificationId = 1;

    /**
     * Only logs the flag, while the SDK switches its own debug logging with it.
     */
    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "debug mode " + debug);
    }

    /** Starts the push service: the registration id is made (once) and broadcast as the SDK does. */
    public static void init(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context));
        send(context, intent);
    }

    /** This device's registration id: made once, then the same for every later call. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            byte[] bytes = new byte[9];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            id = sb.toString();
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    /**
     * Plays the push cloud: a notification with this title, alert text and extras JSON (may be
     * null) is shown and then tapped, so the app gets NOTIFICATION_RECEIVED and then
     * NOTIFICATION_OPENED with EXTRA_NOTIFICATION_TITLE, EXTRA_ALERT, EXTRA_EXTRA and
     * EXTRA_NOTIFICATION_ID.
     */
    public static void deliverNotificationOpened(Context context, String title, String alert, String extrasJson) {
        int id;
        synchronized (JPushInterface.class) {
            id = nextNotificationId++;
        }
        for (String action : new String[] {ACTION_NOTIFICATION_RECEIVED, ACTION_NOTIFICATION_OPENED}) {
            Intent intent = new Intent(action);
            intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
            intent.putExtra(EXTRA_ALERT, alert);
            intent.putExtra(EXTRA_EXTRA, extrasJson == null ? "{}" : extrasJson);
            intent.putExtra(EXTRA_NOTIFICATION_ID, id);
            send(context, intent);
        }
    }

    /**
     * Plays the push cloud for a custom (in-app) message: the app gets MESSAGE_RECEIVED with
     * EXTRA_TITLE, EXTRA_MESSAGE, EXTRA_EXTRA and EXTRA_MSG_ID.
     */
    public static void deliverMessage(Context context, String title, String message, String extrasJson) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson == null ? "{}" : extrasJson);
        intent.putExtra(EXTRA_MSG_ID, String.valueOf(System.currentTimeMillis()));
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
