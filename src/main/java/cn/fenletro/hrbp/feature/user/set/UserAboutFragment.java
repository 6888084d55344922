/*
 * Builds the about page: a version label from local app info, plus a platform info request whose
 * reply supplies the agreement address. loadData sends the reply through handleResponse, and
 * parseResponse turns it into a UserAbout held in entity. The page's rows open the suggestion and
 * agreement pages; the agreement row reads the URL from that entity.
 */
package cn.fenletro.hrbp.feature.user.set;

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
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

public class UserAboutFragment extends LsBaseSimpleFragment {
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.tv_update)
    private TextView mTvUpdate;
    @BindView(id = R.id.ll_suggestion, click = true)
    private ViewGroup mLlSuggestion;
    @BindView(id = R.id.ll_update, click = true)
    private ViewGroup mLlUpdate;
    @BindView(id = R.id.ll_agreement, click = true)
    private ViewGroup mLlAgreement;

    @Override
    protected Entity parseResponse(String json) throws HttpResponseResultException {
        return parseUserAbout(json);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        AppContext ac = AppContext.getInstance();
        // The label joins the app name, " v" and the value of SystemTool.g for the app context.
        mTvName.setText(ac.getString(R.string.app_name) + " v" + SystemTool.g(ac));
    }

    @Override
    protected void loadData() {
        // The reply goes to handleResponse and on to parseResponse; a failure shows the network
        // error view.
        DataManage.request("/app_about_platform", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                showNetworkError();
            }
        });
    }

    protected UserAbout parseUserAbout(String json) throws HttpResponseResultException {
        return Parser.parseObject(new UserAbout(), json);
    }

    /**
     * Nothing is bound from the reply here; entity is read only when the agreement row is clicked.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mLlSuggestion.getId()) {
            // The suggestion page gets no parameters.
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.USER_SUGGESTION);
        } else if (id == mLlUpdate.getId()) {

        } else if (id == mLlAgreement.getId()) {
            Map<String, Object> params = new HashMap();
            // entity must already hold the UserAbout from loadData. Before that response arrives,
            // the cast yields null and this call throws.
            params.put(UserAgreementFragment.EXTRA_URL, ((UserAbout) entity).getAgreementUrl());
            // UserAgreementFragment reads this URL under the same EXTRA_URL key in initArgs.
            LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.USER_AGREEMENT);
        }
        super.onClick(v);
    }


}
