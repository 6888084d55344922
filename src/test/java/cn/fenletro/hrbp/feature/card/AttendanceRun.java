/*
 * Static helpers that set up the phone's surroundings for attendance tests and read back what the
 * app showed and stored. The position goes through two system properties that stay set until leave
 * clears them, so standAt and leave bracket each test. Permissions, WiFi and connectivity go
 * through Robolectric shadows of the application's system services. The popup readers walk the
 * newest popup's view tree. punches filters the server's attendance_cards table to one employee
 * and today's date.
 */
package cn.fenletro.hrbp.feature.card;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the attendance tests do as the user or the phone does it: stand somewhere (the location
 * stand-in's settings), join a WiFi, allow the permissions, read the popups, and hand a page's
 * result back to the page that opened it.
 */
public final class AttendanceRun {

    /** 芬乐科技大厦, a place of the seed's clock rule of 芬乐科技 (range 300 m). */
    public static final double OFFICE_LATITUDE = 31.188;
    public static final double OFFICE_LONGITUDE = 121.4365;

    private AttendanceRun() {
    }

    /** The phone's position, as the location stand-in reports it from now on. */
    public static void standAt(double latitude, double longitude) {
        // System properties are process-wide, so this position outlives the test and reaches later
        // tests unless leave runs.
        System.setProperty("hrbp.location.latitude", String.valueOf(latitude));
        System.setProperty("hrbp.location.longitude", String.valueOf(longitude));
    }

    /**
     * Removes both properties so the next test starts with no position set; tearDown calls it
     * after the app stops.
     */
    public static void leave() {
        System.clearProperty("hrbp.location.latitude");
        System.clearProperty("hrbp.location.longitude");
    }

    /** The user allows location and storage when the system asks. */
    public static void allowLocation() {
        // All four are granted in one call on the application's shadow, so later permission checks
        // find them already held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The phone joins a WiFi access point. */
    public static void joinWifi(String bssid, String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        // The SSID is stored exactly as passed; callers wrap it in double quotes, the form Android
        // reports SSIDs in.
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A connected TYPE_WIFI NetworkInfo is set both as the WiFi entry and as the active
        // network. Code asking ConnectivityManager either way then sees WiFi up, matching
        // WifiManager's connection info.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Lets the clock run (location fixes, delayed posts, layout) while the main looper works. */
    public static void clockRuns(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The texts that the newest popup window shows. */
    public static List<String> popupTexts() {
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> texts = new ArrayList<>();
        // A dismissed popup is still the latest one, so the isShowing check is what makes a closed
        // popup yield an empty list.
        if (popup != null && popup.isShowing()) {
            collect(popup.getContentView(), texts);
        }
        return texts;
    }

    /**
     * Returns the newest popup even if it was dismissed, or null if none was ever shown.
     */
    public static PopupWindow popup() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops here and skips its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped; texts are added in depth-first order of the tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The employee's punches in the server's store, oldest first. */
    public static List<JsonObject> punches(AppRun run, int employeeId) {
        // Today is formatted in the default time zone as yyyy-MM-dd and compared with each card's
        // date string. A card with another date, or with no date, is left out.
        return run.server.store().where("attendance_cards",
                c -> c.get("employee_id").getAsInt() == employeeId && c.has("date")
                        && c.get("date").getAsString().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
    }

    /** A punch's time as the app shows it. */
    public static String clock(JsonObject punch) {
        // stamp is read as seconds and multiplied by 1000 for Date; HH:mm uses the default time
        // zone and locale.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(punch.get("stamp").getAsLong() * 1000));
    }

    public static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first shown view of the type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // isShown also requires every ancestor to be visible. A matching root that is not shown is
        // passed over, and its children are searched instead.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The search is depth-first, so the first match in child order wins.
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
