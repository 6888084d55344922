/**
 * Stand-in for JsBridge's BridgeWebViewClient: the WebViewClient a BridgeWebView runs with. The
 * page side of the bridge is not a script here (see BridgeWebView), so this client only tells its
 * BridgeWebView when a page has started and finished loading; subclasses override the usual
 * WebViewClient callbacks and call super.
 */
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Defers to WebViewClient, while JsBridge's version catches the bridge's own URL scheme
        // and returns true for those loads.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webView != null) {
            webView.onBridgePageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView != null) {
            webView.onBridgePageFinished(url);
        }
    }
}
