/** Stand-in for React Native's bridge.Arguments: makes the maps and arrays passed between JS and native code. */
package com.facebook.react.bridge;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    /** A map holding the Java map's entries (nested maps, lists and arrays become maps and arrays), as JS would pass it. */
    public static WritableMap makeNativeMap(Map<String, Object> objects) {
        JavaOnlyMap map = new JavaOnlyMap();
        if (objects != null) {
            for (Map.Entry<String, Object> entry : objects.entrySet()) {
                map.put(entry.getKey(), fromJava(entry.getValue()));
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Object fromJava(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof Collection || (value != null && value.getClass().isArray())) {
            JavaOnlyArray array = new JavaOnlyArray();
            if (value instanceof Collection) {
                for (Object element : (Collection<?>) value) {
                    array.add(fromJava(element));
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    array.add(fromJava(Array.get(value, i)));
                }
            }
            return array;
        }
        return value;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }
}
