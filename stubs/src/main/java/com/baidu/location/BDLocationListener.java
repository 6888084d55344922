/**
 * Stand-in for the Baidu Location SDK's BDLocationListener. Callers implement it under two names
 * (onReceiveLocation, and the minified a(BDLocation)), so both are default methods:
 * LocationClient calls onReceiveLocation, which hands the fix to a(BDLocation) unless overridden.
 */
package com.baidu.location;

public interface BDLocationListener {
    /**
     * In the SDK this method is abstract, so every listener must implement it.
     */
    default void onReceiveLocation(BDLocation location) {
        a(location);
    }

    /** Minified name of onReceiveLocation. */
    default void a(BDLocation location) {
    }

    default void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
        a(connectWifiMac, hotSpotState);
    }

    /** Minified name of onConnectHotSpotMessage. */
    default void a(String connectWifiMac, int hotSpotState) {
    }
}
