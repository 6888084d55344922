/*
 * Search page for pending approvals that reuses ApprovingBaseListFragment's list and requests,
 * narrowed by a keyword. The first refresh only shows an empty state. Searches from the title bar
 * or the keyboard then set keyword and call refresh.
 */
package cn.fenletro.hrbp.feature.approval.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.SearchUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

/**
 * 审批-单据搜索
 */
public class ApprovingSearchFragment extends ApprovingBaseListFragment implements TextView.OnEditorActionListener {

    /**
     * Set false by the first refresh call, which makes no request.
     */
    boolean firstSearch = true;

    public static void openSearch(Activity activity) {
        // No arguments are passed, so selected_type is absent and selectedType keeps its default
        // of 0.
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPROVING_SEARCH);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        SearchUtils.setupSearchTitle(getTitleBuilder(), activity,
                "待审批", "搜索姓名、标题、部门、单号", new SearchUtils.OnSearchListener() {
                    @Override
                    public void onSearch(String text) {
                        hideKeyboard();
                        // Empty submissions are ignored, keeping the previous keyword and results.
                        if (!TextUtils.isEmpty(text)) {
                            keyword = text;
                            refresh();
                        }
                    }

                    @Override
                    public void onCancel() {
                        activity.onBackPressed();
                    }
                });
        emptyLayout.setNoDataContent("未搜到相关数据");
        emptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);
    }

    /**
     * The first call, from whatever path, only sets the empty layout to error type 4; later calls
     * reach the base refresh.
     */
    @Override
    protected void refresh() {
        // 首次进入不请求，只显示空状态
        if (firstSearch) {
            firstSearch = false;
            emptyLayout.setErrorType(4);
        } else {
            super.refresh();
        }
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // The title's left icon acts as back.
        if (v.getId() == getTitleBuilder().getLeftIconId()) {
            activity.onBackPressed();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the IME search action or an Enter key-down; empty text is accepted here and
        // clears keyword. Returns true to consume the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            keyword = v.getText().toString();
            refresh();
            return true;
        }
        return false;
    }
}
