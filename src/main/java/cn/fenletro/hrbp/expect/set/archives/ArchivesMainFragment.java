/*
 * Shows the employee archive summary as four sections: base info, work, education and family. Each
 * section has a completion percentage and either its item list or an add placeholder, and a button
 * submits the whole archive for HR review. loadData() fetches one summary and bindData() fills
 * every section from the ArchivesMain entity. The click handlers read the same entity to open a
 * list page, open a detail page or show a toast. Child pages return result code 1006 to trigger a
 * reload. pendingMode remembers which list to open after a first entry is added from an empty
 * section.
 */
package cn.fenletro.hrbp.expect.set.archives;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.user.ArchivesMain;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.set.archives.support.ArchivesBaseItemAdapter;
import cn.fenletro.hrbp.expect.set.archives.support.ArchivesEduItemAdapter;
import cn.fenletro.hrbp.expect.set.archives.support.ArchivesFamilyItemAdapter;
import cn.fenletro.hrbp.expect.set.archives.support.ArchivesWorkItemAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class ArchivesMainFragment extends LsBaseSimpleFragment {
    /**
     * Section views bound by id. The tv_* views show percentages, the lv_* views show item lists,
     * and the ll_*_add views are placeholders shown when a section has no items.
     */
    @BindView(id = R.id.tv_base)
    private TextView mTvBase;
    @BindView(id = R.id.tv_work)
    private TextView mTvWork;
    @BindView(id = R.id.tv_edu)
    private TextView mTvEdu;
    @BindView(id = R.id.tv_home)
    private TextView mTvHome;
    @BindView(id = R.id.lv_base)
    private ListView mLvBase;
    @BindView(id = R.id.lv_edu)
    private ListView mLvEdu;
    @BindView(id = R.id.lv_home)
    private ListView mLvHome;
    @BindView(id = R.id.lv_work)
    private ListView mLvWork;
    @BindView(id = R.id.ll_base_add)
    private ViewGroup mLlBaseAdd;
    @BindView(id = R.id.ll_work_add)
    private ViewGroup mLlWorkAdd;
    @BindView(id = R.id.ll_edu_add)
    private ViewGroup mLlEduAdd;
    @BindView(id = R.id.ll_home_add)
    private ViewGroup mLlHomeAdd;
    /**
     * The views with click = true are routed to onClick. The four ll_* header views open their
     * section.
     */
    @BindView(click = true, id = R.id.btn_commit)
    private TextView mBtnCommit;
    @BindView(click = true, id = R.id.ll_base)
    private ViewGroup mLlBase;
    @BindView(click = true, id = R.id.ll_work)
    private ViewGroup mLlWork;
    @BindView(click = true, id = R.id.ll_edu)
    private ViewGroup mLlEdu;
    @BindView(click = true, id = R.id.ll_home)
    private ViewGroup mLlHome;
    @BindView(id = R.id.pcfl_header_frame)
    private PtrClassicFrameLayout mPtrFrame;
    //<editor-fold desc="设置默认头部">
    @BindView(click = true, id = R.id.iv_left)
    protected ImageView mIvLeft;
    //</editor-fold>

    // 100 表示返回时无需打开列表页
    private int pendingMode = 100;

    @Override
    protected Entity parseResponse(String data)
            throws HttpResponseResultException {
        return parseArchivesMain(data);
    }

    public static void open(Activity activity) {
        // A plain start, not for a result, unlike ArchivesListFragment.open.
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_ARCHIVES_MAIN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_archives_main;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // 隐藏默认顶部布局
        getTitleBar().getTitleText().setVisibility(View.GONE);
        initPullRefresh();
    }

    private void initPullRefresh() {
        // Nothing is done when a refresh begins, so a pull only moves the content and springs it
        // back; no data is reloaded.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });
        // 下拉刷新的回弹阻尼
        mPtrFrame.setResistance(1.7f);
        // A pull must reach 1.2 times the header height to count as a refresh. The two close
        // durations are in milliseconds.
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        //下拉刷新是否自动触发
        mPtrFrame.setPullToRefresh(false);
        // 是否在刷新的时候保持头部
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // An empty View with MATCH_PARENT by WRAP_CONTENT params serves as the header, so nothing
        // is drawn above the content while pulling. A freshly created View has no layout params,
        // so the null check always passes here.
        View ptrHeadView = new View(mActivity);
        if (ptrHeadView.getLayoutParams() == null)
            ptrHeadView.setLayoutParams(new PtrFrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        // 设置空的头部视图
        mPtrFrame.setHeaderView(ptrHeadView);
    }

    @Override
    protected void loadData() {
        // One request returns all four sections, the scores and the commit state. The result goes
        // through handleResponse to parseResponse and bindData.
        DataManage.request("/app2_employee_archive_info", true, null, null, new RequestCallBack() {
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

    protected ArchivesMain parseArchivesMain(String data)
            throws HttpResponseResultException {
        return Parser.parseObject(new ArchivesMain(), data);
    }

    @Override
    protected void bindData() {
        //基本信息
        mTvBase.setText(((ArchivesMain) entity).getBaseScore() + "%");
        // In the base section, tapping any row opens the single detail page in mode 4, not a list.
        // isCommit is passed as the read-only flag.
        mLvBase.setAdapter(new ArchivesBaseItemAdapter(mLvBase, ((ArchivesMain) entity).getBaseNodes(), R.layout.item_archives_main));
        mLvBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArchivesDetailFragment.openDetail(ArchivesMainFragment.this, 4, ((ArchivesMain) entity).isCommit());
            }
        });
        // Exactly one of a list and its add placeholder is visible. For example, zero base nodes
        // hides mLvBase and shows mLlBaseAdd.
        mLvBase.setVisibility(((ArchivesMain) entity).getBaseNodes().size() > 0 ? View.VISIBLE : View.GONE);
        mLlBaseAdd.setVisibility(((ArchivesMain) entity).getBaseNodes().size() > 0 ? View.GONE : View.VISIBLE);
        //工作经历
        mTvWork.setText(((ArchivesMain) entity).getWorkScore() + "%");
        mLvWork.setAdapter(new ArchivesWorkItemAdapter(mLvWork, ((ArchivesMain) entity).getWorkNodes(), R.layout.item_archives_main));
        mLvWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Work rows open the list page in mode 3. Education below uses 1 and family uses
                // 2, the same numbers ArchivesListFragment switches on.
                ArchivesListFragment.open(ArchivesMainFragment.this, 3, ((ArchivesMain) entity).isCommit());
            }
        });
        mLvWork.setVisibility(((ArchivesMain) entity).getWorkNodes().size() > 0 ? View.VISIBLE : View.GONE);
        mLlWorkAdd.setVisibility(((ArchivesMain) entity).getWorkNodes().size() > 0 ? View.GONE : View.VISIBLE);
        //教育背景
        mTvEdu.setText(((ArchivesMain) entity).getEduScore() + "%");
        mLvEdu.setAdapter(new ArchivesEduItemAdapter(mLvEdu, ((ArchivesMain) entity).getEduNodes(), R.layout.item_archives_main));
        mLvEdu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArchivesListFragment.open(ArchivesMainFragment.this, 1, ((ArchivesMain) entity).isCommit());
            }
        });
        mLvEdu.setVisibility(((ArchivesMain) entity).getEduNodes().size() > 0 ? View.VISIBLE : View.GONE);
        mLlEduAdd.setVisibility(((ArchivesMain) entity).getEduNodes().size() > 0 ? View.GONE : View.VISIBLE);
        //家庭背景
        mTvHome.setText(((ArchivesMain) entity).getFamilyScore() + "%");
        mLvHome.setAdapter(new ArchivesFamilyItemAdapter(mLvHome, ((ArchivesMain) entity).getFamilyNodes(), R.layout.item_archives_main));
        mLvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArchivesListFragment.open(ArchivesMainFragment.this, 2, ((ArchivesMain) entity).isCommit());
            }
        });
        mLvHome.setVisibility(((ArchivesMain) entity).getFamilyNodes().size() > 0 ? View.VISIBLE : View.GONE);
        mLlHomeAdd.setVisibility(((ArchivesMain) entity).getFamilyNodes().size() > 0 ? View.GONE : View.VISIBLE);

        //提交按钮
        mBtnCommit.setText(((ArchivesMain) entity).isCommit() ? "人事审核中，暂不得修改"
                : "提交人事审核");
        mBtnCommit.setEnabled(!((ArchivesMain) entity).isCommit());
        if (!((ArchivesMain) entity).isUpdate()) {
            // 无需提交，直接禁用按钮
            mBtnCommit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Work, education and family follow the same rule. With items, a tap opens the list page.
        // With no items while under review, it only shows a toast. With no items and editable, it
        // sets pendingMode and opens the detail page to add the first entry.
        if (id == mIvLeft.getId()) {
            mActivity.onBackPressed();
        } else if (id == mLlBase.getId()) {
            // The base header does nothing while there are no base nodes.
            if (((ArchivesMain) entity).getBaseNodes().size() > 0) {
                ArchivesDetailFragment.openDetail(ArchivesMainFragment.this, 4, ((ArchivesMain) entity).isCommit());
            }
        } else if (id == mLlWork.getId()) {
            if (((ArchivesMain) entity).getWorkNodes().size() > 0) {
                ArchivesListFragment.open(ArchivesMainFragment.this, 3, ((ArchivesMain) entity).isCommit());
            } else {
                if (((ArchivesMain) entity).isCommit()) {
                    ToastUtils.show(mActivity, "信息审核中...");
                } else {
                    // Set before opening the detail page, so onActivityResult can follow up with
                    // the mode 3 list once the new entry comes back with 1006.
                    pendingMode = 3;
                    ArchivesDetailFragment.openDetail(ArchivesMainFragment.this, 3, ((ArchivesMain) entity).isCommit());
                }
            }
        } else if (id == mLlEdu.getId()) {
            if (((ArchivesMain) entity).getEduNodes().size() > 0) {
                ArchivesListFragment.open(ArchivesMainFragment.this, 1, ((ArchivesMain) entity).isCommit());
            } else {
                if (((ArchivesMain) entity).isCommit()) {
                    ToastUtils.show(mActivity, "信息审核中...");
                } else {
                    pendingMode = 1;
                    ArchivesDetailFragment.openDetail(ArchivesMainFragment.this, 1, ((ArchivesMain) entity).isCommit());
                }
            }
        } else if (id == mLlHome.getId()) {
            if (((ArchivesMain) entity).getFamilyNodes().size() > 0) {
                ArchivesListFragment.open(ArchivesMainFragment.this, 2, ((ArchivesMain) entity).isCommit());
            } else {
                if (((ArchivesMain) entity).isCommit()) {
                    ToastUtils.show(mActivity, "信息审核中...");
                } else {
                    pendingMode = 2;
                    ArchivesDetailFragment.openDetail(ArchivesMainFragment.this, 2, ((ArchivesMain) entity).isCommit());
                }
            }
        } else if (id == mBtnCommit.getId()) {
            commitArchives();
        }
        // The base onClick runs after the dispatch for every clicked view.
        super.onClick(v);
    }

    //提交申请
    private void commitArchives() {
        // Posts with no parameters. Code 0 reloads the summary so the button switches to its
        // under-review state. Code -2 logs in and then retries the same submit, and any other code
        // shows the server message. The dialog opened here is dismissed in onFinish.
        showLoadingDialog();
        DataManage.request("/app2_employee_archive_commit", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                    if (response.getCode() == 0) {
                        loadData();
                    } else if (response.getCode() == -2) {
                        //登录过期
                        LoginUtils.login(mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                commitArchives();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1006) {
            // 子页面返回结果后刷新
            if (pendingMode != 100) {
                ArchivesListFragment.open(ArchivesMainFragment.this, pendingMode, ((ArchivesMain) entity).isCommit());
            }
            loadData();
        }
        // Reset after every result, including ones other than 1006, so a cancelled add does not
        // open a list on a later return.
        pendingMode = 100;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
