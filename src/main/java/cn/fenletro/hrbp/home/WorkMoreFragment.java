/*
 * Loads the "more applications" data into a WorkMore entity through the base fragment's load,
 * parse and bind cycle. bindData is empty, so nothing parsed is displayed by this code.
 */
package cn.fenletro.hrbp.home;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.home.WorkMore;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;

public class WorkMoreFragment extends LsBaseSimpleFragment {

    @Override
    protected Entity parseResponse(String rawData)
            throws HttpResponseResultException {
        return parseWorkMore(rawData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_more;
    }

    @Override
    protected void loadData() {
        // Success passes the raw response to handleResponse, which parses it through parseResponse
        // into a WorkMore; failure calls showNetworkError.
        DataManage.request("/app_more_application", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                showNetworkError();
            }

        });
    }

    protected WorkMore parseWorkMore(String rawData)
            throws HttpResponseResultException {
        // Parse failures throw HttpResponseResultException, which reaches the caller through
        // parseResponse.
        return Parser.parseObject(new WorkMore(), rawData);
    };

    @Override
    protected void bindData() {

    }

}
