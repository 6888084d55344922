/*
 * Shows the user's personnel archive as four sections: base info, work, education and family. Each
 * section has a percentage score, a list of entries and a "add" panel shown when the list is
 * empty. loadData fetches the archive and passes the response to the base class. The parseResponse
 * and bindData overrides read it as an ArchivesMain and fill the views from the inherited entity
 * field, which bindData and onViewClicked cast and so need loaded first. Taps open detail or list
 * pages with a section type number and the commit flag. pendingDetailType lets onActivityResult
 * open the list for a section whose first entry was just added.
 */
package cn.fenletro.hrbp.feature.set.archives;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.user.ArchivesMain;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.set.archives.support.ArchivesBaseItemAdapter;
import cn.fenletro.hrbp.feature.set.archives.support.ArchivesEduItemAdapter;
import cn.fenletro.hrbp.feature.set.archives.support.ArchivesFamilyItemAdapter;
import cn.fenletro.hrbp.feature.set.archives.support.ArchivesWorkItemAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 人事档案-主页面
 */

public class ArchivesMainFragment extends LsBaseSimpleFragment {
    /**
     * Each "_add" group pairs with one section's ListView; bindData shows exactly one of the two,
     * the group only when that section has no nodes.
     */
    @BindView(id = R.id.ll_base_add)
    private ViewGroup mLlBaseAdd;
    @BindView(id = R.id.ll_work_add)
    private ViewGroup mLlWorkAdd;
    @BindView(id = R.id.ll_edu_add)
    private ViewGroup mLlEduAdd;
    @BindView(id = R.id.ll_home_add)
    private ViewGroup mLlHomeAdd;

    /**
     * Configured in initPtrFrame with a blank header; the pull gesture gives a bounce but its
     * refresh callback does nothing.
     */
    @BindView(id = R.id.pcfl_header_frame)
    private PtrClassicFrameLayout mPtrFrame;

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
    @BindView(id = R.id.lv_work)
    private ListView mLvWork;
    @BindView(id = R.id.lv_edu)
    private ListView mLvEdu;
    @BindView(id = R.id.lv_home)
    private ListView mLvHome;

    /**
     * Fields bound with click = true send their taps to onViewClicked, which tells them apart by
     * view id.
     */
    @BindView(id = R.id.iv_left, click = true)
    protected ImageView mIvLeft;
    @BindView(id = R.id.ll_bg)
    protected ViewGroup mLlBg;
    @BindView(id = R.id.ll_base, click = true)
    private ViewGroup mLlBase;
    @BindView(id = R.id.ll_work, click = true)
    private ViewGroup mLlWork;
    @BindView(id = R.id.ll_edu, click = true)
    private ViewGroup mLlEdu;
    @BindView(id = R.id.ll_home, click = true)
    private ViewGroup mLlHome;

    @BindView(id = R.id.btn_commit, click = true)
    private TextView mBtnCommit;


    /**
     * Opens this page inside LsSimpleBackActivity with no arguments; the page is chosen by
     * SimpleBackPage.USER_ARCHIVES_MAIN.
     */
    public static void start(Activity activity) {
        LsSimpleBackActivity
                .start(activity, null, SimpleBackPage.USER_ARCHIVES_MAIN);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The title text is hidden, and the value from DensityUtils.f becomes the top padding of
        // mLlBg, so the background layout draws its own header area.
        getTitleBuilder().getTitleText().setVisibility(View.GONE);
        int statusBarHeight = DensityUtils.f(AppContext.getInstance());
        mLlBg.setPadding(0, statusBarHeight, 0, 0);

        initPtrFrame();

    }

