/** Stand-in for React Native's bridge.ReadableArray: a JS array handed between JS and native code. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    /** The elements, nested maps and arrays as HashMap and ArrayList. */
    ArrayList<Object> toArrayList();
}
