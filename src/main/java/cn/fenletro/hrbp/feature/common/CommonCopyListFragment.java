/*
 * Shows a paged list of general copy-list entries fetched from the generalCopyList endpoint. The
 * base list fragment asks for a page through requestPage; a successful body is handed to
 * handleResponse and a failure to onLoadFailed. parseResponse is the override that turns a
 * response body into a CommonCopyList. The title bar's search icon opens the copy search page, and
 * tapping a row opens the approval detail page for that entry.
 */
package cn.fenletro.hrbp.feature.common;

import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.common.CommonCopyList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.common.support.CommonCopyAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonCopyListFragment extends LsBaseListRecyclerViewFragment<CommonCopyList.CommonCopy> {

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBar().setRightIcon(R.mipmap.icon_search);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.COMMON_COPY_SEARCH);
            }
        });
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CommonCopyList.CommonCopy> createAdapter() {
        // The adapter starts empty and is filled as pages load.
        return new CommonCopyAdapter(recyclerView.getRecyclerView(), new ArrayList<>());
    }

    @Override
    protected void requestPage(int pageIndex) {
        Map<String, String> params = new HashMap<>();
        // The page index is sent as a string and is the only parameter, so the list is not
        // filtered.
        params.put("page", "" + pageIndex);
        DataManage.request("/personal/api/generalCopyList", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                handleResponse(body);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<CommonCopyList.CommonCopy> parseResponse(String jsonStr) throws HttpResponseResultException {
        return Parser.parseObject(new CommonCopyList(), jsonStr);
    }

    @Override
    protected void onItemClick(View view, CommonCopyList.CommonCopy item, int position) {
        Map<String, Object> params = new HashMap<>();
        // The detail page receives the row id under common_id and a fixed approval_status of 6;
        // the search fragment passes the same keys, so both open the same detail view of an entry.
        params.put("common_id", item.getId());
        params.put("approval_status", 6);
        LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.COMMON_APPROVAL_DETAIL);
    }
}
