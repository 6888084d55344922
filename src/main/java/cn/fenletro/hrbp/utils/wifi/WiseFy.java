/*
 * Matches nearby Wi-Fi against a set of known addresses. A WiseFy is made through the withContext
 * builder, which keeps the application context and the logging flag. findMatchedWifiMac then
 * checks the connected network first and the last scan's results second. Log lines are written
 * only when logging was enabled on the builder.
 */
package cn.fenletro.hrbp.utils.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.fenletro.hrbp.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * Wi-Fi lookups over WifiManager, built with {@code new WiseFy.withContext(context)...build()}.
 */
public class WiseFy {

    private static final String TAG = "WiseFy";

    private final Context context;
    private final boolean logging;

    private WiseFy(withContext builder) {
        this.context = builder.context;
        this.logging = builder.logging;
    }

    /**
     * The address of a Wi-Fi network that is among the keys of wifiMap (addresses formatted with
     * GetManagerUtil.formatMacAddress): the connected network's if it is one, else that of the
     * first such network in range. "" when there is none.
     */
    public String findMatchedWifiMac(Map<String, String> wifiMap) {
        if (wifiMap == null || wifiMap.isEmpty()) {
            log("no Wi-Fi to match");
            return "";
        }
        // The connected network wins over any scanned one. Its address is looked up in the form
        // Utils.getWifiBssid returns it.
        String connected = Utils.getWifiBssid(context);
        if (wifiMap.containsKey(connected)) {
            log("connected to " + connected);
            return connected;
        }
        WifiManager wifiManager = GetManagerUtil.getInstance().getWifiManager(context);
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Scanned addresses are formatted like the map's keys before the lookup. The first
                // match in scan order is returned, not the strongest.
                String address = GetManagerUtil.formatMacAddress(result.BSSID);
                if (wifiMap.containsKey(address)) {
                    log("in range of " + address);
                    return address;
                }
            }
        }
        log("no matching Wi-Fi");
        return "";
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }

    /**
     * Builder of a WiseFy for a context.
     */
    public static class withContext {

        private final Context context;
        private boolean logging;

        public withContext(Context context) {
            // Only the application context is kept, so the built WiseFy holds no reference to an
            // activity.
            this.context = context.getApplicationContext();
        }

        public withContext enableLogging(boolean logging) {
            this.logging = logging;
            return this;
        }

        public WiseFy build() {
            return new WiseFy(this);
        }
    }
}
