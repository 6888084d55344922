/*
 * Lets the user drill down an organization tree and return the chosen unit to the caller.
 * startStructureSelect opens it for a result, passing a title and a starting organize id. loadData
 * fetches the organization list, using organizeId as tree_pid when it is positive. bindData seeds
 * the breadcrumb path with the root on the first load and lists the children of the current
 * selection. Tapping a child adds it to the path. Tapping a breadcrumb cuts the path back to it.
 * Either tap updates selectedStructure and organizeId and then calls loadData again. The confirm
 * button returns the selected id and name with result code 1001.
 */
package cn.fenletro.hrbp.feature.contact.select;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.StructureList;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.contact.supprot.StructurePathAdapter;
import cn.fenletro.hrbp.feature.contact.supprot.StructureSelectAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HorizontalListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 组织结构选择页
 */
public class StructureSelectFragment extends LsBaseSimpleFragment
        implements AdapterView.OnItemClickListener, StructureSelectAdapter.OnStructureClickListener {

    /**
     * Intent extra keys. The first two are inputs, and the last two carry the result.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_ORGANIZE_ID = "organize_id";
    public static final String KEY_SELECTED_ID = "selected_id";
    public static final String KEY_SELECTED_NAME = "selected_name";

    @BindView(id = R.id.lv_path)
    private HorizontalListView mLvPath;
    @BindView(id = R.id.lv_structure)
    private ListView mLvStructure;
    @BindView(id = R.id.tv_tip)
    private TextView mTvTip;

    /**
     * These lists are handed to the adapters, changed in place, and followed by
     * notifyDataSetChanged.
     */
    protected StructurePathAdapter pathAdapter;
    protected List<Structure> pathItems = new ArrayList<>();
    protected StructureSelectAdapter structureAdapter;
    protected List<Structure> structures = new ArrayList<>();

    protected String title;
    /**
     * A value of 0, also the default when the extra is missing, sends the request without a
     * tree_pid filter.
     */
    protected int organizeId;
    /**
     * It stays null until the first bind, which is how bindData tells the first load apart from
     * later ones.
     */
    protected Structure selectedStructure;

    @Override
    protected Entity parseResponse(String body) throws HttpResponseResultException {
        return parseStructureList(body);
    }

    /**
     * 打开组织结构选择页
     */
    public static void startStructureSelect(Fragment fragment, String title, int organizeId) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_ORGANIZE_ID, organizeId);
        params.put(KEY_TITLE, title);
        // Uses request code 101. The result comes back with result code 1001 from onViewClicked.
        LsSimpleBackActivity.startForResult(fragment, params, SimpleBackPage.STRUCTURE_SELECT, 101);
    }

    @Override
    protected void readIntentExtras() {
        title = getActivityIntent().getStringExtra(KEY_TITLE);
        organizeId = getActivityIntent().getIntExtra(KEY_ORGANIZE_ID, 0);
        super.readIntentExtras();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setTitle(title);
        getTitleBuilder().setRightText("确定").setRightClickListener(this);
        pathAdapter = new StructurePathAdapter(pathItems);
        mLvPath.setAdapter(pathAdapter);
        mLvPath.setOnItemClickListener(this);

        structureAdapter = new StructureSelectAdapter(mLvStructure, structures, R.layout.item_structure);
        structureAdapter.setOnStructureClickListener(this);
        mLvStructure.setAdapter(structureAdapter);
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        // Only positive ids are sent as tree_pid, so a 0 or negative id requests the list without
        // that filter.
        if (organizeId > 0) {
            params.put("tree_pid", organizeId);
        }
        DataManage.request("/app_organize_list", true, null, params, new RequestCallBack() {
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

    protected StructureList parseStructureList(String body) throws HttpResponseResultException {
        return Parser.parseObject(new StructureList(), body);
    }

    @Override
    protected void bindData() {
        // First load: if the entity has no root item, the path stays empty and no children are
        // loaded.
        if (selectedStructure == null) {
            pathItems.clear();
            Structure rootItem = ((StructureList) entity).getRootItem();
            if (rootItem != null) {
                selectedStructure = rootItem;
                pathItems.add(rootItem);
                loadChildStructures(rootItem.getId());
            }
            pathAdapter.notifyDataSetChanged();
        } else {
            loadChildStructures(selectedStructure.getId());
        }
    }

    /**
     * Scans the whole fetched list and keeps items whose tree_pid equals parentId. With parentId 5
     * and items whose parents are 5, 5 and 7, two rows show. It clears every item's selected flag,
     * and the tip shows when nothing matches.
     */
    private void loadChildStructures(int parentId) {
        structures.clear();
        List<Structure> allStructures = ((StructureList) entity).getList();
        for (int i = 0; i < allStructures.size(); i++) {
            Structure structure = allStructures.get(i);
            structure.setSelected(false);
            if (structure.getTree_pid() == parentId) {
                structures.add(structure);
            }
        }
        mTvTip.setVisibility(structures.size() == 0 ? View.VISIBLE : View.GONE);
        structureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewClicked(View v) {
        // Only the right title text confirms. With no selection, the intent carries no extras but
        // still returns 1001.
        if (v.getId() == getTitleBuilder().getRightTextId()) {
            Intent intent = new Intent();
            if (selectedStructure != null) {
                intent.putExtra(KEY_SELECTED_ID, selectedStructure.getId());
                intent.putExtra(KEY_SELECTED_NAME, selectedStructure.getName());
            }
            activity.setResult(1001, intent);
            activity.finish();
        }
        super.onViewClicked(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Structure structure = pathItems.get(position);
        // Removes entries from the end down to position + 1, so the remaining indexes stay valid.
        // With path [A,B,C,D] and position 1, it removes D, then C, leaving [A,B].
        for (int i = pathItems.size() - 1; i > position; i--) {
            pathItems.remove(i);
        }
        pathAdapter.notifyDataSetChanged();
        selectedStructure = structure;
        // selectedStructure is now set, so when bindData next runs it takes the child-listing
        // branch for this id.
        organizeId = structure.getId();
        loadData();
    }

    @Override
    public void onStructureClick(boolean isString, boolean isExpect, Structure structure) {
        if (structure != null) {
            pathItems.add(structure);
            pathAdapter.notifyDataSetChanged();
            selectedStructure = structure;
            organizeId = structure.getId();
            loadData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_structure_select;
    }
}
