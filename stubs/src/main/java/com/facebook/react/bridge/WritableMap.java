/** Stand-in for React Native's bridge.WritableMap: a JS object built by native code. */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
