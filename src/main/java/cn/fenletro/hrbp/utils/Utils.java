/*
 * Static helpers grouped by concern. They share only the three click clocks, which isFastClick,
 * isFastDoubleClick and isFastCall each read and move on their own, and the precompiled EMAIL and
 * PASSWORD patterns. Network checks go through activeNetwork and GetManagerUtil, and the
 * user-agent methods read the package info through AppContext.
 */
package cn.fenletro.hrbp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.common.URLs;
import cn.fenletro.hrbp.utils.wifi.GetManagerUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers: keyboard, number formats, network and location state, click throttling, the
 * app's user agent, link kinds and text checks.
 */
public class Utils {

    /**
     * Clicks closer than this to the last accepted one are dropped by isFastClick().
     */
    private static final long CLICK_INTERVAL = 500L;

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$");
    /**
     * Letters and digits only, 6 to 20 of them: "abc12" is too short and "abc12!" has a symbol.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    /**
     * Time of the last accepted click, of the last accepted double-click check and of the last
     * accepted call of isFastCall; -1 before the first, so the first one always passes.
     */
    private static long lastClickTime = -1;
    private static long lastDoubleClickTime = -1;
    private static long lastCallTime = -1;

    /**
     * Focuses view and opens the soft keyboard for it once the view is ready.
     */
    public static void showSoftInput(Context context, final View view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    /**
     * Closes the soft keyboard of the activity's focused view; does nothing for a context that is
     * not an activity.
     */
    public static void hideSoftKeyboard(Context context) {
        // An application or service context has no focused view, so nothing happens.
        if (!(context instanceof Activity)) {
            return;
        }
        View view = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The number with at most two decimals and no trailing zeros: 2.0 gives "2", 1.25 "1.25".
     */
    public static String formatDouble(double value) {
        // DecimalFormat rounds half-even and uses the default locale's separator: 1.125 gives
        // "1.12", and some locales print a comma.
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * The number rounded half up to the given decimals: (1.25, 1) gives "1.3".
     */
    public static String formatDouble(double value, int scale) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 1.005 rounds to
        // "1.01" at scale 2; toPlainString keeps the padding ("2.00") and never uses exponent
        // form.
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * The number in a DecimalFormat pattern, e.g. "0.00".
     */
    public static String formatDecimal(double value, String pattern) {
        // Same locale and half-even rounding rules as formatDouble(double).
        return new DecimalFormat(pattern).format(value);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = GetManagerUtil.getInstance().getConnectivityManager(context);
        // A missing ConnectivityManager is reported as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = GetManagerUtil.getInstance().getWifiManager(context);
        return wm != null && wm.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * BSSID of the Wi-Fi the phone is connected to, formatted as the sign-in rules key their
     * Wi-Fi (GetManagerUtil.formatMacAddress); "" when not connected.
     */
    public static String getWifiBssid(Context context) {
        // Returns "" before the Wi-Fi manager is asked whenever Wi-Fi is on but not the connected
        // network.
        if (!isWifiConnected(context)) {
            return "";
        }
        WifiInfo info = GetManagerUtil.getInstance().getWifiManager(context).getConnectionInfo();
        // A null connection info also gives "".
        return info == null ? "" : GetManagerUtil.formatMacAddress(info.getBSSID());
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when the phone can locate at all: GPS or network location is on.
     */
    public static boolean isLocationAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network location counts, so this can be true while isGpsEnabled is false.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * True for a click within CLICK_INTERVAL of the last accepted click; false (and the click
     * counts as accepted) otherwise.
     */
    public static boolean isFastClick() {
        // Shares lastClickTime with isFastClick(long), so both throttle the same clicks.
        return isFastClick(CLICK_INTERVAL);
    }

    public static boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks do not move the clock. With 500 ms, clicks at 1000, 1300 and 1600 ms are
        // accepted, dropped and accepted, since 1600 is measured from 1000. elapsedRealtime counts
        // from boot and is not moved by wall-clock changes.
        if (lastClickTime >= 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Like isFastClick(interval), with its own clock: a title-bar button checks it before it hands
     * the click on to a page, whose own isFastClick check must still let that click through.
     */
    public static boolean isFastDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastDoubleClickTime >= 0 && now - lastDoubleClickTime < interval) {
            return true;
        }
        lastDoubleClickTime = now;
        return false;
    }

    /**
     * Like isFastClick for a stream of calls that are not clicks (e.g. volume updates), with its
     * own clock so that it never drops a click.
     */
    public static boolean isFastCall(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastCallTime >= 0 && now - lastCallTime < interval) {
            return true;
        }
        lastCallTime = now;
        return false;
    }

    /**
     * The system's HTTP user agent, or the device info when there is none.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return TextUtils.isEmpty(agent) ? getDeviceInfo() : agent;
    }

    /**
     * The app's user agent: base followed by "HRBP/" and the app version.
     */
    public static String getUserAgent(String base) {
        String version = "";
        Context context = AppContext.getInstance();
        try {
            // The version is read from the installed package on every call.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed lookup or a null versionName leaves "HRBP/" with no version. A null or empty
        // base returns this part alone; otherwise the result is base, a space, then this part.
        String app = "HRBP/" + version;
        return TextUtils.isEmpty(base) ? app : base + " " + app;
    }

    public static String getDeviceInfo() {
        // Gives "Android <release>; <maker> <model>" from the Build fields.
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * A bare address without a scheme (e.g. www.example.com), which opens in the system browser.
     */
    public static boolean isExternalLink(String url) {
        return !TextUtils.isEmpty(url) && !url.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*");
    }

    /**
     * A link marked to open in the app's own browser page.
     */
    public static boolean isAppBrowserLink(String url) {
        // Matched anywhere in the text, including the query or fragment.
        return url != null && url.contains("_app_browser=1");
    }

    /**
     * A page on the app's own servers: the API host, or a host under the app's domain (every host
     * the app names sits under "example"), which gets the session headers.
     */
    public static boolean isInternalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A URL without a scheme parses with no host and is therefore never internal.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        // Hosts are lower-cased first, and ".example" needs its dot, so "api.example" matches but
        // "notexample" does not.
        return host.equals(Uri.parse(URLs.getApiBase()).getHost())
                || host.equals("example") || host.endsWith(".example");
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        // trim drops only characters up to U+0020, so text of such whitespace is blank while other
        // Unicode spaces are not.
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isEmail(CharSequence text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * False only for 6 to 20 letters and digits, the rule of login passwords.
     */
    public static boolean isInvalidPassword(String password) {
        // Null counts as invalid.
        return password == null || !PASSWORD.matcher(password).matches();
    }

    /**
     * True while one of the app's pages is in front (see AppContext.isForeground).
     */
    public static boolean isForeground() {
        return AppContext.getInstance().isForeground();
    }

    /**
     * A time in seconds (as text) as "yyyy-MM-dd HH:mm"; the text itself when it is no number.
     */
    public static String formatTimestamp(String seconds) {
        try {
            // Whole seconds times 1000, shown in the default time zone; text such as "12.5" or
            // "abc" is returned unchanged.
            long millis = Long.parseLong(seconds.trim()) * 1000;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /**
     * A meta-data value of the application from the manifest, or null.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.get returns whatever type the manifest gave, and String.valueOf turns a
            // number such as 123 into "123".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
