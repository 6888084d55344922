/** Stand-in for React Native's bridge.JavaOnlyMap: a ReadableMap/WritableMap kept in Java (there is no JS engine here). */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    /**
     * Only strings can be put here, while React Native's JavaOnlyMap also has put methods for
     * null, booleans, numbers, maps and arrays.
     */
    @Override
    public void putString(String key, String value) {
        entries.put(key, value);
    }

    void put(String key, Object value) {
        entries.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            map.put(entry.getKey(), Arguments.toJava(entry.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
