/*
 * Keyword search over leave requests, where entries can be approved or refused straight from the
 * list. Intent extras give an optional vacate type and a status. The status becomes the adapter's
 * mode and is sent with each page request to /adapp_vacate_search. A search action stores the text
 * in keyword and calls reload, which resets paging and loads page 1. The adapter's agree and
 * refuse callbacks post a decision to /adapp_vacate_check through submitCheck. Tapping an entry
 * opens the approval detail page with both its vacate and check ids.
 */
package cn.fenletro.hrbp.feature.attendance;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.SearchList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceSearchListAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 考勤搜索
 */

public class AttendanceSearchListFragment extends LsBaseListRecyclerViewFragment<SearchList.AttendanceSearch> implements TextView.OnEditorActionListener, AttendanceSearchListAdapter.OnSearchListListener {
    /**
     * Last submitted search text, null until the first search action; it is sent with each page
     * request.
     */
    private String keyword;

    public static final String KEY_VACATE_TYPE = "vacate_type";
    public static final String KEY_STATUS = "status";
    /**
     * 0 when the extra is missing, which means no vacate_type is sent.
     */
    private int vacateType;
    /**
     * Used both as the adapter's mode and as the status request parameter.
     */
    private int status;

    @Override
    protected void initData() {
        vacateType = getIntent().getIntExtra(KEY_VACATE_TYPE, 0);
        status = getIntent().getIntExtra(KEY_STATUS, 0);
        super.initData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBar().getSearchLayout().setVisibility(View.VISIBLE);
        getTitleBar().setLeftClickListener((View.OnClickListener) null);
        getTitleBar().showSearch();
        getTitleBar().getCancelText().setOnClickListener(this);

        final EditText searchEdit = getTitleBar().getSearchEdit();
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("请搜索发起人关键字");
        emptyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(mActivity, searchEdit);
            }
        }, 200L);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<SearchList.AttendanceSearch> createAdapter() {
        AttendanceSearchListAdapter adapter = new AttendanceSearchListAdapter(recyclerView.getRecyclerView(), new ArrayList<SearchList.AttendanceSearch>());
        // The adapter gets the same status the requests send, and this fragment receives its
        // onAgree and onRefuse calls.
        adapter.setModeAndListener(status, this);
        return adapter;
    }

    @Override
    protected void refresh() {
        // Only sets the empty layout type and starts no request, so new searches and retries go
        // through reload instead.
        emptyLayout.setErrorType(4);
    }

    /**
     * Example: after a search for a name, currentPage, maxPage and totalCount return to 0 and page
     * 1 is requested with the new keyword.
     */
    public void reload() {
        // 重置分页后从第一页加载
        currentPage = 0;
        maxPage = 0;
        totalCount = 0;
        emptyLayout.setErrorType(2);
        requestPage(1);
    }

    @Override
    protected void requestPage(int index) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", index);
        if (vacateType > 0) {
            params.put("vacate_type", vacateType);
        }
        // status is always sent, including 0 when the extra was absent; vacate_type is sent only
        // when it is above 0.
        params.put("status", status);
        params.put("keyword", keyword);
        DataManage.request("/adapp_vacate_search", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<SearchList.AttendanceSearch> parseResponse(String response) throws HttpResponseResultException {
        return Parser.parseObject(new SearchList(), response);
    }

    @Override
    protected void onRequestError(final int consequence, String errorMsg) {
        // Unlike the search base class, a successful re-login here calls reload, so the last
        // search runs again from page 1.
        if (consequence == -2) {// 退出登录
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    reload();
                }
            });
        }

        super.onRequestError(consequence, errorMsg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == getTitleBar().getCancelText().getId()) {
            mActivity.onBackPressed();
        } else if (id == emptyLayout.getId() && emptyLayout.getErrorState() == 1) {
            reload();
        }
        super.onClick(view);
    }

    protected void initHeaderView(View view) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the IME search action and an Enter key-down start a search. Other actions,
        // including Enter key-up, return false so the editor handles them.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            keyword = v.getText().toString();
            reload();
            return true;
        }
        return false;
    }

    @Override
    public void onAgree(SearchList.AttendanceSearch data) {
        // Agree and refuse share submitCheck and differ only in the status code passed.
        submitCheck(data, 2);
    }

    @Override
    public void onRefuse(SearchList.AttendanceSearch data) {
        submitCheck(data, 3);
    }

    /**
     * 审批申请，不进入详情界面
     *
     * @param check 2：同意 3：拒绝
     */
    private void submitCheck(SearchList.AttendanceSearch data, int check) {
        // The dialog shown here is closed in onFinish. A JSON parse failure only prints the stack
        // trace and shows no toast.
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("vacate_id", data.getVacate_id());
        // The entry's id is sent as check_id, the same value onItemClick passes to the detail
        // page.
        params.put("check_id", data.getId());
        params.put("status", check);

        DataManage.request("/adapp_vacate_check", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(response);
                    if (result.getCode() == 0) {
                        // On success, refresh only changes the empty layout type and does not
                        // re-request the list.
                        refresh();
                        ToastUtils.show(mActivity, "提交成功!");
                    } else {
                        // Non-zero codes go through onRequestError, so on -2 the user re-logs in and
                        // the search reloads. The server message is also shown.
                        onRequestError(result.getCode(), result.getMsg());
                        ToastUtils.show(mActivity, result.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String _errorMsg) {
                super.onFailure(_errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    @Override
    protected void onItemClick(View view, SearchList.AttendanceSearch entity, int pos) {
        Map<String, Object> args = new HashMap<>();
        // Both ids go to the detail page, unlike the copy lists, which pass only vacate_id.
        args.put("vacate_id", entity.getVacate_id());
        args.put("check_id", entity.getId());
        LsSimpleBackActivity.start(mActivity, args, SimpleBackPage.APPROVAL_DETAIL);
    }
}
