/*
 * Runs an employee keyword search from the title bar's search box. initView turns the title bar
 * into a search bar, adjusts the empty view and opens the keyboard shortly after layout. Nothing
 * is fetched on load. Submitting the keyboard's search action or pressing Enter stores keyword and
 * calls loadSearchResults. The reply goes through handleResponse and parseList to the subclass. An
 * error code of -2 logs in and repeats the search, and tapping the empty view in its network-error
 * state retries.
 */
package cn.fenletro.hrbp.feature.contact.base;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public abstract class ContactSearchBaseFragment extends LsBaseSimpleFragment implements TextView.OnEditorActionListener {

    protected ListView listView;

    /**
     * Holds the last submitted text. Both the login retry and the error-view retry reuse it.
     */
    protected String keyword;

    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        return parseList(s);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_search;
    }

    @Override
    protected void initView(View view) {
        // listView is found before super.initView, like the other contact base fragments.
        listView = (ListView) findView(R.id.lv_contact);
        super.initView(view);
        getTitleBar().getSearchLayout().setVisibility(View.VISIBLE);
        // The left click listener is cleared, so leaving the screen goes through the cancel text
        // handled in onClick.
        getTitleBar().setLeftClickListener((View.OnClickListener)null);
        getTitleBar().showSearch();
        getTitleBar().getCancelText().setOnClickListener(this);

        final EditText searchInput = getTitleBar().getSearchEdit();
        searchInput.setOnEditorActionListener(this);
        searchInput.setHint("找人");

        emptyLayout.setNoDataContent("未搜到相关数据");
        emptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);

        // Delayed by 200 ms so the search field is laid out and can take focus before the keyboard
        // is requested.
        emptyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(activity, searchInput);
            }
        }, 200);
    }

    /**
     * Overridden only to hide the empty layout, so the screen starts blank until a keyword is
     * submitted.
     */
    @Override
    protected void loadData() {
        // 隐藏空布局
        emptyLayout.setErrorType(4);
    }

    private void loadSearchResults() {
        Map<String, Object> map = new HashMap<>();
        // The keyword is sent as-is, and may be empty if the user submits an empty field.
        map.put("key_word", keyword);
        DataManage.request("/app2_employee_list", true, null, map, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showNetworkError();
            }
        });
    }

    protected ContactList parseList(String response) throws HttpResponseResultException {
        return Parser.parseObject(new ContactList(), response);
    }

    /**
     * -2 means not logged in, so a login runs and then the same search is sent again. Other codes
     * get no handling here, because super is not called.
     */
    @Override
    protected void handleErrorCode(int code, String errorMsg) {
        // 未登录时进行登录
        if (code == -2) {
            LoginUtils.login(activity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    loadSearchResults();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick is not called, so only the cancel text and the empty layout react to
        // clicks.
        int id = v.getId();
        // 返回键
        if (id == getTitleBar().getCancelText().getId())
            activity.onBackPressed();
            // 刷新
        else if (id == emptyLayout.getId()){
            // 1：网络错误，2：加载中
            if (emptyLayout.getErrorState() == 1){
                emptyLayout.setErrorType(2);
                loadSearchResults();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions may pass a null event, so the null check comes before reading the key. For
        // hardware Enter, only ACTION_DOWN counts, so one press triggers one search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            // 先取关键字，再请求列表数据
            keyword = v.getText().toString();
            this.loadSearchResults();

            // Returning true consumes the action, so the keyboard's default handling does not also
            // run.
            return true;
        }

        return false;
    }

}
