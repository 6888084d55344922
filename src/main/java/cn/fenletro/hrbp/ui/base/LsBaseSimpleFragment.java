/*
 * Base for pages that fetch one response and parse it into a single entity of type T. initView
 * binds the empty layout, sets error type 2 and calls loadData; the subclass fetches the data and
 * passes the body to handleResponse. handleResponse parses it with parseResponse and then calls
 * bindData, or, if parsing throws, shows a toast, switches to the network-error state and passes
 * the code to handleErrorCode. A tap on the empty layout while it is in state 1, 3 or 5 runs the
 * same load again.
 */
package cn.fenletro.hrbp.ui.base;

import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;

public abstract class LsBaseSimpleFragment<T extends Entity> extends LsBaseFragment {
    protected EmptyLayout emptyLayout;
    protected T entity;

    @Override
    protected void initView(View view) {
        super.initView(view);
        emptyLayout = (EmptyLayout) bindView(R.id.error_layout, true);
        emptyLayout.setErrorType(2);
        emptyLayout.setOnLayoutClickListener(this);

        loadData();
    }

    protected abstract void loadData();

    /**
     * 解析数据
     */
    protected void handleResponse(String responseBody) {
        // Type 4 is set before parsing, so a successful parse leaves the layout in type 4, and a
        // failure overwrites it with type 1 through showNetworkError.
        emptyLayout.setErrorType(4);
        try {
            entity = parseResponse(responseBody);
            bindData();
       } catch (HttpResponseResultException e) {
           e.printStackTrace();
            e.showToast(activity);
            showNetworkError();
            handleErrorCode(e.getErrorCode(), e.getErrorMsg());
        }
    }

    protected void handleErrorCode(int errorCode, String errorMsg) {
        switch (errorCode) {
            // 登录失效
            case -2:
                // Once the offline alert finishes, loadData runs again, so the page refetches
                // without a second tap; every other code falls through untouched unless a subclass
                // overrides this method.
                LoginUtils.showOfflineAlert(activity, errorMsg, new LoginResultListener() {
                    @Override
                    public void onFinished() {
                        loadData();
                    }
                });
                break;
        }
    }

    /** Shows the parsed entity; pages implement this or showData. */
    protected void bindData() {
        showData();
    }

    protected void showData() {
    }

    /** Runs after a tap on the error layout has started loading again. */
    protected void onReload() {
    }

    protected abstract T parseResponse(String responseBody) throws HttpResponseResultException;

    protected void showNetworkError() {
        emptyLayout.setErrorType(1);
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == emptyLayout.getId()) {
            // Only states 1, 3 and 5 start a retry; a tap in any other state does nothing.
            if (emptyLayout.getErrorState() == 1 ||
                    emptyLayout.getErrorState() == 3           ||
                    emptyLayout.getErrorState() == 5) {
                emptyLayout.setErrorType(2);
                loadData();
                onReload();
            }
        }
    }

    @Override
    public void onDestroy(){
        // emptyLayout is only assigned in initView, so it is still null if that never ran.
        if (emptyLayout != null) emptyLayout.release();
        super.onDestroy();
    }
}
