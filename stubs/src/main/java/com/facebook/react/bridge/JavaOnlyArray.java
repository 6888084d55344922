/** Stand-in for React Native's bridge.JavaOnlyArray: a ReadableArray/WritableArray kept in Java (there is no JS engine here). */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> elements = new ArrayList<>();

    /**
     * Only strings can be pushed here, while React Native's JavaOnlyArray also has push methods
     * for null, booleans, numbers, maps and arrays.
     */
    @Override
    public void pushString(String value) {
        elements.add(value);
    }

    void add(Object value) {
        elements.add(value);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object element : elements) {
            list.add(Arguments.toJava(element));
        }
        return list;
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
