/*
 * Reuses the notice list to search one class by keyword. The title bar is set up as a search box.
 * Submitting a non-empty keyword stores it and calls refresh, and requestPage then sends that
 * keyword with the page number and the class id. The first refresh call is swallowed so that the
 * screen does not load the unfiltered list. When the error code is -2, LoginUtils shows an offline
 * alert, and a successful login there runs refresh again.
 */
package cn.fenletro.hrbp.feature.notice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.SearchUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

public class NoticeSearchFragment extends NoticeListFragment {

    private String keyword;
    /**
     * Cleared by the first refresh call; every later call reaches the parent refresh.
     */
    boolean firstLoad = true;

    /**
     * The class id is passed as a start parameter. Without fragment arguments,
     * NoticeListFragment.initData reads it back from the activity intent.
     */
    public static void open(Activity activity, int classId) {
        Map<String, Object> params = new HashMap<>();
        params.put(CLASS_ID_KEY, classId);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.NOTICE_SEARCH);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setLeftClickListener((View.OnClickListener) null);
        SearchUtils.setupSearchTitle(getTitleBuilder(), activity, "", "",
                new SearchUtils.OnSearchListener() {
                    @Override
                    public void onSearch(String keyword) {
                        hideKeyboard();
                        // Empty keywords are ignored, so the earlier keyword and its results stay
                        // in place.
                        if (!TextUtils.isEmpty(keyword)) {
                            NoticeSearchFragment.this.keyword = keyword;
                            refresh();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the search leaves the page through the activity's back
                        // handling.
                        activity.onBackPressed();
                    }
                });
        // Text and image shown when a search returns no results.
        emptyLayout.setNoDataContent("未搜到相关结果");
        emptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);
    }

    @Override
    protected void refresh() {
        // Nothing is loaded until a keyword has been entered
        if (firstLoad) {
            firstLoad = false;
            emptyLayout.setErrorType(4);
        } else {
            super.refresh();
        }
    }

    @Override
    protected void requestPage(int page) {
        // Unlike the parent request, no page size is sent. The stored keyword is added instead.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("keyword", keyword);
        params.put(CLASS_ID_KEY, classId);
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
    protected void onRequestError(int code, String error) {
        // The re-login alert is shown in addition to the base error handling, which always runs
        // below.
        if (code == -2) {
            LoginUtils.showOfflineAlert(activity, error, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    refresh();
                }
            });
        }
        super.onRequestError(code, error);
    }
}
