/*
 * Shows one archive record (education, family, work or basic info) as a list of editable rows and
 * submits only the fields the user changed. readArguments reads the mode, the checking flag, the
 * record id, the tmp id and an optional parcelled row list from the launching intent. With no row
 * list the record is treated as new, and loadData fetches a blank template from a mode-specific
 * detail path; otherwise showData renders the passed rows directly. Row edits return through
 * onActivityResult with result code 1016. The save button gathers the changed rows, checks the
 * date range, and posts one action object to the commit path, setting result 1006 on success.
 */
package cn.fenletro.hrbp.feature.set.archives;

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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ArchivesDetailFragment extends LsBaseSimpleFragment {

    /**
     * Mode values choose the title, the template path and the commit type code; MODE_DEFAULT is
     * the fallback when no mode extra is present, and it sets no title, no template path and no
     * type.
     */
    public static final int MODE_EDUCATION = 1;
    public static final int MODE_FAMILY = 2;
    public static final int MODE_WORK = 3;
    public static final int MODE_INFO = 4;
    public static final int MODE_DEFAULT = 100;

    /**
     * Intent extra keys written by start and startWithData and read back in readArguments.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_CHECKING = "checking";
    public static final String KEY_ID = "id";
    public static final String KEY_TMP = "tmp";
    public static final String KEY_DATA = "data";
    
    @BindView(id = R.id.list_info)
    private RecyclerView mLvBase;//基本信息
    
    private MultiTypeAdapter adapter;
    private Items items;
    private int mode;
    /**
     * checking true means view-only: rows are made non-editable and the save button is disabled.
     */
    private boolean checking = false;
    private boolean isNew = false;
    private boolean editable = true;

    /**
     * id and tmpId identify an existing record in the commit payload; id is -1 when the extra is
     * absent.
     */
    private int id;
    private String tmpId;
    private ArrayList<SuperItem> dataList;

    /**
     * Opens the page without a row list, so it is treated as a new record; the result comes back
     * under request code 106.
     */
    public static void start(Fragment fragment, int mode, boolean user) {
        Map<String, Object> args = new HashMap<>();
        args.put(KEY_MODE, mode);
        args.put(KEY_CHECKING, user);
        LsSimpleBackActivity.startForResult(fragment, args, SimpleBackPage.USER_ARCHIVES_DETAIL, 106);
    }

    /**
     * Passes an existing record's rows, id and tmp id, so the page edits that record instead of
     * adding one.
     */
    public static void startWithData(Fragment fragment, int mode, boolean user, int id, String tmp,
                                     ArrayList<SuperItem> data) {
        Map<String, Object> args = new HashMap<>();
        args.put(KEY_MODE, mode);
        args.put(KEY_CHECKING, user);
        args.put(KEY_ID, id);
        args.put(KEY_TMP, tmp);
        args.put(KEY_DATA, data);
        LsSimpleBackActivity.startForResult(fragment, args, SimpleBackPage.USER_ARCHIVES_DETAIL, 106);
    }

    @Override
    protected void readArguments() {
        mode = getActivityIntent().getIntExtra(KEY_MODE, MODE_DEFAULT);
        checking = getActivityIntent().getBooleanExtra(KEY_CHECKING, false);
        editable = !checking;
        id = getActivityIntent().getIntExtra(KEY_ID, -1);
        tmpId = getActivityIntent().getStringExtra(KEY_TMP);
        dataList = getActivityIntent().getParcelableArrayListExtra(KEY_DATA);
        // The presence of a row list alone decides new versus edit, which later selects the title
        // prefix, the data source and the payload shape.
        isNew = dataList == null;
        super.readArguments();
    }

    @Override
    protected void initView(View view) {

        // Every row must be an ArchivesItem, because both save and onActivityResult cast items to
        // that type.
        items = new Items();
        adapter = new MultiTypeAdapter(items);
        adapter.applyGlobalMultiTypePool();
        adapter.register(ArchivesItem.class, new ArchivesItemViewProvider(this));
        mLvBase.setAdapter(adapter);
        mLvBase.addItemDecoration(new RecycleViewDivider(mActivity, LinearLayoutManager.VERTICAL));
        super.initView(view);

        // New records get the Add prefix and existing ones the Edit prefix; MODE_INFO always reads
        // as adding basic info.
        switch (mode) {
            case MODE_EDUCATION:
                getTitleBuilder().setTitle((isNew ? "添加" : "编辑") + "教育背景");
                break;
            case MODE_FAMILY:
                getTitleBuilder().setTitle((isNew ? "添加" : "编辑") + "家庭背景");
                break;
            case MODE_WORK:
                getTitleBuilder().setTitle((isNew ? "添加" : "编辑") + "工作履历");
                break;
            case MODE_INFO:
                getTitleBuilder().setTitle("添加基本信息");
                break;
            case MODE_DEFAULT:
                break;
        }


        TextView actionBarBtn = getTitleBuilder().getRightText();
        actionBarBtn.setText("保存");
        actionBarBtn.setTextColor(AppContext.getInstance().getResources().getColorStateList(R.color.btn_enable_color));
        // The save button is visible but disabled when only checking.
        actionBarBtn.setEnabled(!checking);
        actionBarBtn.setVisibility(View.VISIBLE);

        // pan the layout for the keyboard and keep it hidden on entry
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void loadData() {
        // For a new record, the template is requested with id "0"; under MODE_DEFAULT pathPre
        // stays empty.
        if (isNew) {
            String pathPre = "";
            switch (mode) {
                case MODE_EDUCATION:
                    pathPre = "/app_employee_education_detail";
                    break;
                case MODE_FAMILY:
                    pathPre = "/app_employee_family_detail";
                    break;
                case MODE_WORK:
                    pathPre = "/app_employee_work_detail";
                    break;
                case MODE_INFO:
                    pathPre = "/app_employee_info_detail";
                    break;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("id", "0");

            // The raw body goes to the base class's handleResponse; this class's parseResponse
            // override returns an ArchivesDetail, which showData later casts entity to.
            DataManage.request(pathPre, true, null, params, new RequestCallBack() {
                @Override
                public void onNext(String results) {
                    super.onNext(results);
                    handleResponse(results);
                }

                @Override
                public void logError(String msg) {
                    super.logError(msg);
                    showNetworkError();
                }
            });

        } else {
            // For an existing record no request is made: the empty layout gets error type 4 and
            // the passed rows are shown at once.
            emptyLayout.setErrorType(4);
            showData();
        }
    }

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseDetail(response);
    }

    protected ArchivesDetail parseDetail(String response) throws HttpResponseResultException {
        return Parser.parseObject(new ArchivesDetail(), response);
    }

    /**
     * 加载数据到界面
     */
    @Override
    protected void showData() {
        // Rows come from the fetched ArchivesDetail when new, otherwise from the passed list. Each
        // row has its editable flag set, so checking mode locks every row.
        items.clear();
        List<SuperItem> superItems = isNew ? ((ArchivesDetail) entity).getSuperItems() : dataList;
        for (SuperItem superItem : superItems) {
            superItem.setEditable(editable);
            items.add((Item) superItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1016 carries the edited row's position (default 0) and its new value. The value
        // is copied into both value and showValue, and the row is flagged changed so that save
        // includes it.
        if (resultCode == 1016 && data != null) {
            int position = data.getIntExtra("position", 0);
            String value = data.getStringExtra("value");
            ArchivesItem item = (ArchivesItem) items.get(position);
            item.setChanged(true);
            item.setValue(value);
            item.setShowValue(value);
            adapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        // Only the right title text triggers save; other clicks are left to the base class.
        if (view.getId() == getTitleBuilder().getRightTextId()) {
            save();
        }
    }

    /**
     * 点击右按键(保存)
     */
    private void save() {
        // Aborts on the first failing row: a HttpResponseResultException from putIfChanged shows
        // its message, and a JSONException stops silently. started_at and ended_at values are
        // captured whether or not they changed, so the date check also covers untouched dates.
        hideKeyboard();
        String started = "", ended = "";
        JSONObject jsonObject = new JSONObject();
        for (Item item : items) {
            try {
                ArchivesItem archivesItem = (ArchivesItem) item;
                StyleConfig.putIfChanged(jsonObject, archivesItem);
                switch (archivesItem.getKey()) {
                    case "started_at":
                        started = archivesItem.getValue();
                        break;
                    case "ended_at":
                        ended = archivesItem.getValue();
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
        // The check runs only when both dates are set, parsed as year-month. For example, a start
        // of 2020年05月 with an end of 2019年01月 gives s > e and is rejected; an end month later than
        // now is also rejected.
        if (!TextUtils.isEmpty(started) && !TextUtils.isEmpty(ended)) {
            long s = DateUtils.parseToMillis(started, "yyyy年MM月");
            long e = DateUtils.parseToMillis(ended, "yyyy年MM月");
            if (s > e) {
                ToastUtils.show(mActivity, "结束时间不得早于开始时间");
                return;
            } else if (e > System.currentTimeMillis()) {
                ToastUtils.show(mActivity, "结束时间不得晚于当前时间");
                return;
            }
        }

        // If no row was flagged changed, the object stays empty and no request is sent.
        if (jsonObject.length() == 0) {
            ToastUtils.show(mActivity, "您未对信息做修改");
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            //构造提交的对象
            JSONObject item = new JSONObject();

            // There are three payload shapes. New basic info updates the user's own employee
            // record with action 2. Other new records use action 1 with no id, e.g.
            // [{"action":1,"data":{...}}]. Existing records send id, tmp_id and action 2.
            if (isNew) {
                if (mode == MODE_INFO) {
                    item.put("id", UserManager.getEmployeeId2());//基本信息id为自己的id
                    item.put("action", 2);
                    item.put("data", jsonObject);
                } else {
                    item.put("action", 1);
                    item.put("data", jsonObject);
                }
                jsonArray.put(item);
            } else {
                item.put("id", id);
                item.put("tmp_id", tmpId);
                item.put("action", 2);
                item.put("data", jsonObject);
                jsonArray.put(item);
            }
            if (jsonArray.length() > 0) {
                commit(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type codes per mode are info 1, work 2, education 3 and family 4; MODE_DEFAULT sends no
     * type. The loading dialog shown here is dismissed in onCompleted.
     */
    public void commit(JSONArray data) {
        Map<String, Object> paramMap = new HashMap<>();
        switch (mode) {
            case MODE_EDUCATION:
                paramMap.put("type", "3");
                break;
            case MODE_FAMILY:
                paramMap.put("type", "4");
                break;
            case MODE_WORK:
                paramMap.put("type", "2");
                break;
            case MODE_INFO:
                paramMap.put("type", "1");
                break;
        }
        paramMap.put("data", data);

        showLoadingDialog();

        DataManage.request("/app_employee_commit", true, null, paramMap, new RequestCallBack() {

            @Override
            public void onNext(String response) {
                super.onNext(response);
                try {
                    CommonHttpPostResponse res = Parser.parseCommonHttpPostResponse(response);
                    // On code 0, setting result 1006 tells ArchivesListFragment to reload its
                    // list. On code -2, the offline alert runs and then commit is called again
                    // with the same array. Any other code shows the server message.
                    if (res.getCode() == 0) {//成功
                        ToastUtils.show(mActivity, "保存成功");
                        mActivity.setResult(1006);
                        goBack();
                    } else if (res.getCode() == -2) {//token失效
                        LoginUtils.showOfflineAlert(mActivity, res.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                commit(data);
                            }
                        });
                    } else {
                        ToastUtils.show(mActivity, res.getMsg().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Layout must contain list_info for the bound RecyclerView.
        return R.layout.fragment_archives_detail;
    }
}
