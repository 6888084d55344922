/*
 * Shows the employee's detail record as a list of typed rows and lets the user edit and submit it.
 * loadData requests /app_employee_info_detail, parseResponse turns the reply into a DetailInfo,
 * and bindData copies that object's SuperItem rows into the adapter's items. The title bar's right
 * button first makes every row editable and relabels itself; on the next press it collects the row
 * values into changedFields and sends them to /app_employee_commit, closing the page on success.
 * When the intent carries EXTRA_CHECK as true, the right button only shows a status label and no
 * editing is offered.
 */
package cn.fenletro.hrbp.feature.user.info;

import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.userinfo.DetailInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.NoScrollRecyclerView;
import cn.fenletro.hrbp.widget.RecycleViewDivider;
import cn.fenletro.hrbp.widget.multitype.item.TextItem;
import cn.fenletro.hrbp.widget.multitype.item.TextItemViewProvider;
import cn.fenletro.hrbp.widget.multitype.item.TextSelectDateItem;
import cn.fenletro.hrbp.widget.multitype.item.TextSelectDateItemViewProvider;
import cn.fenletro.hrbp.widget.multitype.item.TextSelectItem;
import cn.fenletro.hrbp.widget.multitype.item.TextSelectItemViewProvider;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.StyleConfig;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;
import cn.fenletro.hrbp.widget.multitype.library.Item;
import cn.fenletro.hrbp.widget.multitype.library.Items;
import cn.fenletro.hrbp.widget.multitype.library.MultiTypeAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * 人事信息（详情）
 */
public class UserInfoDetailFragment extends LsBaseSimpleFragment {

    @BindView(id = R.id.list_base)
    NoScrollRecyclerView mLvBase;

    private MultiTypeAdapter adapter;
    /**
     * This is the list the adapter renders: bindData refills it in place and toggleEditMode walks
     * it, so it must stay the instance given to the adapter.
     */
    private Items items;
    private boolean isEditing = false;

    /**
     * Read from the intent in initData; initWidget uses it to choose between the status label and
     * the edit button.
     */
    private boolean isCheckMode;

    /**
     * Key for a boolean intent extra; if it is absent, the mode defaults to false.
     */
    public static final String EXTRA_CHECK = "CHECK";


    @Override
    protected Entity parseResponse(String json) throws HttpResponseResultException {
        // Delegates to parseDetailInfo, so the entity seen in bindData is a DetailInfo and the
        // cast there holds.
        return parseDetailInfo(json);
    }

    @Override
    protected void initData() {
        super.initData();
        isCheckMode = getIntent().getBooleanExtra(EXTRA_CHECK, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_detail_info;
    }

    @Override
    protected void initWidget(View view) {
        items = new Items();
        adapter = new MultiTypeAdapter(items);
        adapter.applyGlobalMultiTypePool();
        // Each row class is paired with its view provider, and the two select providers are given
        // the context.
        adapter.register(TextItem.class, new TextItemViewProvider());
        adapter.register(TextSelectItem.class, new TextSelectItemViewProvider(mContext));
        adapter.register(TextSelectDateItem.class, new TextSelectDateItemViewProvider(mContext));
        mLvBase.setAdapter(adapter);
        mLvBase.addItemDecoration(new RecycleViewDivider(mContext, 1));
        super.initWidget(view);
        if (isCheckMode) {
            getTitleBar().setRightText("审核中");
        } else {
            // isEditing is still false at setup, so the label starts as the edit text.
            getTitleBar().setRightText(isEditing ? "提交" : "编辑");
            getTitleBar().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleEditMode();
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // The request carries no parameter map.
        DataManage.request("/app_employee_info_detail", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                handleResponse(s);

            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                // A failed request switches the page to its network-error view instead of binding
                // rows.
                showNetworkError();
            }
        });
    }

    protected DetailInfo parseDetailInfo(String s) throws HttpResponseResultException {
        return Parser.parseObject(new DetailInfo(), s);
    }

    @Override
    protected void bindData() {
        // Clearing first makes a repeated bind replace the rows rather than append them; each
        // SuperItem is cast to Item for the adapter.
        items.clear();
        for (SuperItem superItem : ((DetailInfo) entity).getSuperItems()) {
            items.add((Item) superItem);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 切换编辑模式，编辑中时提交修改
     */
    private void toggleEditMode() {
        hideKeyboard();
        if (isEditing) {
            // A fresh map on each submit keeps values from an earlier attempt from being sent
            // again.
            changedFields = new HashMap<>();
        }
        for (Item item : items) {
            if (isEditing) {
                try {
                    // collectValue puts each row's value into the map; if it throws, the error
                    // message is toasted and the submit stops before any request, leaving edit
                    // mode on.
                    StyleConfig.collectValue(changedFields, (SuperItem) item);
                } catch (HttpResponseResultException e) {
                    ToastUtils.show(mContext, e.getErrorMsg());
                    e.printStackTrace();
                    return;
                }
            } else {
                ((SuperItem) item).setEditable(!isEditing);
            }
        }
        if (isEditing) {
            // When nothing was collected, no request is made and no state changes.
            if (!changedFields.isEmpty()) {
                commitChanges(changedFields);
            }
        } else {
            // The label switches to the submit text before the flag flips, and
            // notifyDataSetChanged redraws the rows as editable.
            getTitleBar().setRightText(isEditing ? "编辑" : "提交");
            adapter.notifyDataSetChanged();
            isEditing = !isEditing;
        }
    }

    /**
     * Filled by toggleEditMode on each submit and handed to commitChanges.
     */
    HashMap<String, String> changedFields;

    private void commitChanges(final Map<String, String> changes) {
        if (!changes.isEmpty()) {
            Map<String, Object> param = new HashMap<>();
            // Body example: changes {"name": "A"} become data = [{"id":
            // UserManager.getEmployeeId2(), "action": 2, "data": {"name": "A"}}] beside type "1",
            // with one object per request.
            param.put("type", "1");
            JSONArray array = new JSONArray();
            try {
                JSONObject object = new JSONObject();
                object.put("id", UserManager.getEmployeeId2());
                object.put("action", 2);
                JSONObject data = new JSONObject();
                for (Map.Entry<String, String> entry : changes.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
                object.put("data", data);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param.put("data", array);
            showLoadingDialog();
            DataManage.request("/app_employee_commit", true, null, param, new RequestCallBack() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(s);
                        if (commonHttpPostResponse.getCode() == 0) {
                            ToastUtils.show(mContext, "提交成功");
                            // On success the toast is shown and then the page closes.
                            finish();
                        } else {//失败
                            if (commonHttpPostResponse.getCode() == -2) {
                                //重新登陆后在提交
                                LoginUtils.login(mContext, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        // The same captured changes map is resent after login, so
                                        // edits typed in the meantime are not included.
                                        commitChanges(changes);
                                    }
                                });
                            } else {
                                ToastUtils.show(mContext, commonHttpPostResponse.getMsg().toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The dialog from showLoadingDialog is closed here rather than in each branch.
                    dismissDialog();
                }
            });
        }
    }

}
