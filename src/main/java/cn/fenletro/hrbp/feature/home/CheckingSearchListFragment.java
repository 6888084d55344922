/*
 * Search page over pending approvals. The user types an initiator keyword, and the search action
 * resets paging and requests page 1 from /app_wait_check_list with the current filter, keyword and
 * page. Because it extends CheckingListFragment, approve, refuse, item clicks and the event-driven
 * reload all apply to search results. Responses and failures go to the inherited handleResponse
 * and onLoadFailed. A -2 error leads to a login followed by a fresh load.
 */
package cn.fenletro.hrbp.feature.home;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 首页-待审批-搜索
 */
public class CheckingSearchListFragment extends CheckingListFragment implements TextView.OnEditorActionListener {

    @BindView(id = R.id.ll_expand)
    private ViewGroup mLlExpand;

    private String keyword;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        getTitleBar().getSearchLayout().setVisibility(View.VISIBLE);
        // Clears the title bar's own left click handling; the left icon is then routed to onClick
        // below, which calls onBackPressed.
        getTitleBar().setLeftClickListener(null);
        getTitleBar().showSearch();
        getTitleBar().getLeftIcon().setOnClickListener(this);

        final EditText searchInput = getTitleBar().getSearchEdit();
        searchInput.setOnEditorActionListener(this);
        searchInput.setHint("请搜索发起人关键字");
        // The keyboard is requested 200 ms after setup, posted through emptyLayout.
        emptyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(activity, searchInput);
            }
        }, 200);

        // The expand area is hidden, and onExpandClick below does nothing.
        mLlExpand.setVisibility(View.GONE);
    }

    @Override
    protected void showEmptyView() {
        // Hides the state view instead of showing the no-data state.
        emptyLayout.setErrorType(4);
    }

    @Override
    protected void requestPage(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", selectedFilter);
        params.put("keyword", keyword);
        // Null until the first search action stores the input text.
        params.put("page", page);

        DataManage.request("/app_wait_check_list", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                handleResponse(t);
            }

            @Override
            public void onFailure(String strMsg) {
                super.onFailure(strMsg);
                onLoadFailed();
            }
        });
    }

    public void resetAndLoad() {
        // The counters are zeroed so a new keyword starts from page 1, rather than going on from,
        // say, page 3 of the previous search.
        currentPage = 0;
        maxPage = 0;
        totalCount = 0;
        // 2: loading
        emptyLayout.setErrorType(2);
        requestPage(1);
    }

    @Override
    protected void onRequestError(int errorCode, String errorMsg) {
        // -2 asks for login and reloads from page 1 after it succeeds. 2 shows the no-data state.
        // super.onRequestError runs in every case.
        if (errorCode == -2) {
            LoginUtils.login(activity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    resetAndLoad();
                }
            });
        } else if (errorCode == 2) {
            emptyLayout.setErrorType(3);
        }
        super.onRequestError(errorCode, errorMsg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getTitleBar().getLeftIconId()) {
            activity.onBackPressed();
        } else if (id == emptyLayout.getId() && emptyLayout.getErrorState() == 1) {
            // retry after an error
            resetAndLoad();
        }
        // super.onClick runs afterwards for every view, including the left icon.
        super.onClick(v);
    }

    protected void onExpandClick(View v) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the IME search action or an Enter key press. The event can be null when the
        // action comes from the IME, so it is checked first.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            // Empty input stores "" and still starts a search.
            keyword = v.getText().toString();
            resetAndLoad();
            // Returning true consumes the action, so the editor does nothing more with it.
            return true;
        }
        return false;
    }
}
