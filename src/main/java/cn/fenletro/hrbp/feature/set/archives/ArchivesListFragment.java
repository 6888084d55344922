/*
 * Lists an employee's education, family or work records and lets the user add, open or
 * swipe-delete them. The mode and checking flag come from the intent. loadData fetches the mode's
 * list path, and parseList turns the body into an ArchivesList, which showData binds to an adapter
 * or reports as empty. The right button opens a blank ArchivesDetailFragment, and tapping a row
 * opens it with that row's data; when it returns result 1006 the list reloads. A swipe delete
 * posts action 3 to the same commit path and removes the row locally on success.
 */
package cn.fenletro.hrbp.feature.set.archives;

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
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.set.archives.support.ArchivesListAdapter;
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

public class ArchivesListFragment extends LsBaseSimpleFragment implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * These key values equal ArchivesDetailFragment's KEY_MODE and KEY_CHECKING, so the mode and
     * flag pass through unchanged to the detail page.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_CHECKING = "checking";
    private int mode;
    private boolean checking;
    /**
     * Holds the rows from the last load; the same list is given to the adapter and is indexed by
     * swipe position, so a removal here shows after notifyDataSetChanged.
     */
    private List<OtherInfo> infoList;

    @BindView(id = R.id.list_view)
    private SwipeMenuListView mSwipeMenuListView;

    private ArchivesListAdapter adapter;

    /**
     * The result returns under request code 106.
     */
    public static void start(Fragment fragment, int mode, boolean user) {
        Map<String, Object> args = new HashMap<>();
        args.put(KEY_MODE, mode);
        args.put(KEY_CHECKING, user);
        LsSimpleBackActivity.startForResult(fragment, args, SimpleBackPage.USER_ARCHIVES_LIST, 106);
    }

    @Override
    protected Entity parseResponse(String entityBytes) throws HttpResponseResultException {
        return parseList(entityBytes);
    }

    @Override
    protected void readArguments() {
        // Without a mode extra the fallback MODE_DEFAULT leaves the title unset and the list path
        // empty.
        mode = getActivityIntent().getIntExtra(KEY_MODE, ArchivesDetailFragment.MODE_DEFAULT);
        checking = getActivityIntent().getBooleanExtra(KEY_CHECKING, false);
        super.readArguments();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        switch (mode) {
            case ArchivesDetailFragment.MODE_EDUCATION:
                getTitleBuilder().setTitle("教育背景");
                break;
            case ArchivesDetailFragment.MODE_FAMILY:
                getTitleBuilder().setTitle("家庭背景");
                break;
            case ArchivesDetailFragment.MODE_WORK:
                getTitleBuilder().setTitle("工作履历");
                break;
            default:
                break;
        }
        // The 新增 button opens a blank detail page; it is disabled in checking mode.
        TextView actionBarBtn = getTitleBuilder().getRightText();
        actionBarBtn.setText("新增");
        actionBarBtn.setTextColor(AppContext.getInstance().getResources().getColorStateList(R.color.btn_enable_color));
        actionBarBtn.setEnabled(!checking);
        actionBarBtn.setVisibility(View.VISIBLE);

        // The swipe menu is installed only when not checking, so view-only users get no delete
        // action.
        if (!checking) {
            initSwipeMenu();
        }
    }

    /**
     * 删除条目
     */
    private void initSwipeMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // Each row gets exactly one red delete action, which is why onMenuItemClick
                // ignores the index argument.
                SwipeMenuItem deleteItem = new SwipeMenuItem(AppContext.getInstance());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ec5844")));
                // set item width
                deleteItem.setWidth(DensityUtils.a(mActivity, 53.76f));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(DensityUtils.c(mActivity, 46));
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mSwipeMenuListView.setMenuCreator(creator);
        // set MenuItemClickListener
        mSwipeMenuListView.setOnMenuItemClickListener(this);
    }

    @Override
    protected void loadData() {
        String pathPre = "";
        switch (mode) {
            case ArchivesDetailFragment.MODE_EDUCATION:
                pathPre = "/app_employee_education_list";
                break;
            case ArchivesDetailFragment.MODE_FAMILY:
                pathPre = "/app_employee_family_list";
                break;
            case ArchivesDetailFragment.MODE_WORK:
                pathPre = "/app_employee_work_list";
                break;
        }


        // No query parameters are sent; MODE_INFO has no list path in this switch.
        DataManage.request(pathPre, true, (Map<String, Object>) null, null, new RequestCallBack() {

            @Override
            public void onNext( String response) {
                super.onNext(response);
                handleResponse(response);
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
                showNetworkError();
            }
        });
    }

    protected ArchivesList parseList(String response) throws HttpResponseResultException {
        return Parser.parseObject(new ArchivesList(), response);
    }

    @Override
    protected void showData() {
        infoList = ((ArchivesList) entity).getInfoList();
        // An empty result sets error type 3. Otherwise a new adapter is built on infoList for each
        // load, and row clicks are routed to onItemClick.
        if (infoList.size() == 0) {
            emptyLayout.setErrorType(3);
        } else {
            adapter = new ArchivesListAdapter(mSwipeMenuListView, infoList, R.layout.item_archives_list, mode);
            mSwipeMenuListView.setAdapter(adapter);
            mSwipeMenuListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);

        if (v.getId() == getTitleBuilder().getRightTextId()) {
            // The same mode and checking flag are passed on; ArchivesDetailFragment.start gives no
            // row list, so the detail page treats it as new.
            ArchivesDetailFragment.start(this, mode, checking);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Sets result 1006 on every back press before the base class handles it, so the launching
        // screen receives 1006 whenever the user leaves.
        mActivity.setResult(1006);
        return super.handleBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped record with its id, tmp id and rows, so the detail page edits instead
        // of adding.
        OtherInfo info = adapter.getItem(position);
        ArchivesDetailFragment.startWithData(this, mode, checking, info.getId(), info.getTmp_id(), info.getSuperItems());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1006 is the code ArchivesDetailFragment sets after a successful save, so the list is
        // refetched; the request code is not checked.
        if (resultCode == 1006) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        JSONArray jsonArray = new JSONArray();
        // Builds a one-element delete payload, e.g. [{"id":12,"tmp_id":"…","action":3}], from the
        // row at the swiped position.
        final int itemId = infoList.get(position).getId();
        final String itemTmpId = infoList.get(position).getTmp_id();
        try {
            JSONObject item = new JSONObject();
            item.put("id", itemId);
            item.put("tmp_id", itemTmpId);
            item.put("action", 3);
            jsonArray.put(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray.length() > 0) {
            deleteItem(jsonArray, position);
        }
        return false;
    }

    /**
     * Uses the same type codes as the detail commit (work 2, education 3, family 4); other modes
     * send no type.
     */
    public void deleteItem(JSONArray data, final int position) {
        Map<String, Object> paramMap = new HashMap<>();
        switch (mode) {
            case ArchivesDetailFragment.MODE_EDUCATION:
                paramMap.put("type", "3");
                break;
            case ArchivesDetailFragment.MODE_FAMILY:
                paramMap.put("type", "4");
                break;
            case ArchivesDetailFragment.MODE_WORK:
                paramMap.put("type", "2");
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
                    if (res.getCode() == 0) {//成功
                        // The row is removed by the position captured at swipe time. On code -2
                        // the offline alert runs, then the same data and position are retried.
                        infoList.remove(position);//删除item
                        adapter.notifyDataSetChanged();
                    } else if (res.getCode() == -2) {//token失效
                        LoginUtils.showOfflineAlert(mActivity, res.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                deleteItem(data, position);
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
        // Layout must contain list_view for the bound SwipeMenuListView.
        return R.layout.fragment_archives_list;
    }
}
