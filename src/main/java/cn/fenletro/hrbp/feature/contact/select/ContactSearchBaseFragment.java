/*
 * Searches employees by keyword and lists the results so one can be picked. readIntentExtras reads
 * the select mode, the choose-self flag and an optional organization id. initView wires the title
 * bar search box so that each search stores the keyword and calls searchContacts, which posts it
 * to the employee name search API. The response text goes to handleResponse, and parseResponse
 * turns it into a ContactList flagged as a search result. bindData then builds a fresh
 * ContactSelectAdapter from that entity. A -2 error code shows the offline alert and repeats the
 * same search once it finishes. An event bus message can also close the screen. Subclasses change
 * what a pick does by overriding onContactSelected.
 */
package cn.fenletro.hrbp.feature.contact.select;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.contact.supprot.ContactSelectAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.SearchUtils;
import cn.fenletro.hrbp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class ContactSearchBaseFragment extends LsBaseSimpleFragment {
    /**
     * Intent extra key for the select mode, which is passed on to the adapter.
     */
    protected static final String KEY_IS_SELECT_MODE = "isSelectMode";
    protected static final String KEY_ORGANIZE_ID = "organizeId";
    protected String keyWord;
    protected ContactSelectAdapter adapter;
    protected ListView contactListView;
    /**
     * Overwritten in readIntentExtras, where the default is true again if the extra is missing.
     */
    protected boolean selectMode = true;
    protected boolean chooseSelf;
    /**
     * When non-empty, it limits the search through the "organize" parameter.
     */
    private String organizeId;

    @Override
    protected Entity parseResponse(String body) throws HttpResponseResultException {
        return parseContactList(body);
    }

    @Override
    protected void readIntentExtras() {
        // Both boolean extras default to true when the intent does not carry them.
        chooseSelf = getActivityIntent().getBooleanExtra("choose_self", true);
        selectMode = getActivityIntent().getBooleanExtra(KEY_IS_SELECT_MODE, true);
        organizeId = getActivityIntent().getStringExtra(KEY_ORGANIZE_ID);
        super.readIntentExtras();
    }

    @Override
    protected void initView(View view) {
        contactListView = (ListView) findView(R.id.lv_contact);
        super.initView(view);
        // Every search replaces keyWord before calling searchContacts, so retries reuse the latest
        // term. Cancel acts like the back key.
        SearchUtils.setupSearchBar(getTitleBuilder(), new SearchUtils.OnSearchListener() {
            @Override
            public void onSearch(String newKeyword) {
                keyWord = newKeyword;
                searchContacts();
            }

            @Override
            public void onCancel() {
                activity.onBackPressed();
            }
        });
        final EditText editText = getTitleBuilder().getSearchEdit();
        editText.setHint("找人");
        emptyLayout.setNoDataContent("未搜到相关数据");
        emptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);
        // 延迟弹出软键盘
        emptyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(activity, editText);
            }
        }, 200L);
    }

    @Override
    protected void loadData() {
        // Sends no request here. Results only come from a search, and the screen starts in state
        // 4, the same state bindData sets for a non-empty list.
        emptyLayout.setErrorType(4);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_search;
    }

    private void searchContacts() {
        // A null or empty keyword, for example after the box is cleared, sets state 3 without a
        // request. bindData uses the same state for zero results.
        if (TextUtils.isEmpty(keyWord)) {
            emptyLayout.setErrorType(3);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("key_word", keyWord);
            if (!TextUtils.isEmpty(organizeId)) {
                params.put("organize", organizeId);
            }
            // The key_word parameter is always sent. The organize parameter is added only when
            // organizeId is set.
            DataManage.request("/api_employee_name_search", true, null, params, new RequestCallBack() {
                @Override
                public void onNext(String s) {
                    super.onNext(s);
                    handleResponse(s);
                }

                @Override
                public void logError(String errorMsg) {
                    super.logError(errorMsg);
                    showNetworkError();
                }
            });
        }
    }

    /**
     * The ContactList is flagged as a search before Parser.parseObject fills it. Subclasses may
     * override this to parse differently.
     */
    protected ContactList parseContactList(String body) throws HttpResponseResultException {
        ContactList contactList = new ContactList();
        contactList.setSearch(true);
        return Parser.parseObject(contactList, body);
    }

    @Override
    protected void handleErrorCode(int errorCode, String errorMessage) {
        // Only -2 is handled here. On that code, the search is repeated with the current keyWord
        // once the login flow finishes. Other codes are ignored.
        if (errorCode == -2) {
            LoginUtils.showOfflineAlert(activity, errorMessage, new LoginResultListener() {
                @Override
                public void onFinished() {
                    searchContacts();
                }
            });
        }
    }

    @Override
    protected void bindData() {
        // A new adapter is built on each result from the current entity's list, and it replaces
        // the previous one on the ListView.
        adapter = new ContactSelectAdapter(contactListView, ((ContactList) entity).getList(), R.layout.item_contact_expect, selectMode);
        adapter.setChooseSelf(chooseSelf);
        adapter.setSelectedListener(new ContactSelectAdapter.ContactSelectedListener() {
            @Override
            public void onContactSelected(ContactList.Contact contact) {
                ContactSearchBaseFragment.this.onContactSelected(contact);
            }
        });
        contactListView.setAdapter(adapter);
        // The result count picks the state: 0 gives 3, and any other count gives 4.
        if (contactListView.getAdapter().getCount() == 0) {
            emptyLayout.setErrorType(3);
        } else {
            emptyLayout.setErrorType(4);
        }
    }

    /**
     * By default a pick just closes the page. Subclasses override this to use the contact.
     */
    protected void onContactSelected(ContactList.Contact contact) {
        goBack();
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == emptyLayout.getId()) {
            // A tap on the empty view repeats the search only in state 1. It switches to state 2
            // before the request goes out.
            if (emptyLayout.getErrorState() == 1) {
                emptyLayout.setErrorType(2);
                searchContacts();
            }
        }
    }

    /**
     * Runs on the main thread for events tagged "contact_close". Only status 3 closes the
     * activity, and other statuses are ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "contact_close")
    protected void acceptEventBus(AndroidBUSBean msg) {
        if (msg.getStatus() == 3) {
            activity.finish();
        }
    }
}
