package cn.fenletro.hrbp.home;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.home.WorkMore;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;

/**
 * Page listing more applications, loaded from /app_more_application.
 */
public class WorkMoreFragment extends LsBaseSimpleFragment {

    @Override
    protected Entity parseEntity(String rawData)
            throws HttpResponseResultException {
        return parseWorkMore(rawData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_more;
    }

    @Override
    protected void loadData() {
        // Success passes the raw response to onDataLoaded, which parses it through parseEntity
        // into a WorkMore; failure calls onLoadFailed.
        DataManage.request("/app_more_application", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                onDataLoaded(result);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                onLoadFailed();
            }

        });
    }

    protected WorkMore parseWorkMore(String rawData)
            throws HttpResponseResultException {
        return Parser.parseObject(new WorkMore(), rawData);
    };

    @Override
    protected void updateView() {

    }

}
