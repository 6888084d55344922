/*
 * Holds one scanned Wi-Fi network for display.
 */
package cn.fenletro.hrbp.bean

import java.io.Serializable

/**
 * A Wi-Fi network seen in a scan: name (SSID), address (BSSID), level (signal level as text) and
 * whether the phone is connected to it. Lists sort by level, strongest first.
 */
class WifiBean : Serializable, Comparable<WifiBean> {
    var name: String? = null
    var address: String? = null
    var level: String? = null
    var linked: Boolean = false

    /**
     * Compares the other network's level with this one, in reverse. Example: "-40" sorts before
     * "-70"; a null or non-numeric level counts as 0.
     */
    override fun compareTo(other: WifiBean): Int =
            (other.level?.toIntOrNull() ?: 0).compareTo(level?.toIntOrNull() ?: 0)
}
