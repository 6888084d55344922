/*
 * Shows a version label, an update entry and a link to the user agreement. initView writes the
 * label from SystemTool.g and asks DownloadUtils to check for an update. The result sets whether
 * the update row is visible and keeps the update details for a later click. loadData fetches the
 * about-platform data, which parseResponse turns into a UserAbout; the agreement click reads its
 * URL from that. Clicks on both bound views arrive in onViewClicked.
 */
package cn.fenletro.hrbp.feature.set;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.UserAbout;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DownloadUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.Map;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

public class UserAboutFragment extends LsBaseSimpleFragment {

    public static void open(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_ABOUT_EXPECT);
    }

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseAbout(response);
    }

    @BindView(id = R.id.tv_version)
    private TextView mTvVersion;

    /**
     * click = true sends taps on this view to onViewClicked, where it is matched by id.
     */
    @BindView(id = R.id.ll_update, click = true)
    private ViewGroup mLlUpdate;

    @BindView(id = R.id.btn_agreement, click = true)
    private TextView mBtnAgreement;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_about;
    }

    /**
     * Left empty: the visible content comes from initView and the update check, and the loaded
     * entity is read only when the agreement is tapped.
     */
    @Override
    protected void bindData() {

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        AppContext context = AppContext.getInstance();
        mTvVersion.setText("Version：" + SystemTool.g(context));
        DownloadUtils.getInstance().checkVersion(new DownloadUtils.OnUpdateClickListener() {
            @Override
            public void onVersionChecked(boolean hasUpdate, JSONObject updateInfo) {
                // The row's visibility follows the result of the check; until the callback runs,
                // it keeps its layout default.
                mLlUpdate.setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
                UserAboutFragment.this.updateInfo = updateInfo;
            }
        });
    }

    /**
     * Holds the update details from the latest check and is passed to the update dialog when the
     * update row is tapped.
     */
    private JSONObject updateInfo;

    @Override
    public void onViewClicked(View v) {
        int vid = v.getId();
        if (vid == mBtnAgreement.getId()) {
            // Reads the agreement URL from the loaded UserAbout and opens it under a fixed title.
            UserAgreementFragment.open(activity, "示例平台用户服务协议", ((UserAbout) entity).getAgreementUrl());
        } else if (vid == mLlUpdate.getId()) {
            DownloadUtils.getInstance().showUpdateDialog(updateInfo);
        }
        // The base click handling runs after either branch.
        super.onViewClicked(v);
    }

    @Override
    protected void loadData() {
        // The request sends no parameters. Success goes to handleResponse and failure shows the
        // network error state.
        DataManage.request("/app_about_platform", true, (Map<String, Object>) null,
                null, new RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String responseBody) {
                super.onFailure(responseBody);
                showNetworkError();
            }
        });
    }

    /**
     * Parses the response into a UserAbout; a parse error reaches the caller as
     * HttpResponseResultException.
     */
    protected UserAbout parseAbout(String response) throws HttpResponseResultException {
        return Parser.parseObject(new UserAbout(), response);
    }
}
