package cn.fenletro.hrbp.ui.base;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class LsWebBrowserActivity extends LsBaseActivity {
    /**
     * Request code given to startActivityForResult in openImagePicker and matched again in
     * onActivityResult.
     */
    public static final int CHOOSE_IMAGE_REQUEST = 0;

    @BindView(id = R.id.webView)
    private LsWebView mWebView;

    @BindView(id = R.id.error_layout)
    private EmptyLayout mErrorLayout;

    @BindView(id = R.id.top)
    private ViewGroup mRlTop;

    @BindView(id = R.id.txtTitle)
    private TextView mTxtTitle;

    @BindView(id = R.id.iv_back,click = true)
    private ImageView mIvBack;
    @BindView(id = R.id.iv_more,click = true)
    private ImageView mIvMore;
    @BindView(id = R.id.tv_close, click = true)
    private TextView mTvClose;

    private Button mButton;

    private String mUrl;
    private String mTitle; // webTitle
    private String mCloseText; // close
    private File mFile;

    /**
     * True between onPageStarted2 and onPageFinished2; stopOrReload reads it to choose between
     * stopping and reloading.
     */
    private boolean mLoading = false;
    /**
     * Pending answer for pages using the older openFileChooser overloads, while mFilePathCallback
     * holds the newer array form; both are cleared after a picker result so a page is never
     * answered twice.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Connected in initWidget and disconnected in onDestroy; mScanning is reset when the scanner
     * reports a finished scan.
     */
    private MediaScannerConnection mScannerConnection;
    private boolean mScanning = false;
    private boolean mShowMoreActions = true; // showMoreActions

    @Override
    public void initData() {
        // initWidget loads mUrl, so it relies on this method having read the extras first.
        mUrl = this.getIntent().getStringExtra("url");
        mTitle = this.getIntent().getStringExtra("title");
        mShowMoreActions = this.getIntent().getBooleanExtra("showMoreActions", true);
        // A title passed here also stops onReceivedTitle from replacing it with the page's own
        // title.
        if (!StringUtils.a(mTitle)) {
            mTxtTitle.setText(mTitle);
        }
        mCloseText = this.getIntent().getStringExtra("close");
        if (!StringUtils.a(mCloseText)) {
            mTvClose.setText(mCloseText);
        }
        super.initData();
    }

    @Override
    public void initWidget() {
        // The top bar gets a top padding equal to the value DensityUtils.f returns for the
        // application context.
        int margin = DensityUtils.f(AppContext.getInstance());
        mRlTop.setPadding(0, margin, 0, 0);

        // This replaces the MyWebChromeClient that LsWebView installs in its constructor, so
        // console logging and alert toasts from LsWebView do not apply on this screen; the
        // settings below also turn zoom and wide viewport back on after LsWebView turned them off.
        mWebView.setWebChromeClient(new LsWebChromeClient());
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setEventListener(new LsEventListener());
        mScannerConnection = new MediaScannerConnection(this,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        mScanning = false;
                    }
                });
        mScannerConnection.connect();
        mErrorLayout.setErrorType(2);
        // Goes through LsWebView.loadUrl, so an empty url loads nothing and external or
        // app-browser links leave this screen instead of rendering here.
        mWebView.loadUrl(mUrl);
        if (!mShowMoreActions) {
            mIvMore.setVisibility(View.GONE);
        }
        super.initWidget();
    }

    @Override
    public void onWidgetClick(View v) {
        int id = v.getId();
        // The back arrow and the close text both finish at once, unlike the system back key, which
        // first steps back through history.
        if (id == mIvBack.getId() || id == mTvClose.getId()) {
            finish();
        } else if (id == mIvMore.getId()) {
            // The more button does nothing until there is a url and the page has reported a title.
            if (StringUtils.a(mUrl) || StringUtils.a(mWebView.getTitle())) return;
            showMoreMenu();
        }
        super.onWidgetClick(v);
    }

    private void showMoreMenu() {

    }

    private void goForward() {
        // onNavigationChanged runs whether or not the view actually moved forward.
        if (mWebView.canGoForward())
            mWebView.goForward();
        onNavigationChanged();
    }

    /**
     * Used by onBackPressed: history is walked back first, and the activity finishes only from the
     * first page.
     */
    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    private void stopOrReload() {
        if (mLoading)
            mWebView.stopLoading();
        else
            mWebView.reload();
    }
    private void onNavigationChanged() {
    }

    /**
     * One image at most, camera offered, and an empty default_list so nothing is preselected.
     */
    private void openImagePicker() {
        ArrayList<String> defaultSelectImages = new ArrayList<>();
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", defaultSelectImages);
        startActivityForResult(intent, CHOOSE_IMAGE_REQUEST);
    }
    private class LsEventListener implements LsWebView.EventListener {
        @Override
        public void onPageStarted2(WebView view, String url) {
            mLoading = true;
        }

        @Override
        public void onPageFinished2(WebView view, String url) {
            // The error layout is switched only while it is on screen.
            if (mErrorLayout.isShown())
                mErrorLayout.setErrorType(4);
            mLoading = false;
            onNavigationChanged();
        }

        @Override
        public void onError(WebView view, int errorCode, String message,
                String failingUrl) {

        }

        @Override
        public boolean shouldOverrideUrlLoading2(WebView view, String url) {
            // Returning false lets LsWebView's client go on to LinkUtils.openLink and then the
            // default handling.
            return false;
        }
    }

    private class LsWebChromeClient extends WebChromeClient {
        public LsWebChromeClient(){

        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A title from the Intent always wins; the page title fills in only when that one was
            // null or empty.
            if (mTitle == null || mTitle.equals("")) {
                mTxtTitle.setText(title);
            }
            super.onReceivedTitle(view, title);
        }

        /**
         * The three openFileChooser overloads cover older WebView signatures; each stores the
         * single-Uri callback and opens the same picker.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mUploadMessage = valueCallback;
            openImagePicker();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            mUploadMessage = valueCallback;
            openImagePicker();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            mUploadMessage = valueCallback;
            openImagePicker();
        }

        /**
         * Returning true promises the page an answer, which comes later from onActivityResult or
         * clearUploadMessages.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mFilePathCallback = filePathCallback;
            openImagePicker();
            return true;
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getName());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The field is nulled after release so the view is released only once.
        if (mWebView != null) {
            mWebView.release();
            mWebView = null;
        }
        if (mErrorLayout != null) {
            mErrorLayout.release();
        }
        mScannerConnection.disconnect();
        mScannerConnection = null;
        super.onDestroy();
    }

    /**
     * Answering with null tells the page the choice was cancelled, and dropping the reference
     * keeps a later result from reaching an old request.
     */
    private void clearUploadMessages() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK cancels the pending upload, whatever the request code.
        if (resultCode != RESULT_OK) {
            clearUploadMessages();
            return;
        } else {
            if (requestCode == CHOOSE_IMAGE_REQUEST) {
                ArrayList<String> selectImages = data.getStringArrayListExtra("select_result");
                if (selectImages == null) {
                    return;
                }
                if (mUploadMessage != null) {
                    for (String s : selectImages) {
                        if (s.contains("file://")) {
                            mUploadMessage.onReceiveValue(Uri.parse(s));
                        } else {
                            mUploadMessage.onReceiveValue(Uri.parse("file://" + s));
                        }
                    }
                } else if (mFilePathCallback != null) {
                    for (String s : selectImages) {
                        if (!s.contains("file://")) {
                            mFilePathCallback.onReceiveValue(new Uri[]{Uri.parse("file://" + s)});
                        } else {
                            mFilePathCallback.onReceiveValue(new Uri[]{Uri.parse(s)});
                        }
                    }
                }
                // Cleared after delivery so the next result cannot reach a callback that was
                // already answered.
                mUploadMessage = null;
                mFilePathCallback = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The system back key walks back through page history instead of closing the screen.
        goBack();
    }

    @Override
    protected int getLayoutId() {
        // Supplies the views that the @BindView fields above are bound to.
        return R.layout.activity_browser;
    }
}
