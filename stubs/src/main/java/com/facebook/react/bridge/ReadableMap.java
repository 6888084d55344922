/** Stand-in for React Native's bridge.ReadableMap: a JS object handed to native code. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    /** The entries, nested maps and arrays as HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
