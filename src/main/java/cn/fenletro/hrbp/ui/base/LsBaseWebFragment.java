/*
 * Hosts a web page in a bridge WebView that can call into the app. initView turns on JavaScript,
 * DOM storage and file access, replaces the user agent with one built by Utils.getUserAgent, and
 * drives the error layout from page start, page finish and load errors. Registered bridge handlers
 * let the page show toasts or the offline-login alert, open links, finish with a result, set the
 * title bar with an optional dropdown, and switch the loading state. Taps on the error layout and
 * back presses act on the WebView, and onDestroy detaches and tears it down.
 */
package cn.fenletro.hrbp.ui.base;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.utils.LinkUtils;
import cn.fenletro.hrbp.utils.ParamsUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.dialog.DropDownMenu;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LsBaseWebFragment extends LsBaseFragment {
	protected BridgeWebView webView;
	protected EmptyLayout errorLayout;

	public static final String KEY_URL = "url";

	protected String url;
	protected String checkedKey;
	protected Map<String, String> titleOptions;

	@Override
	protected void initView(View view) {
		webView = (BridgeWebView) findView(R.id.webView);
		errorLayout = (EmptyLayout) findView(R.id.error_layout);
		errorLayout.setOnLayoutClickListener(this);
		super.initView(view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// The default user agent is read first so that the new one can be derived from it.
		final String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(Utils.getUserAgent(ua));
		webView.setWebViewClient(new BridgeWebViewClient(webView) {
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// 证书校验失败时取消加载
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start, including reloads and in-page navigation, puts the layout back
				// to type 2.
				errorLayout.setErrorType(2);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Type 1 is left in place, so an error reported during the load stays visible
				// instead of being replaced when the page finishes.
				if (errorLayout.getErrorState() != 1) {
					errorLayout.setErrorType(4);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The error state is applied only while the layout is shown; once it has been
				// hidden, an error leaves the page content visible.
				if (errorLayout.isShown()) {
					errorLayout.setErrorType(1);
				}
			}

			@Override
			public void onReceivedHttpError(WebView view,
											WebResourceRequest request,
											WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}

		});
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Logger.d((Object) ("WebView consoleMessage:"+cm));
				return super.onConsoleMessage(cm);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				Logger.d((Object) ("WebView alert:"+message));
				return super.onJsAlert(view, url, message, result);
			}
		};
		webView.setWebChromeClient(chromeClient);

		webView.setDefaultHandler(new DefaultHandler());
		// A non-empty message opens the offline alert, and its finish callback does nothing, so
		// the page is not reloaded afterward; empty data is ignored.
		webView.registerHandler("loginToast", new BridgeHandler(){


			@Override
			public void handler(String data, CallBackFunction function) {
				if (!TextUtils.isEmpty(data)) {
					LoginUtils.showOfflineAlert(activity, data, new LoginResultListener() {
						@Override
						public void onFinished() {

						}
					});
				}
			}
		});
		webView.registerHandler("toast", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				if (!TextUtils.isEmpty(data)) {
					ToastUtils.show(activity, data);
				}
			}

		});
		// Both navigation and navigatePage hand the raw data to LinkUtils.openLink, so a page may
		// use either name.
		webView.registerHandler("navigation", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				LinkUtils.openLink(activity, data);
			}

		});
		webView.registerHandler("navigatePage", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				LinkUtils.openLink(activity, data);
			}

		});
		webView.registerHandler("backPage",new BridgeHandler(){

			@Override
			public void handler(String data, CallBackFunction function) {
				LinkUtils.setResultAndFinish(activity,data);
			}
		} );
		webView.registerHandler("navigationTitle",new BridgeHandler(){
			@Override
			public void handler(String data,CallBackFunction function){
				// Malformed JSON is only logged, and the title bar keeps its current state.
				try {
					JSONObject obj=new JSONObject(data);
					applyNavigationTitle(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// showLoading and hideLoading use types 2 and 4, the same types the page start and page
		// finish callbacks set.
		webView.registerHandler("showLoading",new BridgeHandler(){
			@Override
			public void handler(String data,CallBackFunction function){
				if (errorLayout != null) {
					errorLayout.setErrorType(2);
				}
			}
		});
		webView.registerHandler("hideLoading", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (errorLayout != null) {
					errorLayout.setErrorType(4);
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_web;
	}

	@Override
	public void onViewClicked(View v) {
		if (v.getId() == errorLayout.getId()) {
			// A retry is offered only from states 1, 3 or 5; taps in any other state are ignored.
			if (errorLayout.getErrorState() == 1 ||
					errorLayout.getErrorState() == 3           ||
					errorLayout.getErrorState() == 5) {
				reloadPage();
			}
		}
	}

	protected void reloadPage() {
		// Without a network the layout goes to type 1 and nothing loads. With a network but an
		// empty url nothing changes; url is not assigned in this class, so a reload depends on
		// whatever code sets it.
		if (CheckerUtils.isNetworkAvailable()) {
			if (!TextUtils.isEmpty(url)) {
				webView.loadUrl(url);
				errorLayout.setErrorType(2);
			}
		} else {
			errorLayout.setErrorType(1);
		}
	}

	protected String emptyIfNull(String str) {
		// Both null and empty input return "", so callers can use the result without a null check.
		if (TextUtils.isEmpty(str)) {
			str = "";
		}
		return str;
	}

	@Override
	public boolean handleBackPressed() {
		// Back first walks the WebView history; only when there is none left does the fragment's
		// default back handling run.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.handleBackPressed();
		}
	}

	/**
	 * Expects JSON such as
	 * {"title":"T","titleSelect":{"checked":"b","checkList":[{"key":"a","label":"A"},{"key":"b","label":"B"}]},"showTitle":true}.
	 * That example sets the title to T, builds the options a to A and b to B in that order with b
	 * preselected, and shows the title bar.
	 */
	protected void applyNavigationTitle(JSONObject obj) {
		// optString returns "" when title is absent, so a missing title clears the current one.
		setTitle(obj.optString("title"));
		if (obj.has("titleSelect")) {
			HashMap<String, Object> map = ParamsUtils.jsonObjectToMap(obj.optJSONObject("titleSelect"), new HashMap<String, Object>());
			checkedKey = (String) map.get("checked");
			// A LinkedHashMap keeps the options in the order of checkList, which is the order the
			// dropdown shows them.
			titleOptions = new LinkedHashMap<>();
			ArrayList<HashMap> checkList = (ArrayList<HashMap>) map.get("checkList");
			if (checkList != null) {
				for (int i = 0; i < checkList.size(); i++) {
					HashMap<String, Object> item = checkList.get(i);
					titleOptions.put((String) item.get("key"), (String) item.get("label"));
				}
			}
			// Picking an item sends its key to the page's navPicker handler, and the reply is
			// ignored.
			getTitleBuilder().setSelectedMenu(checkedKey, titleOptions, new DropDownMenu.OnItemSelectedListener() {
				@Override
				public void onItemSelected(String selectKey, String selectVal) {
					webView.callHandler("navPicker", selectKey, new CallBackFunction() {
						@Override
						public void onCallBack(String data) {

						}
					});
				}

				@Override
				public void onDismiss() {

				}
			});
		}
		if (obj.has("showTitle")) {
			// showTitle false uses GONE, so the title bar takes no space at all.
			getTitleBuilder().getTitleBar().setVisibility(obj.optBoolean("showTitle") ? View.VISIBLE : View.GONE);
		}
	}

	protected void setTitle(String title) {
		getTitleBuilder().setTitle(title);
	}

	@Override
	public void onDestroy() {
		if (this.webView != null) {
			// The WebView is removed from its parent, then loading stops, JavaScript is switched
			// off, history and child views are cleared, and destroy is called. Any Throwable from
			// destroy is swallowed so that the error layout release and super.onDestroy still run.
			ViewParent parent = this.webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(this.webView);
			}
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			try {
				webView.destroy();
			} catch (Throwable ex) {
			}
		}
		if (errorLayout != null) {
			errorLayout.release();
		}
		super.onDestroy();
	}
}
