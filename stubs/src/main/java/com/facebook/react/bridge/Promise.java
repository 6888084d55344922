/** Stand-in for React Native's bridge.Promise: the JS promise that a native method settles. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
