/*
 * Shows a paged list of notices for one class. initData resolves the class id before the base
 * initialisation runs. requestPage sends page, size and class id to the notice list endpoint and
 * passes the raw body to loadData, which works with parseResponse to turn it into a NoticeList.
 * Tapping an item opens the shared detail screen, and one request and result code pair coming back
 * reloads the list.
 */
package cn.fenletro.hrbp.feature.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.notice.NoticeItem;
import cn.fenletro.hrbp.bean.notice.NoticeList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.message.notification.OtherDetailFragment;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoticeListFragment extends LsBaseListRecyclerViewFragment<NoticeItem> {

    public static final String CLASS_ID_KEY = "class_id";
    /**
     * Protected so that NoticeSearchFragment can send it with its search requests.
     */
    protected int classId;

    @Override
    protected void initData() {
        Bundle dataBundle = getArguments();
        // Arguments exist when the fragment is built as a pager page, as in
        // NoticeListViewPage.buildArgs. Otherwise the id comes from the hosting activity's intent
        // extra and defaults to 0 when that extra is missing.
        if (dataBundle == null) {
            classId = getActivityIntent().getIntExtra(CLASS_ID_KEY, 0);
        } else {
            classId = dataBundle.getInt(CLASS_ID_KEY);
        }
        // classId is assigned first, so it already holds its value when the base initialisation
        // runs.
        super.initData();
    }

    @Override
    protected LsBaseRecyclerViewAdapter<NoticeItem> createAdapter() {
        return new NoticeListAdapter(recyclerView.getRecyclerView(), new ArrayList<NoticeItem>());
    }

    @Override
    protected void requestPage(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Each request asks for a fixed page of 10 items.
        params.put("size", 10);
        params.put(CLASS_ID_KEY, classId);
        // On success the body goes to loadData for parsing. On failure, onLoadFailed lets the base
        // class show the failed state.
        DataManage.request("/personal_public_list", true, null,
                params, new RequestCallBack() {

            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                loadData(responseBody);
            }

            @Override
            public void onFailure(String responseBody) {
                super.onFailure(responseBody);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<NoticeItem> parseResponse(String s) throws HttpResponseResultException {
        return Parser.parseObject(new NoticeList(), s);
    }

    @Override
    protected void onItemClick(View view, NoticeItem item, int position) {
        // Opens the detail screen with the notice's public id.
        OtherDetailFragment.openFromFragment(this, 3, item.getPublicId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 129:
                // Only request code 129 combined with result code 1029 reloads the list. The base
                // handler below runs for every result, whichever branch is taken.
                if (resultCode == 1029) {
                    refresh();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
