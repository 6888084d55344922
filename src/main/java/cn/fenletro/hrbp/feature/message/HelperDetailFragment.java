/*
 * Loads one help entry by id, shows its title, and renders its HTML body in a WebView that is then
 * sized to the content height. initData reads the id from the launching intent, and loadDetail
 * posts it and fills the views. Before the HTML is loaded, scaleImages widens every image. When
 * the page finishes loading, injected script reports the body height back through resize, which
 * this fragment exposes to the page as App and which resizes the WebView on the UI thread. An
 * error code of -2 starts a login and then repeats loadDetail.
 */
package cn.fenletro.hrbp.feature.message;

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
import org.jsoup.select.Elements;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class HelperDetailFragment extends LsBaseFragment {
    public static final String EXTRA_ID = "id";

    private String detailId;

    @BindView(id = R.id.wb_info)
    private LsWebView wbInfo;
    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;
    @BindView(id = R.id.tv_sender)
    private TextView mTvSender;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;
    @BindView(id = R.id.v_divider)
    private View mDivider;
    @BindView(id = R.id.tv_signature)
    private TextView mTvSignature;

    @Override
    protected void initData() {
        // The id is read before super.initData so that detailId is already set when the base
        // initialisation runs.
        detailId = getIntent().getStringExtra(EXTRA_ID);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bulletin_detail;
    }

    @Override
    protected void initWidget(View view) {
        super.initWidget(view);
        wbInfo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The script can only reach resize because this fragment is registered under the
                // name App below. The height it passes is the body's bounding-box height in CSS
                // pixels.
                wbInfo.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }
        });
        // Makes the public methods of this fragment annotated with @JavascriptInterface, here
        // resize, callable from page script as the object App.
        wbInfo.addJavascriptInterface(this, "App");

        loadDetail();
    }

    @JavascriptInterface
    public void resize(final float height) {
        // WebView delivers JavaScript interface calls on a background thread, so the layout change
        // is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page height is in CSS pixels, and multiplying by density gives device
                // pixels. For example, 400 at density 2.75 gives 1100, before
                // DensityUtils.a(activity, 10.0F) is added.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels - DensityUtils.a(activity, 22.0F),
                        (int) (height * getResources().getDisplayMetrics().density) + DensityUtils.a(activity, 10.0F));
                params.setMargins(DensityUtils.a(activity, 1.0F), 0, DensityUtils.a(activity, 1.0F), 0);
                // Replacing the layout params is what resizes the WebView. Without this call the
                // view keeps the size the layout file gave it.
                wbInfo.setLayoutParams(params);
            }
        });
    }

    private void loadDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", detailId);
        DataManage.request("/app_helper_detail", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // The response is parsed as a bulletin, and only its title and content are
                    // used. The sender, time and divider views are hidden for help entries.
                    BulletinList.Bulletin detail = Parser.parseObject(new BulletinList.Bulletin(), response);
                    mTvTitle.setText(detail.getTitle());
                    mTvSender.setVisibility(View.GONE);
                    mTvTime.setVisibility(View.GONE);
                    mDivider.setVisibility(View.GONE);
                    // With a null base URL, the processed HTML is loaded as standalone data in
                    // UTF-8.
                    wbInfo.loadDataWithBaseURL(null, scaleImages(detail.getContent()), "text/html", "utf-8", null);

                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    e.showToast(activity);
                    // Error code -2 starts a login and, once the login succeeds, sends the whole
                    // request again. Any other parse error only shows its toast.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.login(activity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                loadDetail();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request goes no further than the base callback, so the title and body
                // stay empty.
                super.onFailure(error);
            }
        });
    }

    /**
     * Sets every img element to full width with automatic height. Jsoup.parse wraps the input in
     * html, head and body elements, so the returned string is a complete document rather than the
     * original fragment. If parsing fails, the input comes back unchanged.
     */
    public static String scaleImages(String source) {
        try {
            Document doc = Jsoup.parse(source);
            Elements imgElements = doc.select("img");
            for (Element element : imgElements) {
                element.attr("width", "100%").attr("height", "auto");
            }
            source = doc.toString();
        } catch (Exception e) {
            // keep the original content if it cannot be parsed
        }
        return source;
    }
}
