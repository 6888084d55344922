/*
 * Looks up Android connectivity and Wi-Fi services and works out the device's Wi-Fi MAC address as
 * text. getMacAddress takes the address from the current connection info. When that equals
 * DEFAULT_MAC_ADDRESS, it tries the wlan0 network interface and then, if that gives null, the
 * sysfs file at WLAN_ADDRESS_PATH. An exception from the file read leaves an empty string.
 * formatMacAddress turns a textual address into lowercase, colon-separated, two-digit groups. The
 * service lookups are reached through one eagerly created instance, while the MAC helpers are
 * static and share no state.
 */
package cn.fenletro.hrbp.utils.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;

public class GetManagerUtil {

    /**
     * Placeholder address that marks a reported address as not the real one, and so starts the
     * fallback lookups in getMacAddress.
     */
    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    public static final String WLAN_ADDRESS_PATH = "/sys/class/net/wlan0/address";

    private static final GetManagerUtil INSTANCE = new GetManagerUtil();

    public static GetManagerUtil getInstance() {
        return INSTANCE;
    }

    private GetManagerUtil() {
        super();
    }

    /**
     * Return an instance of {@link ConnectivityManager}, or null if the context is null.
     * @see {@link Context#getSystemService(String)}
     */
    public ConnectivityManager getConnectivityManager(final Context context) {
        if (context != null) {
            return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return null;
    }

    /**
     * Return an instance of {@link WifiManager}, or null if the context is null.
     * @see {@link Context#getSystemService(String)}, {@link Context#getApplicationContext()}
     */
    public WifiManager getWifiManager(final Context context) {
        if (context != null) {
            // The Wi-Fi service is fetched through the application context rather than the context
            // passed in.
            return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return null;
    }

    /**
     * Return true if the given address matches a default MAC address.
     * @see {@link #DEFAULT_MAC_ADDRESS}
     */
    public boolean isDefaultMacAddress(final String macAddress) {
        return DEFAULT_MAC_ADDRESS.equals(macAddress);
    }

    public static String getMacAddress(WifiManager wifiManager) {
        String macAddress = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // Only an exact match with the placeholder starts the fallback lookups; any other reported
        // value is returned unchanged.
        if (wifiInfo.getMacAddress().equals(DEFAULT_MAC_ADDRESS)) {
            try {
                macAddress = getMacAddressFromInterface();

                // Null means wlan0 was not found or the interface listing failed. An empty string,
                // meaning wlan0 has no hardware address, is returned as is and skips the file
                // read.
                if (macAddress != null) {
                    return macAddress;
                }

                macAddress = getMacAddressFromFile(wifiManager);
            }
            catch (IOException ex) {
                Logger.b("MobileAccess","Erreur lecture propriete Adresse MAC");
                macAddress = "";
            }
            catch (Exception e) {
                Logger.b("MobileAcces", "Erreur lecture propriete Adresse MAC ");
                macAddress = "";
            }
        } else {
            macAddress = wifiInfo.getMacAddress();
        }

        return macAddress;
    }

    /**
     * Returns uppercase colon-separated hex for wlan0, an empty string when wlan0 has no hardware
     * address, and null when wlan0 is absent or listing the interfaces throws.
     */
    private static String getMacAddressFromInterface() {
        String macAddress = "";

        try {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    final byte[] addr = networkInterface.getHardwareAddress();

                    if (addr == null) {
                        return macAddress;
                    }

                    final StringBuilder buf = new StringBuilder();

                    for (byte b : addr) {
                        // Each byte becomes two uppercase hex digits plus a colon, so the bytes
                        // 0x0A, 0xFF build "0A:FF:" before the last colon is dropped.
                        buf.append(String.format("%02X:", b));
                    }

                    // The guard covers a zero-length hardware address, which leaves the buffer
                    // empty.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    return buf.toString();
                }
            }
        }
        catch (Exception e) {
            Logger.b("MobileAcces", "Erreur lecture propriete Adresse MAC ");
            return null;
        }

        return null;
    }

    /**
     * Records the Wi-Fi state, switches Wi-Fi on, reads the whole file one char per byte, then
     * sets Wi-Fi back to enabled only if it was enabled before. The content is returned
     * unmodified.
     */
    private static String getMacAddressFromFile(WifiManager wifiManager) throws Exception{
        String macAddress;
        final int wifiState = wifiManager.getWifiState();
        wifiManager.setWifiEnabled(true);
        final File fl = new File(WLAN_ADDRESS_PATH);
        final FileInputStream fin = new FileInputStream(fl);
        final StringBuilder builder = new StringBuilder();

        int ch;

        while ((ch = fin.read()) != -1) {
            builder.append((char) ch);
        }

        macAddress = builder.toString();
        fin.close();
        // Restore the Wi-Fi state found before reading
        wifiManager.setWifiEnabled(WifiManager.WIFI_STATE_ENABLED == wifiState);

        return macAddress;
    }

    public static String formatMacAddress(String macAdress) {

        if (StringUtils.a(macAdress)) {
            return "";
        }

        // Example: "\"A:1b:C3\"" becomes "a:1b:c3", and its groups "a", "1b" and "c3" come out as
        // "0a:1b:c3".
        macAdress=macAdress.toLowerCase().replaceAll(" ", "").replaceAll("\"","");
        String[] templs = macAdress.split(":");
        String result = "";
        for(int i = 0; i < templs.length ; i++){
            StringBuilder builder = new StringBuilder(templs[i]);
            if(builder.length() == 1){
                builder.insert(0, "0");
            }
            if(builder.length() == 1){
                builder.insert(0, "0");
            }
            result = result + builder + ":";
        }
        // Drops the trailing colon. An input made only of colons splits into no groups and returns
        // an empty string.
        if(result.length() > 0 ){
            return result.substring(0,result.length()-1);
        }
        return result;
    }
}
