/*
 * Shows a web page whose address comes from the url extra, which initArgs reads and initViews
 * loads into the web view.
 */
package cn.fenletro.hrbp.feature.user.set;

import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsWebView;

import org.kymjs.kjframe.ui.BindView;

public class UserAgreementFragment extends LsBaseFragment {
    /**
     * Key shared with UserAboutFragment, which puts the agreement URL under it.
     */
    public static final String EXTRA_URL = "url";
    @BindView(id = R.id.wb_info)
    private LsWebView wbInfo;
    private String url;


    @Override
    protected void initArgs() {
        super.initArgs();
        url = getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agreement;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        wbInfo.loadUrl(url);
    }
}
