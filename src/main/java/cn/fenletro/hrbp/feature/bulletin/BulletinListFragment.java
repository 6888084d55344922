/*
 * Lists bulletins page by page. requestPage posts the page number to /public_app_index, then
 * passes the body to the base handleResponse on success or calls onLoadFailed on failure.
 * parseResponse is the hook that turns a body into a BulletinList. A search icon in the title bar
 * opens the bulletin search page, and tapping a row opens the detail page for that bulletin.
 */
package cn.fenletro.hrbp.feature.bulletin;

import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.bulletin.BulletinList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.bulletin.support.BulletinAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BulletinListFragment extends LsBaseListRecyclerViewFragment<BulletinList.Bulletin> {

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The search page is started with no parameters.
        getTitleBar().setRightIcon(R.mipmap.icon_search);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.BULLETIN_SEARCH_LIST);
            }
        });
    }

    @Override
    protected LsBaseRecyclerViewAdapter<BulletinList.Bulletin> createAdapter() {
        // The adapter starts with an empty list.
        return new BulletinAdapter(recyclerView.getRecyclerView(), new ArrayList<BulletinList.Bulletin>());
    }

    @Override
    protected void requestPage(int pageIndex) {
        Map<String, Object> params = new HashMap<>();
        // The page goes in as an int here, while the search screen sends it as a string.
        params.put("page", pageIndex);
        DataManage.request("/public_app_index", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                handleResponse(content);
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                onLoadFailed();
            }
        });
    }

    @Override
    protected void onRequestError(int errorCode, String errorMsg) {
        // Error code 504 starts a login whose success calls refresh to reload the list.
        // super.onRequestError still runs straight away, whether or not a login was started.
        if (errorCode == 504) {
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    refresh();
                }
            });
        }
        super.onRequestError(errorCode, errorMsg);
    }

    @Override
    protected ListEntityImpl<BulletinList.Bulletin> parseResponse(String content) throws HttpResponseResultException {
        // Parses into a fresh BulletinList on each call; a parse error is thrown to the caller as
        // HttpResponseResultException.
        return Parser.parseObject(new BulletinList(), content);
    }

    @Override
    protected void onItemClick(View v, BulletinList.Bulletin data, int position) {
        Map<String, Object> params = new HashMap<>();
        // The id is turned into a String to match BulletinDetailFragment, which reads EXTRA_ID
        // ("id") with getStringExtra.
        params.put("id", "" + data.getId());
        LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.BULLETIN_DETAIL);
    }
}
