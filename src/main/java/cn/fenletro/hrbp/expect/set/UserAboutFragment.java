/*
 * Shows the About page: a version label, a user-agreement button and an update button. The version
 * text comes from SystemTool.g and is set while the view is initialised. loadData requests
 * "/app_about_platform" and passes the result to the base class's success and failure handlers.
 * parseResponse turns the body into a UserAbout, and the agreement button later reads its URL from
 * that object. The update button starts an update check through DownloadUtils.
 */
package cn.fenletro.hrbp.expect.set;

import android.app.Activity;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 关于
 */
public class UserAboutFragment extends LsBaseSimpleFragment {

    @BindView(id = R.id.tv_version)
    private TextView mTvVersion;

    @BindView(id = R.id.btn_agreement, click = true)
    private TextView mBtnAgreement;

    @BindView(id = R.id.btn_update, click = true)
    private TextView mBtnUpdate;

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Views are matched by comparing ids with the bound fields, so these fields must be bound
        // before any click arrives.
        if (vId == mBtnAgreement.getId()) {
            Map<String, Object> params = new HashMap<>();
            // The cast holds only if entity came from parseResponse, which always builds a
            // UserAbout. The agreement page gets its URL through the "url" parameter.
            params.put("url", ((UserAbout) entity).getAgreementUrl());
            LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.USER_AGREEMENT);
        } else if (vId == mBtnUpdate.getId()) {
            DownloadUtils.getInstance().checkUpdate(true);
        }
        // The base class sees every click after this handling, including clicks on the two buttons
        // above.
        super.onClick(v);
    }

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseAbout(response);
    }

    public static void start(Activity activity) {
        // The page takes no parameters, so null is passed.
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_ABOUT_EXPECT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_about;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        AppContext appContext = AppContext.getInstance();
        mTvVersion.setText("Version：" + SystemTool.g(appContext));
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {
        // The callbacks only log through super and then delegate. The base class's
        // onRequestSuccess and onRequestFailure decide how the page reacts to the result.
        DataManage.request("/app_about_platform", true, null, null, new RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                onRequestSuccess(response);
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                onRequestFailure();
            }
        });
    }

    // data parser --------------------------------------------------------------------------------

    protected UserAbout parseAbout(String response) throws HttpResponseResultException {
        // A new UserAbout is filled on each parse. A bad response surfaces as
        // HttpResponseResultException, which parseResponse passes on.
        return Parser.parseObject(new UserAbout(), response);
    }
}
