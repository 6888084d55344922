/**
 * Stand-in for JsBridge's BridgeWebView: a WebView with named handlers in both directions.
 *
 * The page that would run in it (the hybrid web app) is another program that is not here, so:
 * - registerHandler keeps each native handler by name; a run plays the page's part with
 *   {@link #callNativeHandler(String, String)} (or the overload with a response callback), passing
 *   the JSON the page would send; messages naming no handler go to the default handler;
 * - callHandler (native to page) is recorded as a {@link PageCall} (name, data, callback), read
 *   back with {@link #getCallsToPage()} / {@link #getLastCallToPage(String)}; the page's answer is
 *   given with {@link PageCall#respond(String)}, which runs the native callback;
 * - loadUrl records the URL and then, as a WebView would, runs the WebViewClient's onPageStarted
 *   and onPageFinished (posted to the main looper, one after the other), so the app's page-load
 *   logic runs.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BridgeWebView extends WebView {

    /** One message sent by native code to the page with callHandler. */
    public static class PageCall {
        private final String handlerName;
        private final String data;
        private final CallBackFunction callback;
        private final String pageUrl;
        private boolean answered;

        PageCall(String handlerName, String data, CallBackFunction callback, String pageUrl) {
            this.handlerName = handlerName;
            this.data = data;
            this.callback = callback;
            this.pageUrl = pageUrl;
        }

        public String getHandlerName() {
            return handlerName;
        }

        public String getData() {
            return data;
        }

        public CallBackFunction getCallback() {
            return callback;
        }

        /** The URL loaded when the call was made (null before any loadUrl). */
        public String getPageUrl() {
            return pageUrl;
        }

        public boolean isAnswered() {
            return answered;
        }

        /** Plays the page answering this call: the native callback gets responseData. */
        public void respond(String responseData) {
            answered = true;
            if (callback != null) {
                callback.a(responseData);
            }
        }

        @Override
        public String toString() {
            return "PageCall{" + handlerName + ", " + data + "}";
        }
    }

    private final Map<String, BridgeHandler> messageHandlers = new LinkedHashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final List<PageCall> callsToPage = new ArrayList<>();
    private final List<String> loadedUrls = new ArrayList<>();
    private WebViewClient client;
    private String currentUrl;
    private boolean pageFinished;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWebViewClient(new BridgeWebViewClient(this));
    }

    // ---- native side (the library's API) ----

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Minified name of registerHandler. */
    public void a(String handlerName, BridgeHandler handler) {
        registerHandler(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** Sends data to the page's handler; the page's answer comes back through callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        callsToPage.add(new PageCall(handlerName, data, callback, currentUrl));
    }

    /** Minified name of callHandler. */
    public void a(String handlerName, String data, CallBackFunction callback) {
        callHandler(handlerName, data, callback);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
        super.setWebViewClient(client);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        startPageLoad(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        startPageLoad(url);
    }

    private void startPageLoad(final String url) {
        if (url == null || url.startsWith("javascript:")) {
            return;
        }
        loadedUrls.add(url);
        currentUrl = url;
        pageFinished = false;
        final WebViewClient pageClient = client;
        if (pageClient == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pageClient.onPageStarted(BridgeWebView.this, url, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageClient.onPageFinished(BridgeWebView.this, url);
                    }
                });
            }
        });
    }

    void onBridgePageStarted(String url) {
        pageFinished = false;
    }

    void onBridgePageFinished(String url) {
        pageFinished = true;
    }

    // ---- page side (played by a run) ----

    /**
     * Plays the page calling the native handler registered under handlerName (the default handler
     * when none is) with data, as the page's script would. The handler's answer goes to
     * responseCallback (which may be null).
     */
    public void callNativeHandler(String handlerName, String data, CallBackFunction responseCallback) {
        BridgeHandler handler = handlerName == null ? null : messageHandlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        final CallBackFunction answer = responseCallback;
        handler.a(data, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                if (answer != null) {
                    answer.a(responseData);
                }
            }
        });
    }

    /**
     * Plays the page calling a native handler and returns the first answer the handler gave while
     * it ran, or null when it gave none (yet).
     */
    public String callNativeHandler(String handlerName, String data) {
        final String[] response = new String[1];
        final boolean[] answered = new boolean[1];
        callNativeHandler(handlerName, data, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                if (!answered[0]) {
                    answered[0] = true;
                    response[0] = responseData;
                }
            }
        });
        return response[0];
    }

    public boolean hasHandler(String handlerName) {
        return messageHandlers.containsKey(handlerName);
    }

    public Set<String> getHandlerNames() {
        return Collections.unmodifiableSet(messageHandlers.keySet());
    }

    /** Every callHandler so far, oldest first. */
    public List<PageCall> getCallsToPage() {
        return Collections.unmodifiableList(new ArrayList<>(callsToPage));
    }

    /** The latest callHandler to handlerName, or null. */
    public PageCall getLastCallToPage(String handlerName) {
        for (int i = callsToPage.size() - 1; i >= 0; i--) {
            PageCall call = callsToPage.get(i);
            if (call.getHandlerName() != null && call.getHandlerName().equals(handlerName)) {
                return call;
            }
        }
        return null;
    }

    public void clearCallsToPage() {
        callsToPage.clear();
    }

    /** Every URL given to loadUrl, oldest first. */
    public List<String> getLoadedUrls() {
        return Collections.unmodifiableList(new ArrayList<>(loadedUrls));
    }

    /** True once the WebViewClient has seen onPageFinished for the latest loadUrl. */
    public boolean isPageFinished() {
        return pageFinished;
    }
}
