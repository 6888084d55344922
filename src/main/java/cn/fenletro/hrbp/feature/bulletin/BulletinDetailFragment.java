/*
 * Shows one bulletin. readArguments takes its id from the intent, and initViews wires the WebView
 * and then starts loadDetail, which fetches the bulletin and fills the header text views and the
 * WebView. Image tags in the body are rewritten by adaptImages before the HTML is loaded. When a
 * page finishes loading, injected JavaScript reports the body height back through resize, which
 * sets the WebView's size from that height. A response error with code -2 triggers a login and
 * then repeats the whole load.
 */
package cn.fenletro.hrbp.feature.bulletin;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.bulletin.BulletinList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsWebView;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class BulletinDetailFragment extends LsBaseFragment {

    public static final String EXTRA_ID = "id";
    /**
     * Filled from EXTRA_ID in readArguments. It stays null if the extra is absent, and is then put
     * into the request parameters as a null id.
     */
    private String bulletinId;

    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;
    @BindView(id = R.id.tv_signature)
    private TextView mTvSignature;
    @BindView(id = R.id.tv_sender)
    private TextView mTvSender;
    @BindView(id = R.id.wb_info)
    private LsWebView wbInfo;

    @Override
    protected void readArguments() {
        bulletinId = getIntent().getStringExtra(EXTRA_ID);
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bulletin_detail;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The client and the script interface are both set before loadDetail runs, so the first
        // page loaded already reports its height.
        wbInfo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Calls the "App" object registered below with the body height in CSS pixels,
                // which lands in resize.
                wbInfo.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }
        });
        // Exposes this fragment to page scripts as "App"; only methods marked
        // @JavascriptInterface, here resize, are callable from the page.
        wbInfo.addJavascriptInterface(this, "App");

        loadDetail();
    }

    @JavascriptInterface
    public void resize(final float height) {
        // JavaScript interface calls arrive on a WebView background thread, so the layout change
        // is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Width is the screen width minus DensityUtils.a(mActivity, 22.0F). Height scales
                // the CSS height by display density and adds DensityUtils.a(mActivity, 15.0F). For
                // example, a body height of 300 at density 2.0 gives 600 pixels plus that second
                // value.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels - DensityUtils.a(mActivity, 22.0F), (int) (height * getResources().getDisplayMetrics().density) + DensityUtils.a(mActivity, 15.0F));
                params.setMargins(DensityUtils.a(mActivity, 1.0F), 0, DensityUtils.a(mActivity, 1.0F), 0);
                wbInfo.setLayoutParams(params);
            }
        });
    }

    /**
     * Posts the id to /public_app_detail. On success it parses a BulletinList.Bulletin and fills
     * the views; on a parse error it prints the trace and shows the error toast. A network failure
     * only runs the base callback, so the views stay unfilled.
     */
    private void loadDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", bulletinId);
        DataManage.request("/public_app_detail", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    BulletinList.Bulletin bulletin = Parser.parseObject(new BulletinList.Bulletin(), content);

                    mTvTitle.setText(bulletin.getTitle());
                    mTvSender.setText(bulletin.getSender());
                    mTvTime.setText(bulletin.getCreated_at());
                    mTvSignature.setText(bulletin.getSignature());
                    // Loads the HTML returned by adaptImages, not the raw body, as UTF-8 text/html
                    // with a null base URL.
                    wbInfo.loadDataWithBaseURL(null, adaptImages(bulletin.getContent()), "text/html", "utf-8", null);

                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    e.showToast(mActivity);
                    // For error code -2 it logs in and, once login succeeds, calls loadDetail
                    // again. If login does not succeed, nothing is retried.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.login(mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                loadDetail();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
            }
        });
    }

    /**
     * Parses the HTML with Jsoup, sets width 100% and height auto on every img, and returns the
     * whole serialized document. For example, <p><img src="a.png"></p> comes back wrapped in html,
     * head and body tags, with the img given those two attributes. If parsing throws, the input is
     * returned unchanged.
     */
    public static String adaptImages(String content) {
        try {
            Document doc = Jsoup.parse(content);
            for (Element img : doc.select("img")) {
                img.attr("width", "100%").attr("height", "auto");
            }
            return doc.toString();
        } catch (Exception e) {
            return content;
        }
    }
}
