/*
 * Shows one of three employee record lists (education, family or work), picked by the MODE extra,
 * and lets the user add, edit or delete entries through a separate page before sending every
 * pending change in one commit. loadData fetches the list for the mode and hands the reply to
 * handleResponse, and parseResponse turns it into an OtherList. initData gives that list to the
 * adapter as the shared otherInfos. handleResult marks entries with an action and a data map,
 * refreshSubmitState offers a submit button once anything is pending, and submit and commitData
 * post the marks.
 */
package cn.fenletro.hrbp.feature.user.info;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.userinfo.OtherInfo;
import cn.fenletro.hrbp.bean.userinfo.OtherList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.user.info.support.OtherInfoListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.NoScrollRecyclerView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class UserInfoOtherListFragment extends LsBaseSimpleFragment implements LsBaseRecyclerViewAdapter.OnItemClickListener {
    /**
     * The three list modes; they choose the title, the list URL, the commit type code and which
     * fields the adapter shows.
     */
    public static final int MODE_EDUCATION = 1;
    public static final int MODE_FAMILY = 2;
    public static final int MODE_WORK = 3;
    /**
     * Default when no MODE extra is given: no title is set, loadData requests an empty URL and
     * commitData sends no type.
     */
    public static final int MODE_NONE = 100;
    /**
     * Action strings stored on each OtherInfo; submit maps add, update and delete to the codes 1,
     * 2 and 3.
     */
    public static final String ACTION_ADD = "add";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DELETE = "delete";
    public static final String EXTRA_MODE = "MODE";
    /**
     * When this extra is true, initViews hides the add button and puts the review label in the
     * title bar's right text.
     */
    public static final String EXTRA_CHECK = "CHECK";
    private int mode;
    private boolean checking;
    /**
     * Index of the entry opened for editing, or -1 for a new one; the update and delete branches
     * of handleResult read it.
     */
    private int clickedPosition;
    /**
     * The same list instance the adapter was built with, so edits here show after
     * notifyDataSetChanged.
     */
    private List<OtherInfo> otherInfos;
    @BindView(id = R.id.list_base)
    private NoScrollRecyclerView mLvBase;
    @BindView(id = R.id.tv_title, click = false)
    private TextView mTvTitle;
    @BindView(id = R.id.tv_add, click = true)
    private TextView mTvAdd;
    private OtherInfoListAdapter adapter;


    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        return parseOtherList(s);
    }

    @Override
    protected void initArgs() {
        super.initArgs();
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_NONE);
        checking = getIntent().getBooleanExtra(EXTRA_CHECK, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_other_info;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        switch (mode) {
            case MODE_EDUCATION:
                mTvTitle.setText("教育经历");
                getTitleBar().setTitle("教育经历");
                break;
            case MODE_FAMILY:
                mTvTitle.setText("家庭情况");
                getTitleBar().setTitle("家庭情况");
                break;
            case MODE_WORK:
                mTvTitle.setText("工作履历");
                getTitleBar().setTitle("工作履历");
                break;
            default:

        }
        // refreshSubmitState later overwrites this right text with the submit label or an empty
        // string.
        getTitleBar().setRightText(checking ? "审核中" : "");
        mTvAdd.setVisibility(checking ? View.GONE : View.VISIBLE);


    }

    @Override
    protected void loadData() {
        // Stays empty for MODE_NONE or any other unlisted mode.
        String url = "";
        switch (mode) {
            case MODE_EDUCATION:
                url = "/app_employee_education_list";
                break;
            case MODE_FAMILY:
                url = "/app_employee_family_list";
                break;
            case MODE_WORK:
                url = "/app_employee_work_list";
                break;
            default:

        }
        DataManage.request(url, true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                showNetworkError();
            }
        });

    }

    protected OtherList parseOtherList(String json) throws HttpResponseResultException {
        return Parser.parseObject(new OtherList(), json);
    }

    @Override
    protected void initData() {
        // entity must hold the OtherList from parseEntity. The adapter is given this same
        // otherInfos reference, which handleResult edits before calling notifyDataChanged.
        otherInfos = ((OtherList) entity).getOtherInfos();
        adapter = new OtherInfoListAdapter(mLvBase, otherInfos, mode);
        adapter.setOnItemClickListener(this);
        mLvBase.setAdapter(adapter);
        if (otherInfos.size() == 0)
            emptyLayout.setErrorType(3);
    }


    @Override
    public void onItemClick(View view, Object item, int position) {
        // Saved so the result that comes back in handleResult can be applied to this entry.
        clickedPosition = position;
        OtherInfo info = (OtherInfo) item;
        Map<String, Object> map = new HashMap<>();
        map.put("mode", mode);
        map.put("checking", checking);
        map.put("data", info.getSuperItems());
        // The request code 106 is not checked on return; onActivityResult acts only on result code
        // 1006.
        LsSimpleBackActivity.startForResult(this, map, SimpleBackPage.USER_INFO_ADD, 106);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mTvAdd.getId()) {
            // -1 marks a new entry; the add branch of handleResult appends and never reads
            // clickedPosition.
            clickedPosition = -1;
            Map<String, Object> map = new HashMap<>();
            map.put("mode", mode);
            map.put("checking", checking);
            LsSimpleBackActivity.startForResult(this, map, SimpleBackPage.USER_INFO_ADD, 106);
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1006 carries an edit; any other result leaves the list untouched.
        if (resultCode == 1006) {
            handleResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Applies one edit from the add page. An update on an entry still marked add keeps add, so it
     * is posted as a new record. A delete on an add entry removes it outright, since nothing of it
     * was sent. Any other delete keeps the entry but marks it delete, so submit can send its id.
     * Example: add an entry (add), edit it (still add), delete it (removed, nothing posted).
     */
    private void handleResult(Intent data) {
        String action = data.getStringExtra("action");
        HashMap dataMap = (HashMap) data.getSerializableExtra("map");
        ArrayList items = data.getParcelableArrayListExtra("data");
        switch (action) {
            case ACTION_ADD:
                OtherInfo info = new OtherInfo();
                info.setSuperItems(items);
                info.setData(action, dataMap);
                otherInfos.add(info);
                break;
            case ACTION_UPDATE:
                otherInfos.get(clickedPosition).setSuperItems(items);
                otherInfos.get(clickedPosition).setData(ACTION_ADD.equals(otherInfos.get(clickedPosition).getAction()) ? ACTION_ADD : action, dataMap);
                break;
            case ACTION_DELETE:
                if (ACTION_ADD.equals(otherInfos.get(clickedPosition).getAction()))
                    otherInfos.remove(clickedPosition);
                else
                    otherInfos.get(clickedPosition).setData(action, dataMap);
                break;
            default:
        }
        // The adapter hides rows marked delete, so they disappear from view while staying in
        // otherInfos.
        adapter.notifyDataSetChanged();
        refreshSubmitState();
    }


    /**
     * canSubmit becomes true when any entry has a non-empty data map, and deletedCount counts
     * entries marked delete. Example: three entries, all marked delete: 3 <= 3 gives error type 3,
     * and the right text shows submit because deletedCount is 3.
     */
    private void refreshSubmitState() {
        boolean canSubmit = false;
        int deletedCount = 0;
        for (int i = 0; i < otherInfos.size(); i++) {
            if (ACTION_DELETE.equals(otherInfos.get(i).getAction())) {
                deletedCount++;
            }
            boolean data_flag = otherInfos.get(i).getDataMap().size() > 0;
            if (data_flag)
                canSubmit = true;
        }
        emptyLayout.setErrorType(otherInfos.size() == 0 || otherInfos.size() <= deletedCount ? 3 : 4);
        getTitleBar().setRightText(canSubmit || deletedCount>0 ? "提交" : "");
        // A new listener replaces the old one on every call; a JSONException from submit is only
        // printed.
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    submit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds one JSON object per marked entry: add sends code 1 with data and no id, update sends
     * 2 with id and data, delete sends 3 with the id only. Entries with any other action add
     * nothing, and an empty array sends no request.
     */
    public void submit() throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < otherInfos.size(); i++) {
            int id = otherInfos.get(i).getId();
            String action = otherInfos.get(i).getAction();
            JSONObject dataJson = otherInfos.get(i).getCompoundData();
            JSONObject jsonObject = new JSONObject();
            switch (action) {
                case ACTION_ADD:
                    jsonObject.put("action", 1);
                    jsonObject.put("data", dataJson);
                    data.put(jsonObject);
                    break;
                case ACTION_UPDATE:
                    jsonObject.put("id", id);
                    jsonObject.put("action", 2);
                    jsonObject.put("data", dataJson);
                    data.put(jsonObject);
                    break;
                case ACTION_DELETE:
                    jsonObject.put("id", id);
                    jsonObject.put("action", 3);
                    data.put(jsonObject);
                    break;
                default:

            }
        }
        if (data.length() > 0) {
            commitData(data);
        }
    }

    public void commitData(final JSONArray data) {
        Map<String, Object> params = new HashMap<>();
        // Type codes sent to the commit endpoint: education 3, family 4, work 2.
        switch (mode) {
            case MODE_EDUCATION:
                params.put("type", "3");
                break;
            case MODE_FAMILY:
                params.put("type", "4");
                break;
            case MODE_WORK:
                params.put("type", "2");
                break;
            default:

        }
        params.put("data", data);
        // The dialog is dismissed in onFinish.
        showLoadingDialog();
        DataManage.request("/app_employee_commit", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(response);
                    // Code 0 shows a success toast and closes the page. Code -2 starts a login
                    // and, once it succeeds, posts the same array again. Any other code shows the
                    // server message.
                    if (commonHttpPostResponse.getCode() == 0) {
                        ToastUtils.show(mActivity, "提交成功");
                        finish();
                    } else if (commonHttpPostResponse.getCode() == -2) {
                        LoginUtils.login(mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                commitData(data);
                            }
                        });
                    } else {
                        ToastUtils.show(mActivity, commonHttpPostResponse.getMsg().toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });

    }
}
