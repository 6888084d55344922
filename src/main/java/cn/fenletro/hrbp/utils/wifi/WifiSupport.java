/*
 * Static helpers that read Wi-Fi state for the collecting page through the WifiManager from
 * GetManagerUtil. Each one returns null when no manager is available.
 */
package cn.fenletro.hrbp.utils.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.fenletro.hrbp.utils.Utils;

import java.util.List;

/**
 * Wi-Fi scan helpers for the Wi-Fi collecting page.
 */
public class WifiSupport {

    /**
     * Number of signal levels getLevel maps to (0 weakest to 4 strongest).
     */
    private static final int LEVELS = 5;

    /**
     * The networks of the last scan, or null without Wi-Fi.
     */
    public static List<ScanResult> getWifiScanResult(Context context) {
        WifiManager wifiManager = GetManagerUtil.getInstance().getWifiManager(context);
        return wifiManager == null ? null : wifiManager.getScanResults();
    }

    /**
     * The signal level (0 to 4) of a signal strength in dBm.
     */
    public static int getLevel(int rssi) {
        // calculateSignalLevel splits the dBm range into LEVELS steps, so the result is always 0
        // to 4.
        return WifiManager.calculateSignalLevel(rssi, LEVELS);
    }

    /**
     * The connected network, or null when the phone is on no Wi-Fi.
     */
    public static WifiInfo getConnectedWifiInfo(Context context) {
        // The connection is checked first, so with no Wi-Fi this gives null instead of the
        // manager's connection info.
        if (!isWifiConnected(context)) {
            return null;
        }
        WifiManager wifiManager = GetManagerUtil.getInstance().getWifiManager(context);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public static boolean isWifiConnected(Context context) {
        return Utils.isWifiConnected(context);
    }
}
