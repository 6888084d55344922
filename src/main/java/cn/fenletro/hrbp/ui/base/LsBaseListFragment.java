/*
 * Base for ListView pages that fetch a list, parse it and show it, using an EmptyLayout for the
 * other states. View setup wires the list, the adapter from createAdapter and the empty layout,
 * then calls requestData at once. handleResponse takes a raw response, parses it with
 * parseResponse and passes its list to the adapter. A failed parse shows state 1; for error code
 * -2 it also shows the offline alert, and closing that alert requests the data again.
 */
package cn.fenletro.hrbp.ui.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;

import java.util.Collection;

/**
 * 使用listview展示列表时可继承此类，可实现继承LsBaseFragment类的各项功能
 */
public abstract class LsBaseListFragment<T extends ListEntityImpl> extends LsBaseFragment implements AdapterView.OnItemClickListener {

    protected ListView listView;
    protected EmptyLayout emptyLayout;
    protected LsBaseListAdapter adapter;
    protected T listEntity;

    @Override
    protected void a(View view) {
        super.a(view);
        listView = (ListView) e(R.id.list);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The layout starts in state 2, and its clicks come back to this fragment, so
        // onViewClicked below can retry from it.
        emptyLayout = (EmptyLayout) a(R.id.error_layout, true);
        emptyLayout.setErrorType(2);
        emptyLayout.setOnLayoutClickListener(this);

        requestData();

    }

    protected void handleResponse(String response) {
        emptyLayout.setErrorType(4);
        try {
            // State 4 is set before parsing so an earlier 1 or 3 is not left showing; updateList
            // then chooses between 4 and 3.
            listEntity = parseResponse(response);

            updateList();
        } catch (HttpResponseResultException e) {
            e.printStackTrace();
            e.showToast(activity);
            showNetworkError();
            handleErrorCode(e.getErrorCode(), e.getErrorMsg());
        }

    }

    protected void updateList() {
        adapter.a((Collection) listEntity.getList());
        // The state follows adapter.getCount after the list is passed in: a count of 0 gives 3,
        // and anything above gives 4.
        emptyLayout
                .setErrorType(adapter.getCount() > 0 ? 4
                        : 3);
    }

    protected abstract T parseResponse(String response)
            throws HttpResponseResultException;

    protected abstract LsBaseListAdapter createAdapter();

    protected void handleErrorCode(int errorCode, String errorMsg) {
        // Only -2 is handled here, and closing the alert calls requestData, so the list is fetched
        // again.
        if(errorCode == -2) {
            LoginUtils.showOfflineAlert(activity, errorMsg, new LoginResultListener() {
                @Override
                public void onFinished() {
                    requestData();
                }
            });
        }
    }

    protected void showNetworkError() {
        emptyLayout.setErrorType(1);
    }

    /** Requests the list; pages implement this or loadData. */
    protected void requestData() {
        // If neither this nor loadData is overridden, nothing is requested and the layout stays in
        // state 2.
        loadData();
    }

    protected void loadData() {
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == emptyLayout.getId()) {
            // Only states 1, 3 and 5 retry; a tap in any other state, such as 2 or 4, is ignored.
            if (emptyLayout.getErrorState() == 1
                    || emptyLayout.getErrorState() == 3
                    || emptyLayout.getErrorState() == 5) {
                emptyLayout.setErrorType(2);
                requestData();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy; emptyLayout is null when the view was never set up.
        if(emptyLayout != null) {
            emptyLayout.release();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

}
