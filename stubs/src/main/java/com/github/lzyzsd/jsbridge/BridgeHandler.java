/**
 * Stand-in for JsBridge's BridgeHandler: a native handler that the page calls by name with a data
 * string and answers through the CallBackFunction. Implementors override either handler(...) or
 * its minified name a(...); BridgeWebView calls a(...), which runs handler(...) unless overridden.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    default void handler(String data, CallBackFunction function) {
    }

    default void a(String data, CallBackFunction function) {
        handler(data, function);
    }
}
