/*
 * Shows one category of archive records as a list loaded from the server, and lets the user open,
 * add or swipe-delete entries. The category is set by mode: 1 is education, 2 family and 3 work
 * history. open() passes mode and checking as extras, and readIntentExtras() reads them back.
 * Every later step switches on mode to pick the title, the list endpoint and the delete type code.
 * The base class runs the load, and bindData() stores infoList, which the click and delete
 * handlers then index by position. Result code 1006 links the pages: a child returning it reloads
 * this list, and going back always reports it to the caller.
 */
package cn.fenletro.hrbp.expect.set.archives;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.user.ArchivesList;
import cn.fenletro.hrbp.bean.userinfo.OtherInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.set.archives.support.ArchivesListAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class ArchivesListFragment extends LsBaseSimpleFragment implements
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
    /**
     * Keys shared by open() and readIntentExtras(). The values put in the map must be an int and a
     * boolean to match the getIntExtra and getBooleanExtra reads.
     */
    public final static String EXTRA_MODE = "mode";
    // 是否只是查看模式，如果是的话，不允许编辑
    public final static String EXTRA_CHECKING = "checking";
    /**
     * mode picks the category (1, 2 or 3) and checking is the read-only flag. Both are read from
     * the intent before initView uses them.
     */
    private int mode;
    private boolean checking;
    private ArchivesListAdapter adapter;
    /**
     * Rows of the last loaded list. onMenuItemClick and commitDelete index into it by list
     * position, so it has to stay in the order the adapter shows.
     */
    private List<OtherInfo> infoList;
    @BindView(id = R.id.list_view)
    private SwipeMenuListView mSwipeMenuListView;

    /**
     * Must return an ArchivesList, because bindData casts entity to that type.
     */
    @Override
    protected Entity parseResponse(String data)
            throws HttpResponseResultException {
        return parseArchives(data);
    }

    /**
     * Starts the page for a result with request code 106, so the caller's onActivityResult runs
     * when the user comes back.
     */
    public static void open(Fragment fragment, int mode, boolean checking) {
        Map<String, Object> maps = new HashMap<>();
        maps.put(EXTRA_MODE, mode);
        maps.put(EXTRA_CHECKING, checking);
        LsSimpleBackActivity.startForResult(fragment, maps,
                SimpleBackPage.USER_ARCHIVES_LIST, 106);
    }

    @Override
    protected void readIntentExtras() {
        // The defaults are 100 and false. Mode 100 matches no case in initView, so no title is set
        // for it.
        mode = getIntent().getIntExtra(EXTRA_MODE, 100);
        checking = getIntent().getBooleanExtra(EXTRA_CHECKING, false);
        super.readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_archives_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        switch (mode) {
            case 1:
                getTitleBar().setTitle("教育背景");
                break;
            case 2:
                getTitleBar().setTitle("家庭背景");
                break;
            case 3:
                getTitleBar().setTitle("工作履历");
                break;
        }
        TextView btn = getTitleBar().getRightText();
        btn.setText("新增");
        btn.setTextColor(AppContext.getInstance().getResources()
                .getColorStateList(R.color.btn_enable_color));
        // In checking mode the add button is shown but disabled. The early return also leaves the
        // list without a swipe menu, so nothing can be added or deleted.
        btn.setEnabled(!checking);
        btn.setVisibility(View.VISIBLE);
        if (checking) {
            return;
        }

        initSwipeMenu();
    }

    /**
     * Gives every row a single swipe action with a delete title. Taps on it are routed to this
     * fragment's onMenuItemClick.
     */
    private void initSwipeMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                AppContext context = AppContext.getInstance();
                SwipeMenuItem swipeMenuItem = new SwipeMenuItem(context);
                swipeMenuItem
                        .b(new ColorDrawable(Color.parseColor("#ec5844")));
                swipeMenuItem.g(DensityUtils.a(mActivity, 53.76f));
                swipeMenuItem.setTitle("删除");
                swipeMenuItem
                        .b(DensityUtils.c(mActivity, 46));
                swipeMenuItem.c(-1);
                menu.a(swipeMenuItem);
            }
        };
        // set creator
        mSwipeMenuListView.setMenuCreator(creator);
        mSwipeMenuListView.setOnMenuItemClickListener(this);
    }

    @Override
    protected void loadData() {
        String path = "";
        // Each category has its own list endpoint. The response goes on to handleResponse and a
        // failure to handleFailure, both in the base class.
        switch (mode) {
            case 1:
                path = "/app_employee_education_list";
                break;
            case 2:
                path = "/app_employee_family_list";
                break;
            case 3:
                path = "/app_employee_work_list";
                break;
        }

        DataManage.request(path, true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                handleResponse(data);
            }

            @Override
            public void onFailure(String paramString) {
                super.onFailure(paramString);
                handleFailure();
            }
        });
    }

    protected ArchivesList parseArchives(String data)
            throws HttpResponseResultException {
        return Parser.parseObject(new ArchivesList(), data);
    }

    @Override
    protected void bindData() {
        // The cast holds only because parseResponse returns an ArchivesList. An empty result only
        // sets error type 3 on the empty layout. A non-empty one gets a new adapter over infoList
        // and the item click listener.
        infoList = ((ArchivesList) entity).getInfoList();
        if (infoList.size() == 0) {
            emptyLayout.setErrorType(3);
        } else {
            adapter = new ArchivesListAdapter(mSwipeMenuListView,
                    infoList, R.layout.item_archives_list, mode);
            mSwipeMenuListView.setAdapter(adapter);
            mSwipeMenuListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The right title text is the add button. Opening the detail page without item data starts
        // a new entry in this mode.
        if (v.getId() == getTitleBar().getRightTextId()) {
            ArchivesDetailFragment.openDetail(this, mode, checking);
        }
        super.onClick(v);
    }

    @Override
    public boolean onBackPressed() {
        // Sets 1006 before leaving, so ArchivesMainFragment reloads its summary when this page
        // closes.
        mActivity.setResult(1006);
        return super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Passes the row's id, tmp_id and super items, so the detail page edits that record and
        // not a new one.
        OtherInfo item = adapter.getItem(position);
        ArchivesDetailFragment.openDetailWithData(this, mode,
                checking, item.getId(), item.getTmp_id(),
                item.getSuperItems());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child that returns 1006 triggers a fresh load, which replaces infoList and the
        // adapter.
        if (resultCode == 1006) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // 删除一个item
        JSONArray data = new JSONArray();
        // Builds a one-element array {id, tmp_id, action 3} for the swiped row. If building the
        // object throws, the array stays empty and no request is sent.
        final int id = infoList.get(position).getId();
        final String tmp_id = infoList.get(position).getTmp_id();
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("id", id);
            object.put("tmp_id", tmp_id);
            object.put("action", 3);
            data.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data.length() > 0) {
            commitDelete(data, position);
        }
        return false;
    }


    /**
     * @param data 提交删除一个item的请求
     */
    public void commitDelete(final JSONArray data, final int position) {
        Map<String, Object> maps = new HashMap<String, Object>();
        // The server type code differs from mode: mode 1 sends "3", mode 2 sends "4" and mode 3
        // sends "2". For example, deleting a work entry (mode 3) posts type "2" with the data
        // array.
        switch (mode) {
            case 1:
                maps.put("type", "3");
                break;
            case 2:
                maps.put("type", "4");
                break;
            case 3:
                maps.put("type", "2");
                break;
        }
        maps.put("data", data);
        // The loading dialog opened here is closed in onFinish.
        showLoadingDialog();
        DataManage.request("/app_employee_commit", true, null, maps,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            CommonHttpPostResponse response = Parser
                                    .parseCommonHttpPostResponse(t);
                            // On code 0 the row is removed locally by position and the adapter is
                            // told to redraw, with no reload from the server.
                            if (response.getCode() == 0) {
                                infoList.remove(position);
                                adapter.notifyDataSetChanged();
                            } else if (response.getCode() == -2) {
                                LoginUtils.login(mActivity,
                                        new LoginResultListener() {
                                            @Override
                                            public void onLoginSuccess() {
                                                //登录成功，自动再次提交申请
                                                commitDelete(data, position);
                                            }
                                        });
                            } else {
                                ToastUtils.show(mActivity, response.getMsg().toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String t) {
                        super.onFailure(t);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                });
    }

}