    /**
     * 设置下拉刷新
     */
    private void initPtrFrame() {
        // onRefreshBegin is empty, so releasing a pull starts no reload; the frame only moves the
        // content and returns it.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });
        // Resistance 1.7 slows the drag relative to the finger, and a ratio of 1.2 means the pull
        // must pass 1.2 times the header height to count as a refresh; setPullToRefresh(false)
        // makes that happen on release rather than during the pull.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // A freshly made View has no layout params, so this branch always runs and gives the blank
        // header full width and wrap_content height.
        final View header = new View(activity);
        if (header.getLayoutParams() == null) {
            PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(
                    PtrFrameLayout.LayoutParams.MATCH_PARENT,
                    PtrFrameLayout.LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(params);
        }
        mPtrFrame.setHeaderView(header);
    }

    @Override
    protected void loadData() {
        // On success the raw response goes to handleResponse; on a network failure
        // showNetworkError replaces the content. This same call is reused after a commit and after
        // a detail page returns.
        DataManage.request("/app2_employee_archive_info", true, null, null,
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        handleResponse(response);
                    }

                    @Override
                    public void logError(String error) {
                        super.logError(error);
                        showNetworkError();
                    }
                });
    }

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseArchives(response);
    }

    protected ArchivesMain parseArchives(String jsonData) throws HttpResponseResultException {
        // Fills a new ArchivesMain from the JSON; a failed result surfaces as
        // HttpResponseResultException to the caller.
        return Parser.parseObject(new ArchivesMain(), jsonData);
    }

    @Override
    protected void bindData() {
        // Every section repeats the same steps: score plus "%" (a score of 80 shows "80%"), an
        // adapter over its nodes, a row click target, and the list/add visibility pair.
        mTvBase.setText(((ArchivesMain) entity).getBaseScore() + "%");
        mLvBase.setAdapter(new ArchivesBaseItemAdapter(mLvBase, ((ArchivesMain) entity).getBaseNodes(),
                R.layout.item_archives_main));
        // Any base row opens the detail page in MODE_INFO; the tapped position is not used. Work,
        // education and family rows likewise open their list page with type 3, 1 and 2.
        mLvBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArchivesDetailFragment.start(ArchivesMainFragment.this, ArchivesDetailFragment.MODE_INFO, ((ArchivesMain) entity).isCommit());
            }
        });
        // With an empty node list the ListView is GONE and the add group VISIBLE; with one or more
        // nodes the reverse.
        mLvBase.setVisibility(((ArchivesMain) entity).getBaseNodes().size() > 0 ? View.VISIBLE : View.GONE);
        mLlBaseAdd.setVisibility(((ArchivesMain) entity).getBaseNodes().size() > 0 ? View.GONE : View.VISIBLE);

        mTvWork.setText(((ArchivesMain) entity).getWorkScore() + "%");
        mLvWork.setAdapter(new ArchivesWorkItemAdapter(mLvWork, ((ArchivesMain) entity).getWorkNodes(),
                R.layout.item_archives_main));
        mLvWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArchivesListFragment.start(ArchivesMainFragment.this, 3, ((ArchivesMain) entity).isCommit());
            }
        });
        mLvWork.setVisibility(((ArchivesMain) entity).getWorkNodes().size() > 0 ? View.VISIBLE : View.GONE);
        mLlWorkAdd.setVisibility(((ArchivesMain) entity).getWorkNodes().size() > 0 ? View.GONE : View.VISIBLE);

        mTvEdu.setText(((ArchivesMain) entity).getEduScore() + "%");
        mLvEdu.setAdapter(new ArchivesEduItemAdapter(mLvEdu, ((ArchivesMain) entity).getEduNodes(),
                R.layout.item_archives_main));
        mLvEdu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArchivesListFragment.start(ArchivesMainFragment.this, 1, ((ArchivesMain) entity).isCommit());
            }
        });
        mLvEdu.setVisibility(((ArchivesMain) entity).getEduNodes().size() > 0 ? View.VISIBLE : View.GONE);
        mLlEduAdd.setVisibility(((ArchivesMain) entity).getEduNodes().size() > 0 ? View.GONE : View.VISIBLE);

        mTvHome.setText(((ArchivesMain) entity).getFamilyScore() + "%");
        mLvHome.setAdapter(new ArchivesFamilyItemAdapter(mLvHome, ((ArchivesMain) entity).getFamilyNodes(),
                R.layout.item_archives_main));
        mLvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArchivesListFragment.start(ArchivesMainFragment.this, 2, ((ArchivesMain) entity).isCommit());
            }
        });
        mLvHome.setVisibility(((ArchivesMain) entity).getFamilyNodes().size() > 0 ? View.VISIBLE : View.GONE);
        mLlHomeAdd.setVisibility(((ArchivesMain) entity).getFamilyNodes().size() > 0 ? View.GONE : View.VISIBLE);
        // While the archive is committed the button shows the under-review text and is disabled.
        // Otherwise it is enabled only if isUpdate is true: isCommit false and isUpdate false
        // leaves the "submit" text but disables the button.
        mBtnCommit.setText(((ArchivesMain) entity).isCommit() ? "人事审核中，暂不得修改" : "提交人事审核");
        mBtnCommit.setEnabled(!((ArchivesMain) entity).isCommit());
        if (!((ArchivesMain) entity).isUpdate()) {
            mBtnCommit.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_archives_main;
    }

    // 100 means no section is waiting to open its list after a detail page returns
    private int pendingDetailType = 100;

    /**
     * Back arrow defers to the activity. The base header opens detail type 4 only when base nodes
     * exist and otherwise does nothing. The work, education and family headers open their list
     * when entries exist. When a section is empty they show a toast if the archive is committed,
     * or else open a detail page to add the first entry.
     */
    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        int viewID = v.getId();
        if (viewID == mIvLeft.getId()) {
            activity.onBackPressed();
        } else if (viewID == mLlBase.getId()) {
            if (((ArchivesMain) entity).getBaseNodes().size() > 0) {
                ArchivesDetailFragment.start(ArchivesMainFragment.this,
                        4, ((ArchivesMain) entity).isCommit());
            }
        } else if (viewID == mLlWork.getId()) {
            if (((ArchivesMain) entity).getWorkNodes().size() > 0) {
                ArchivesListFragment.start(ArchivesMainFragment.this,
                        3, ((ArchivesMain) entity).isCommit());
            } else {
                if (((ArchivesMain) entity).isCommit()) {
                    ToastUtils.show(activity, "信息审核中...");
                } else {
                    // Recorded before the detail page starts so that onActivityResult knows which
                    // section's list to open once the page returns.
                    pendingDetailType = 3;
                    ArchivesDetailFragment.start(ArchivesMainFragment.this,
                            3, ((ArchivesMain) entity).isCommit());
                }
            }
        } else if (viewID == mLlEdu.getId()) {
            if (((ArchivesMain) entity).getEduNodes().size() > 0) {
                ArchivesListFragment.start(ArchivesMainFragment.this,
                        1, ((ArchivesMain) entity).isCommit());
            } else {
                if (((ArchivesMain) entity).isCommit()) {
                    ToastUtils.show(activity, "信息审核中...");
                } else {
                    pendingDetailType = 1;
                    ArchivesDetailFragment.start(ArchivesMainFragment.this,
                            1, ((ArchivesMain) entity).isCommit());
                }
            }
        } else if (viewID == mLlHome.getId()) {
            if (((ArchivesMain) entity).getFamilyNodes().size() > 0) {
                ArchivesListFragment.start(ArchivesMainFragment.this,
                        2, ((ArchivesMain) entity).isCommit());
            } else {
                if (((ArchivesMain) entity).isCommit()) {
                    ToastUtils.show(activity, "信息审核中...");
                } else {
                    pendingDetailType = 2;
                    ArchivesDetailFragment.start(ArchivesMainFragment.this,
                            2, ((ArchivesMain) entity).isCommit());
                }
            }
        } else if (viewID == mBtnCommit.getId()) {
            commitArchives();
        }
    }

    /**
     * Shows a loading dialog and posts the commit. Code 0 reloads the archive so the button picks
     * up the new commit state. Code -2 shows the offline alert and retries after login. Any other
     * code toasts the server message. A JSON parse failure is only printed. The dialog is closed
     * in onCompleted.
     */
    private void commitArchives() {
        showLoadingDialog();
        DataManage.request("/app2_employee_archive_commit", true, null, null,
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        try {
                            CommonHttpPostResponse commonHttpPostResponse =
                                    Parser.parseCommonHttpPostResponse(response);
                            if (commonHttpPostResponse.getCode() == 0) {
                                loadData();
                            } else if (commonHttpPostResponse.getCode() == -2) {
                                LoginUtils.showOfflineAlert(activity, commonHttpPostResponse.getMsg(), new LoginResultListener() {
                                    @Override
                                    public void onFinished() {
                                        // The retry re-enters commitArchives, which opens a new
                                        // loading dialog for the second request.
                                        commitArchives();
                                    }
                                });
                            } else {
                                ToastUtils.show(activity, commonHttpPostResponse.getMsg().toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void logError(String error) {
                        super.logError(error);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1006 acts. If a section was pending, its list opens with the commit
        // flag of the entity still in memory, since the reload has not finished yet. The archive
        // is then reloaded. Example: tap the empty education header, pendingDetailType becomes 1,
        // the detail page returns 1006, list type 1 opens and the data refreshes.
        if (resultCode == 1006) {
            if (pendingDetailType != 100) {
                ArchivesListFragment.start(this, pendingDetailType, ((ArchivesMain) entity).isCommit());
            }
            loadData();
        }
        // Reset on every result, including other codes, so a detail page closed without 1006
        // leaves no section pending for a later return.
        pendingDetailType = 100;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
