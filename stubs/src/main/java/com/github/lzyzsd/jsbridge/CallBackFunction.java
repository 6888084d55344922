/**
 * Stand-in for JsBridge's CallBackFunction: receives a response string (the page's answer to a
 * callHandler, or a native handler's answer to the page). Implementors override either
 * onCallBack(...) or its minified name a(...); the bridge calls a(...), which runs onCallBack(...)
 * unless overridden.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    /**
     * Given an empty default here, while JsBridge declares onCallBack abstract.
     */
    default void onCallBack(String data) {
    }

    default void a(String data) {
        onCallBack(data);
    }
}
