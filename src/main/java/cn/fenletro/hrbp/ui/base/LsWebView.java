/*
 * A WebView that applies fixed settings, a JavaScript bridge named Android, a download handler and
 * its own clients in every constructor, and routes each loadUrl by link type. External links go to
 * another app, app-browser links open a new LsWebBrowserActivity, and the first internal link is
 * loaded with token and app-key headers. The client forwards page events to an optional
 * EventListener and, after each page finishes, calls the page's accept function with the strings
 * given to setParams. release detaches the listener and both clients.
 */
package cn.fenletro.hrbp.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.LinkUtils;
import cn.fenletro.hrbp.utils.Utils;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 重新定制的WebView，本类中实现了页面调整,监听处理
 */
public class LsWebView extends WebView {

    /**
     * Optional; every use checks for null, and release sets it back to null.
     */
    private EventListener eventListener;
    /**
     * Strings passed to the page's accept() after every page finish and returned to script by
     * getParams.
     */
    private List<String> params;
    /**
     * Only the first routed load can carry the extra headers; any routed url, even an external
     * one, clears this, so a later internal load goes without them.
     */
    private boolean firstLoad = true;

    public LsWebView(Context context) {
        super(context);
        initSettings();
    }

    public LsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    public LsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }

    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // about:blank and javascript: urls skip routing and leave firstLoad alone, so release and
        // the accept() call after a page finishes do not count as the first load.
        if ("about:blank".equalsIgnoreCase(url) || url.startsWith("javascript:")) {
            super.loadUrl(url);
            return;
        }
        Map<String, String> additionalHttpHeaders = new HashMap<>();
        // The token header is added only when StringUtils.a returns false for the token.
        if (!StringUtils.a(UserManager.getToken())) {
            additionalHttpHeaders.put("X-Wan-Access-Token", UserManager.getToken());
        }
        additionalHttpHeaders.put("X-Wan-App-Key", "YOUR_APP_KEY");

        if (StringUtils.a(url)) {
            super.loadUrl(url);
        } else {
            if (Utils.isExternalLink(url)) {
                openUrlExternally(url);
            } else if (Utils.isAppBrowserLink(url)) {
                Intent intent = new Intent(getContext(),LsWebBrowserActivity.class);
                // The current view loads nothing for this link; the new activity gets the url with
                // the flag changed, so ...?a=b&_app_browser=1 becomes ...?a=b&_app_browser=0.
                intent.putExtra("url",url.replace("_app_browser=1","_app_browser=0"));
                // showActivity is used when the view sits in an LsBaseActivity; any other context
                // gets a plain startActivity.
                if(getContext() instanceof LsBaseActivity) {
                    ((LsBaseActivity)getContext()).showActivity((LsBaseActivity)getContext(),intent);
                }else{
                    getContext().startActivity(intent);
                }
            } else if (Utils.isInternalUrl(url) && firstLoad) {
                super.loadUrl(url, additionalHttpHeaders);
            } else {
                super.loadUrl(url);
            }
            firstLoad = false;
        }
    }

    public interface EventListener {
        void onPageFinished2(WebView view, String url);

        void onPageStarted2(WebView view, String url);

        void onError(WebView view, int errorCode, String description, String failingUrl);

        boolean shouldOverrideUrlLoading2(WebView view, String url);
    }

    /**
     * Downloads are handed to another app with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets the intent
     * start from a context that is not an activity.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };

    /**
     * Run by all three constructors, so a view built from code or from XML starts with the same
     * settings; callers may still replace the clients set here.
     */
    private void initSettings() {
        LsWebViewClient webViewClient = new LsWebViewClient();
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(2);
        setWebViewClient(webViewClient);

        // Exposes postMessage and getParams to page script as window.Android.
        addJavascriptInterface(new JavaScriptInterface(), "Android");
        setDownloadListener(downloadListener);
        setWebChromeClient(new MyWebChromeClient());
    }

    class LsWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (eventListener != null) {
                eventListener.onPageFinished2(view,
                        url);
            }
            // With params ["a","b"] the loop builds 'a','b', and the substring drops the last
            // comma, giving javascript:accept('a','b'), which loadUrl passes straight to the
            // superclass.
            if (params != null && !params.isEmpty()) {
                String methodName = "";
                for (int i = 0; i < params.size(); i++) {
                    methodName += "'" + params.get(i);
                    methodName += "',";
                }
                String url2 = "javascript:accept(" + methodName.substring(0,methodName.length()-1) + ")";
                loadUrl(url2);
                Logger.a((Object) ("call javascript:" + url2));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // Handled in order: the listener first, then LinkUtils.openLink with the activity
            // KJActivityStack.a().c() returns, then the default behaviour.
            if (eventListener != null) {
                if (eventListener.shouldOverrideUrlLoading2(view,
                        url) == true) {
                    return true;
                }
            }
            Activity activity = KJActivityStack.a().c();
            if (activity != null) {
                if (LinkUtils.openLink(activity,
                        url) == true) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view,
                    url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.w("WEBVIEW_ERROR", errorCode + ":" + description);
            if (eventListener != null) {
                eventListener.onError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * Only the four-argument overload above forwards errors to the listener; this one just
         * defers to the superclass.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    final class JavaScriptInterface {

        @JavascriptInterface
        public void postMessage(String message) {
            Toast.makeText(AppContext.getInstance(), message,
                    Toast.LENGTH_SHORT).show();
        }

        /**
         * Returns the same list given to setParams, or null if none was set.
         */
        @JavascriptInterface
        public List<String> getParams() {
            return params;
        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.a("javascript ConsoleMessage", consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            // Returning true marks the message as handled, so WebView does not log it again
            // itself.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Toast.makeText(AppContext.getInstance(), message,
                    Toast.LENGTH_SHORT).show();
            // let the page's alert() return so its script continues
            result.confirm();
            // Returning true means WebView shows no alert dialog of its own; the toast stands in
            // for it.
            return true;
        }
    }

    private void openUrlExternally(String url) {
        if (!url.startsWith("http://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getContext().startActivity(intent);
    }

    /**
     * about:blank takes the early branch of loadUrl, and dropping the listener and clients keeps
     * callbacks from reaching the activity after it is destroyed.
     */
    public void release() {
        stopLoading();
        loadUrl("about:blank");
        eventListener = null;
        setWebChromeClient(null);
        setWebViewClient(null);
    }
}
