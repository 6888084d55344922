/*
 * Shows one education, family or work entry as a list of fields, either to add a new entry or to
 * view and edit an existing one. initData reads the mode, the review flag and any passed items
 * from the intent, and a missing item list marks the entry as new. A new entry's fields are
 * fetched from the server with id "0"; existing items are bound directly. The title bar's right
 * button switches from viewing to editing and then saves, checking every item through StyleConfig.
 * finishWithResult returns the action, the items and the collected values with result code 1006.
 */
package cn.fenletro.hrbp.feature.user.info;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.userinfo.DetailInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 教育经历、家庭状况、工作经历 子项的添加或编辑！
 */
public class UserInfoOtherDetailFragment extends LsBaseSimpleFragment {
    public static final String KEY_MODE = "mode";
    public static final String KEY_CHECKING = "checking";
    public static final String KEY_DATA = "data";
    public static final String KEY_MAP = "map";
    public static final String KEY_ACTION = "action";
    /**
     * Filled by saveItems from the items' values and returned under KEY_MAP; it is rebuilt on
     * every save made while editing.
     */
    HashMap<String, String> valuesMap;
    private int mode;
    private boolean isNew = false;
    private boolean checking = false;
    private boolean editing = false; // 表示点击保存按钮进行编辑或保存

    @BindView(id = R.id.list_info)
    private RecyclerView mLvBase;
    @BindView(id = R.id.ll_delete, click = true)
    private ViewGroup mLlDelete;

    /**
     * Items passed in by the caller; null marks a new entry.
     */
    private ArrayList<SuperItem> initialItems;
    private Items items;
    private MultiTypeAdapter adapter;


    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseDetailInfo(response);
    }

    @Override
    protected void initData() {
        // With the default of 100, no mode matches, so the title is left unchanged and, for a new
        // entry, loadData requests an empty path.
        mode = getIntent().getIntExtra(KEY_MODE, 100);
        checking = getIntent().getBooleanExtra(KEY_CHECKING, false);
        initialItems = getIntent().getParcelableArrayListExtra(KEY_DATA);
        isNew = initialItems == null;
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info_add;
    }

    @Override
    protected void initView(View root) {
        items = new Items();
        adapter = new MultiTypeAdapter(items);
        adapter.applyGlobalPool();
        // Every item class needs a registered provider before the adapter can render it.
        adapter.register(TextItem.class, new TextItemViewProvider());
        adapter.register(TextSelectItem.class, new TextSelectItemViewProvider(activity));
        adapter.register(TextSelectDateItem.class, new TextSelectDateItemViewProvider(activity));

        mLvBase.setAdapter(adapter);
        mLvBase.addItemDecoration(new RecycleViewDivider(
                activity, 1));
        super.initView(root);

        switch (mode) {
            case 1:
                getTitleBar().setTitle((isNew ? "添加" : "编辑") + "教育经历");
                break;
            case 2:
                getTitleBar().setTitle((isNew ? "添加" : "编辑") + "家庭情况");
                break;
            case 3:
                getTitleBar().setTitle((isNew ? "添加" : "编辑") + "工作履历");
                break;
            default:
                break;
        }
        // A new entry starts in edit mode with a save button. An entry under review gets no
        // right-button listener and no delete row, so it stays read-only. Any other entry opens
        // read-only with an edit button that also goes through saveItems.
        if (isNew) {
            editing = true;
            getTitleBar().setRightText("保存");
            getTitleBar().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveItems();
                }
            });
            mLlDelete.setVisibility(View.GONE);
        } else if (checking) {
            getTitleBar().setRightText("审核中");
            mLlDelete.setVisibility(View.GONE);
        } else {
            editing = false;
            getTitleBar().setRightText("编辑");
            getTitleBar().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveItems();
                }
            });
        }
    }

    @Override
    protected void loadData() {
        if (isNew) {
            String path = "";
            switch (mode) {
                case 1:
                    path = "/app_employee_education_detail";
                    break;
                case 2:
                    path = "/app_employee_family_detail";
                    break;
                case 3:
                    path = "/app_employee_work_detail";
                    break;
                default:
                    break;
            }
            Map<String, Object> param = new HashMap<>();
            // A new entry is requested with id "0", and the items in the response become the list
            // in bindData.
            param.put("id", "0");

            DataManage.request(path, true, null, param, new RequestCallBack() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    handleResponse(response);
                }

                @Override
                public void onFailure(String errorMsg) {
                    super.onFailure(errorMsg);
                    showNetworkError();
                }
            });

        } else {
            // Existing entries need no request: the empty layout's state is set and the passed
            // items are bound straight away.
            emptyLayout.setErrorType(4);
            bindData();
        }
    }

    protected DetailInfo parseDetailInfo(String response) throws HttpResponseResultException {
        return Parser.parseObject(new DetailInfo(), response);
    }

    @Override
    protected void bindData() {
        items.clear();
        // Each item gets the current editing flag, so a new entry shows editable fields and an
        // existing one shows read-only fields.
        for (SuperItem superItem : isNew ? ((DetailInfo) entity).getSuperItems() : initialItems) {
            superItem.setEditable(editing);
            items.add((Item) superItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mLlDelete.getId()) {
            // Delete returns an empty value map; the caller receives the action "delete" along
            // with the current items.
            finishWithResult("delete", new HashMap<String, String>());
        }
        super.onClick(v);
    }

    // 保存item 会验证输入合法性
    private void saveItems() {
        hideKeyboard();
        // In view mode the first click only makes every item editable; the next click, now in edit
        // mode, collects the values and returns them.
        if (editing) {
            valuesMap = new HashMap<>();
        }
        for (Item item : items) {
            if (!editing) {
                ((SuperItem) item).setEditable(!editing);
            } else {

                try {
                    // If validation fails, the exception's message is shown and the save stops, so
                    // a partial map is never returned.
                    StyleConfig.putItemValue(valuesMap, (SuperItem) item);
                } catch (HttpResponseResultException e) {
                    ToastUtils.show(activity, e.getErrorMsg());
                    e.printStackTrace();
                    return;
                }
            }

        }
        if (editing) {
            // An empty map leaves the page open and returns nothing.
            if (!valuesMap.isEmpty()) {
                if (isNew) {
                    finishWithResult("add", valuesMap);

                } else {
                    finishWithResult("update", valuesMap);
                }
            }
        } else {
            getTitleBar().setRightText("保存");
            adapter.notifyDataSetChanged();
            editing = true;
        }
    }

    /**
     * The same items list is sent back under KEY_DATA together with the action and the map, using
     * result code 1006, and then the page closes.
     */
    private void finishWithResult(String action, HashMap<String, String> map) {
        Intent intent = new Intent();
        intent.putExtra(KEY_ACTION, action);
        intent.putExtra(KEY_DATA, items);
        intent.putExtra(KEY_MAP, map);
        activity.setResult(1006, intent);
        finish();
    }
}
