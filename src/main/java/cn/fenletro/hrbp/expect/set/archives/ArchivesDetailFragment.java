/*
 * Shows one archive record (education, family, work or basic info) as a list of items and sends
 * the changed fields to the server. The caller sets the mode and, optionally, the existing
 * record's items through extras that initData reads. Without items the page is in adding mode, and
 * loadData fetches a blank template from an endpoint chosen by mode; otherwise it shows the passed
 * items directly. Values edited elsewhere come back through onActivityResult and mark their item
 * as changed. On save, submit collects the changed fields, checks the start and end dates and
 * wraps them in a one-entry action list. commit posts that list and retries after login when the
 * server answers -2.
 */
package cn.fenletro.hrbp.expect.set.archives;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.user.ArchivesDetail;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.RecycleViewDivider;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.multitype.item.ArchivesItem;
import cn.fenletro.hrbp.widget.multitype.item.ArchivesItemViewProvider;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.StyleConfig;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;
import cn.fenletro.hrbp.widget.multitype.library.Item;
import cn.fenletro.hrbp.widget.multitype.library.Items;
import cn.fenletro.hrbp.widget.multitype.library.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ArchivesDetailFragment extends LsBaseSimpleFragment {

    public static final int MODE_EDUCATION = 1; //教育
    public static final int MODE_FAMILY = 2;    //家庭
    public static final int MODE_WORK = 3;  //工作
    public static final int MODE_INFO = 4;  //基本
    public static final int MODE_DEFAULT = 100;

    public static final String EXTRA_MODE = "mode"; //档案类型
    public static final String EXTRA_CHECKING = "checking"; //是否在审核状态，审核状态系不可编辑
    public static final String EXTRA_ID = "id"; //记录id
    public static final String EXTRA_TMP = "tmp"; //临时记录标识
    public static final String EXTRA_DATA = "data"; //记录内容

    @BindView(id = R.id.list_info)
    private RecyclerView mLvBase;

    private Items items;
    private MultiTypeAdapter adapter;

    /**
     * Read from EXTRA_CHECKING. A record under review opens read-only, with the save button
     * disabled.
     */
    private boolean checking = false;
    /**
     * True when no EXTRA_DATA list was passed. It selects template loading, the add/edit word in
     * the title and the action code sent on save.
     */
    private boolean adding = false;
    /**
     * Set to the inverse of checking in initData, then copied onto every item in onDataLoaded.
     */
    private boolean editable = true;
    private int mode;
    /**
     * Server id of an existing record, or -1 when EXTRA_ID was not passed. It is sent only when
     * editing.
     */
    private int recordId;
    private String tmpId;
    /**
     * Items passed by the caller for editing; null when adding.
     */
    private ArrayList<SuperItem> dataList;

    @Override
    protected Entity parseResponse(String body) throws HttpResponseResultException {
        return parseDetail(body);
    }

    /**
     * Opens the page for adding a record. No EXTRA_DATA is passed, so initData sets adding.
     * Request code 106 lets the calling fragment receive the result that commit sets.
     */
    public static void openDetail(Fragment activity, int mode, boolean checking) {
        Map<String, Object> args = new HashMap<>();
        args.put(EXTRA_MODE, mode);
        args.put(EXTRA_CHECKING, checking);
        LsSimpleBackActivity.startForResult(activity, args, SimpleBackPage.USER_ARCHIVES_DETAIL,
                106);
    }

    /**
     * Opens the page for editing. A non-null data list turns adding off, and id and tmp are sent
     * back with the saved changes.
     */
    public static void openDetailWithData(Fragment activity, int mode,
                                          boolean checking, int id, String tmp,
                                          ArrayList<SuperItem> data) {
        Map<String, Object> args = new HashMap<>();
        args.put(EXTRA_MODE, mode);
        args.put(EXTRA_CHECKING, checking);
        args.put(EXTRA_ID, id);
        args.put(EXTRA_TMP, tmp);
        args.put(EXTRA_DATA, data);
        LsSimpleBackActivity.startForResult(activity, args, SimpleBackPage.USER_ARCHIVES_DETAIL,
                106);
    }

    @Override
    protected void initData() {
        // A missing mode falls back to MODE_DEFAULT, for which the title switch, loadData and
        // commit have no case.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_DEFAULT);
        checking = getIntent().getBooleanExtra(EXTRA_CHECKING, false);
        editable = !checking;
        recordId = getIntent().getIntExtra(EXTRA_ID, -1);
        tmpId = getIntent().getStringExtra(EXTRA_TMP);
        dataList = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        adding = dataList == null;
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_archives_detail;
    }

    @Override
    protected void initView(View view) {
        // The adapter is created and bound to the RecyclerView here. onDataLoaded later refills
        // this same items list and notifies the adapter.
        items = new Items();
        adapter = new MultiTypeAdapter(items);
        adapter.applyGlobalMultiTypePool();
        adapter.register(ArchivesItem.class, new ArchivesItemViewProvider(this));

        mLvBase.setAdapter(adapter);
        mLvBase.addItemDecoration(new RecycleViewDivider(
                mActivity, LinearLayoutManager.VERTICAL));

        super.initView(view);

        //设置标题
        switch (mode) {
            case MODE_EDUCATION:
                getTitleBar().setTitle((adding ? "添加" : "编辑") + "教育背景");
                break;
            case MODE_FAMILY:
                getTitleBar().setTitle((adding ? "添加" : "编辑") + "家庭背景");
                break;
            case MODE_WORK:
                getTitleBar().setTitle((adding ? "添加" : "编辑") + "工作履历");
                break;
            case MODE_INFO:
                // The basic-info title does not depend on adding; it always reads as adding.
                getTitleBar().setTitle("添加基本信息");
                break;
            default:
                break;
        }

        TextView save = getTitleBar().getRightText();
        save.setText("保存");
        save.setTextColor(AppContext.getInstance().getResources().getColorStateList(R.color.btn_enable_color));
        // Save stays visible while the record is under review but cannot be pressed.
        save.setEnabled(!checking);
        save.setVisibility(View.VISIBLE);

        // Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
        // keyboard opens.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void loadData() {
        // Adding mode asks the mode's endpoint for id "0" to get the blank field list; the parsed
        // ArchivesDetail then supplies the items.
        if (adding) {
            String api = "";
            switch (mode) {
                case MODE_EDUCATION:
                    api = "/app_employee_education_detail";
                    break;
                case MODE_FAMILY:
                    api = "/app_employee_family_detail";
                    break;
                case MODE_WORK:
                    api = "/app_employee_work_detail";
                    break;
                case MODE_INFO:
                    api = "/app_employee_info_detail";
                    break;
                default:
                    break;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("id", "0");
            DataManage.request(api, true, null, params, new RequestCallBack() {
                @Override
                public void onSuccess(String body) {
                    super.onSuccess(body);
                    handleResponse(body);
                }

                @Override
                public void onFailure(String error_msg) {
                    super.onFailure(error_msg);
                    showNetworkError();
                }
            });
        } else {
            // Editing mode makes no request: the caller's list is shown at once through
            // onDataLoaded.
            emptyLayout.setErrorType(4);
            onDataLoaded();
        }
    }

    protected ArchivesDetail parseDetail(String data) throws HttpResponseResultException {
        return Parser.parseObject(new ArchivesDetail(), data);
    }

    @Override
    protected void onDataLoaded() {
        items.clear();
        // In adding mode the items come from the parsed entity, otherwise from dataList. Both must
        // hold ArchivesItem objects, because onActivityResult and submit cast entries to
        // ArchivesItem.
        ArrayList<SuperItem> data = adding ? ((ArchivesDetail) entity).getSuperItems() : dataList;
        for (SuperItem item : data) {
            //需要手动在这里设置编辑状态
            item.setEditable(editable);
            items.add((Item) item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1016 carries an edited value. "position" indexes into items (0 if absent),
        // and "value" becomes both the stored and the displayed value. Marking the item changed is
        // what lets submit send it.
        if (resultCode == 1016 && data != null) {
            int position = data.getIntExtra("position", 0);
            String text = data.getStringExtra("value");

            ArchivesItem item = (ArchivesItem) items.get(position);
            item.setChanged(true);
            item.setValue(text);
            item.setShowValue(text);
            adapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // A click whose id matches the title bar's right icon id starts submit before the base
        // class handles the click.
        if (v.getId() == getTitleBar().getRightIconId()) {
            submit();
        }
        super.onClick(v);
    }


    private void submit() {
        hideKeyboard();
        JSONObject jsonObject = new JSONObject();
        String startedAt = "";
        String endedAt = "";
        // Each item is passed to StyleConfig.putIfChanged with jsonObject. If it throws an
        // HttpResponseResultException, the message is shown and saving stops; a JSONException
        // stops saving silently. The started_at and ended_at values are kept for the date check
        // whether or not they changed.
        for (Item i : items) {
            try {
                ArchivesItem item = (ArchivesItem) i;
                StyleConfig.putIfChanged(jsonObject, item);
                switch (item.getKey()) {
                    case "started_at":
                        startedAt = item.getValue();
                        break;
                    case "ended_at":
                        endedAt = item.getValue();
                        break;
                }
            } catch (HttpResponseResultException e) {
                ToastUtils.show(mActivity, e.getErrorMsg());
                e.printStackTrace();
                return;
            } catch (JSONException e) {
                return;
            }
        }

        // Dates are compared only when both are present. They are parsed with a year-and-month
        // pattern, so they are compared to the month. A start after the end, or an end later than
        // now, blocks saving. Equal start and end months pass, because only a strictly later start
        // fails.
        if (!TextUtils.isEmpty(startedAt) && !TextUtils.isEmpty(endedAt)) {
            long startedTime = DateUtils.parseToMillis(startedAt, "yyyy年MM月");
            long endedTime = DateUtils.parseToMillis(endedAt, "yyyy年MM月");

            if (startedTime > endedTime) {
                ToastUtils.show(mActivity, "结束时间不得早于开始时间");
                return;
            }
            if (endedTime > System.currentTimeMillis()) {
                ToastUtils.show(mActivity, "结束时间不得晚于当前时间");
                return;
            }
        }

        // If nothing was put into jsonObject, no request is sent and the user is told nothing was
        // changed.
        if (jsonObject.length() == 0) {
            ToastUtils.show(mActivity, "您未对信息做修改");
        } else {
            try {
                JSONArray list = new JSONArray();
                JSONObject item = new JSONObject();
                // There are three payload shapes. Adding basic info sends the employee id with
                // action 2. Adding any other record sends action 1 with no id. Editing sends
                // recordId, tmpId and action 2. Each shape adds exactly one entry to list.
                if (adding) {
                    if (mode == MODE_INFO) {
                        item.put("id", UserManager.getEmployeeId2());
                        item.put("action", 2);
                        item.put("data", jsonObject);
                    } else {
                        item.put("action", 1);
                        item.put("data", jsonObject);
                    }
                    list.put(item);
                } else {
                    item.put("id", recordId);
                    item.put("tmp_id", tmpId);
                    item.put("action", 2);
                    item.put("data", jsonObject);
                    list.put(item);
                }
                if (list.length() > 0) {
                    commit(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the action list to "/app_employee_commit" with a type chosen by mode: basic 1, work 2,
     * education 3, family 4. MODE_DEFAULT sends no type. The list is final so that the login retry
     * can resend it unchanged.
     */
    public void commit(final JSONArray list) {
        Map<String, Object> params = new HashMap<>();
        switch (mode) {
            case MODE_EDUCATION:
                params.put("type", "3"); //教育
                break;
            case MODE_FAMILY:
                params.put("type", "4"); //家庭
                break;
            case MODE_WORK:
                params.put("type", "2"); //工作
                break;
            case MODE_INFO:
                params.put("type", "1"); //基本
                break;
            default:
                break;
        }
        params.put("data", list);
        showLoadingDialog();
        DataManage.request("/app_employee_commit", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                try {
                    CommonHttpPostResponse commonHttpPostResponse
                            = Parser.parseCommonHttpPostResponse(body);

                    if (commonHttpPostResponse.getCode() == 0) {
                        ToastUtils.show(mActivity, "保存成功");
                        // Result 1006 is set before finish, so the fragment that opened this page
                        // with request code 106 can see that the save succeeded.
                        mActivity.setResult(1006);
                        finish();
                    } else if (commonHttpPostResponse.getCode() == -2) {
                        LoginUtils.login(mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                commit(list);
                            }
                        });
                    } else {
                        ToastUtils.show(mActivity, commonHttpPostResponse.getMsg().toString());
                    }

                } catch (JSONException e) {
                    // Unparseable responses are only logged, so the user gets no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                super.onFailure(error_msg);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog opened just before the request.
                dismissDialog();
            }
        });
    }
}
