/*
 * Shows a web page inside the app, with a title and URL given by the caller. open puts both into
 * the start parameters, and initData reads them back from the activity intent. initView then sets
 * the title, replaces the web view's user agent and calls loadPage. loadPage loads the URL only
 * when CheckerUtils reports a network. Otherwise it sets error type 1 on the empty layout, and
 * tapping the layout in state 1, 3 or 5 calls loadPage again.
 */
package cn.fenletro.hrbp.feature.set;

import android.app.Activity;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.base.LsWebView;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class UserAgreementFragment extends LsBaseFragment {

    /**
     * Keys shared by open and initData; the two must match for the extras to be found.
     */
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    public static void open(Activity activity, String title, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put(URL_KEY, url);
        params.put(TITLE_KEY, title);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.USER_AGREEMENT);
    }

    private String url;
    private String title;

    @BindView(id = R.id.wb_info)
    private LsWebView wbInfo;

    @BindView(id = R.id.error_layout, click = true)
    private EmptyLayout mEmptyLayout;

    @Override
    protected void initData() {
        super.initData();
        // Read from the hosting activity's intent rather than from fragment arguments, matching
        // how open passes them.
        url = getActivityIntent().getStringExtra(URL_KEY);
        title = getActivityIntent().getStringExtra(TITLE_KEY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agreement;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setTitle(title);
        String originalUserAgent = wbInfo.getSettings().getUserAgentString();
        // The default user agent is passed through Utils.getUserAgent and the result is set back
        // on the web view.
        String newUserAgent = Utils.getUserAgent(originalUserAgent);
        wbInfo.getSettings().setUserAgentString(newUserAgent);
        // Called after the title and user agent are set, so the first request already carries the
        // new user agent.
        loadPage();
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == mEmptyLayout.getId()) {
            // Only these three states start a retry; a tap in any other state only reaches the
            // base handler.
            if (mEmptyLayout.getErrorState() == 1
                    || mEmptyLayout.getErrorState() == 3
                    || mEmptyLayout.getErrorState() == 5) {
                loadPage();
            }
        }
        super.onViewClicked(v);
    }

    private void loadPage() {
        if (CheckerUtils.isNetworkAvailable()) {
            // Type 4 is set before the URL loads; when there is no network, type 1 is set instead,
            // and that state is one a tap retries.
            mEmptyLayout.setErrorType(4);
            wbInfo.loadUrl(url);
        } else {
            mEmptyLayout.setErrorType(1);
        }
    }

    @Override
    public void onDestroy() {
        // The empty layout is released before the base teardown; the null check skips this when
        // the field was never set.
        if (mEmptyLayout != null) {
            mEmptyLayout.release();
        }
        super.onDestroy();
    }
}
