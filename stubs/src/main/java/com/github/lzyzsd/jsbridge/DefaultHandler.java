/**
 * Stand-in for JsBridge's DefaultHandler: the handler for page messages that name no registered
 * handler. It answers with an empty response, so a page waiting for a reply gets one.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            // Answers with an empty string, while JsBridge's DefaultHandler sends a fixed reply
            // text.
            function.a("");
        }
    }
}
