/*
 * Home-screen launcher for new applications and shortcuts: initView shows the current time and
 * date, loadData requests the approval form category list with forms included, and showData turns
 * the parsed CategoryList into a map from the leave, travel, out, overtime and recover tiles' view
 * ids to the matching preset forms. onViewClicked sends the five form tiles to openForm, which
 * reads that map, and sends the other tiles straight to their screens. Successful navigations call
 * goBack so this page closes once the next one is launched. Until a response has been parsed the
 * map is empty, so a form tile shows a retry toast instead of opening anything.
 */
package cn.fenletro.hrbp.feature.home;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.CategoryList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.apply.ApplyCommitFragment;
import cn.fenletro.hrbp.feature.apply.ApplyNewFragment;
import cn.fenletro.hrbp.feature.mail.MailContainerActivity;
import cn.fenletro.hrbp.feature.meeting.MeetingListFragment;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.LinkUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class HomeApplyFragment extends LsBaseSimpleFragment {

    @BindView(click = true, id = R.id.ll_mail)
    private ViewGroup mLlMail;
    @BindView(click = true, id = R.id.ll_meeting)
    private ViewGroup mLlMeeting;
    @BindView(click = true, id = R.id.ll_leave)
    private ViewGroup mLlLeave;
    @BindView(click = true, id = R.id.ll_travel)
    private ViewGroup mLlTravel;
    @BindView(click = true, id = R.id.ll_overtime)
    private ViewGroup mLlOverTime;
    @BindView(click = true, id = R.id.ll_recover)
    private ViewGroup mLlRecover;
    @BindView(click = true, id = R.id.ll_out)
    private ViewGroup mLlOut;
    @BindView(click = true, id = R.id.ll_other)
    private ViewGroup mLlOther;
    @BindView(click = true, id = R.id.bnt_close)
    private ImageView mBtnClose;
    @BindView(id = R.id.tv_date)
    private TextView mTvDate;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;
    @BindView(click=true,id = R.id.ll_scanner)
    private ViewGroup mLlScanner;
    @BindView(click=true,id = R.id.ll_log)
    private ViewGroup mLlLog;

    /**
     * Written only by showData, keyed by the view id of a form tile; a later form with the same
     * preset name replaces an earlier one because put overwrites the key.
     */
    private Map<Integer, CategoryList.FormItem> formsByViewId = new HashMap<>();

    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        // Delegates to the protected parseCategories, so the entity later read by showData is a
        // CategoryList; showData casts it without checking.
        return parseCategories(s);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_apply;
    }

    public static void open(Activity activity) {
        // Starts the shared back-stack activity on the HOME_APPLY page with no arguments.
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.HOME_APPLY);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        getTitleBuilder().getRightIcon().setVisibility(View.GONE);

        // One timestamp feeds both fields so time and date come from the same instant; "HH:mm" is
        // 24-hour, so 2:05 pm shows as 14:05, and EEEE adds the full weekday name after the year,
        // month and day.
        long time = System.currentTimeMillis();
        mTvTime.setText(DateUtils.formatTime(time, "HH:mm"));
        mTvDate.setText(DateUtils.formatTime(time, "yyyy年MM月dd日 EEEE"));
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        // with_forms asks for each category's forms, which showData reads through getFormList;
        // enable is sent as 0 as is.
        params.put("with_forms", 1);
        params.put("enable", 0);
        // A body passed to onNext goes through the base class's handleResponse; when logError
        // fires the network error view is shown and formsByViewId stays empty.
        DataManage.request("/approval_form_category_list", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                handleResponse(response);
            }

            @Override
            public void logError(String response) {
                super.logError(response);
                showNetworkError();
            }
        });
    }

    protected CategoryList parseCategories(String s) throws HttpResponseResultException {
        return Parser.parseObject(new CategoryList(), s);
    }

    @Override
    protected void showData() {
        // Assumes getList and every getFormList return non-null lists; an empty list simply leaves
        // the map empty.
        List<CategoryList.CategoryItem> categoryItems = ((CategoryList) entity).getList();

        for (int i = 0; i < categoryItems.size(); i++) {

            CategoryList.CategoryItem item = categoryItems.get(i);
            // Categories where isHr() is false are skipped entirely, so their forms can never be
            // bound to a tile.
            if (!item.isHr()) {
                continue;
            }

            List<CategoryList.FormItem> formItems = item.getFormList();
            for (int j = 0; j < formItems.size(); j++) {
                CategoryList.FormItem form = formItems.get(j);
                String presetName = form.getPresetName();
                // Besides skipping empty names this guards the string switch, which would throw
                // NullPointerException on a null preset name.
                if (TextUtils.isEmpty(presetName)) {
                    continue;
                }
                // Maps exactly five preset names to the five form tiles; any other name matches no
                // case and is ignored, and each continue moves on to the next form in the inner
                // loop.
                switch (presetName) {
                    case "请假单":
                        formsByViewId.put(mLlLeave.getId(), form);
                        continue;
                    case "出差单":
                        formsByViewId.put(mLlTravel.getId(), form);
                        continue;
                    case "外出单":
                        formsByViewId.put(mLlOut.getId(), form);
                        continue;
                    case "加班单":
                        formsByViewId.put(mLlOverTime.getId(), form);
                        continue;
                    case "补签单":
                        formsByViewId.put(mLlRecover.getId(), form);
                        continue;
                }
            }
        }
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // Ids are tested in order against the bound views; the scanner and log tiles are compared
        // against their R.id constants directly, which names the same ids their bound fields use.
        int vId = v.getId();
        if (vId == mLlMail.getId()) {
            MailContainerActivity.Companion.launch(activity, true);
            goBack();
        } else if (vId == mLlMeeting.getId()) {
            MeetingListFragment.launchList(activity,true);
            goBack();
        } else if (vId == mLlLeave.getId()) {
            openForm(vId);
        } else if (vId == mLlTravel.getId()) {
            openForm(vId);
        } else if (vId == mLlOut.getId()) {
            openForm(vId);
        } else if (vId == mLlRecover.getId()) {
            openForm(vId);
        } else if (vId == mLlOverTime.getId()) {
            openForm(vId);
        } else if (vId == mLlOther.getId()) {
            ApplyNewFragment.start(activity);
            goBack();
        } else if (vId == mBtnClose.getId()) {
            goBack();
        } else if (v.getId() == R.id.ll_scanner) {
            // Camera, location and storage permissions are requested together; the scanner opens
            // and this page closes only inside onGranted, so without the grant this page stays
            // open.
            new PermissionUtil().request(activity,new PermissionUtil.SimpleGrantedListener() {
                @Override
                public void onGranted() {
                    ScannerActivity.Companion.start(activity);
                    goBack();
                }
            },Manifest.permission.CAMERA,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if(v.getId()==R.id.ll_log){
            // Opens the React page "NewReport" with no extra data and then closes this page.
            LinkUtils.openReactPage(activity,"NewReport", null);
            goBack();
        }
    }

    private void openForm(int vId) {
        // Three outcomes: no form for the tile, because data has not loaded, the request failed or
        // no HR category had that preset, gives a retry toast; a disabled form gives a
        // stopped-form toast; an enabled form opens the commit page with its name and id and
        // closes this page.
        CategoryList.FormItem form = formsByViewId.get(vId);
        if (form != null) {
            if (form.enabled()) {
                ApplyCommitFragment.openFromFragment(this, form.getName(), form.getId(), false);
                goBack();
            } else {
                ToastUtils.show(activity, "请假单已停用，请联系流程管理员");
            }
        } else {
            ToastUtils.show(activity, "数据请求失败,请重新进入该界面");
        }
    }
}
