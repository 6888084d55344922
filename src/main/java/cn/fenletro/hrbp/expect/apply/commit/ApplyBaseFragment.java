/*
 * Base screen for creating or editing a leave-style application, which subclasses extend with
 * their own form. initData reads the create flag, existing detail and month from the intent, then
 * initView wires the title bar and rows and calls loadApplyFlow to fetch the approval flow for
 * vacateType. The response fills attendanceFlow, checkSteps and copyToList, which the approver and
 * copy-to rows pass on to ApplyCheckListFragment. selectStepForAmount later picks an approval tier
 * by duration, and onSubmitSuccess reports the result and closes the page.
 */
package cn.fenletro.hrbp.expect.apply.commit;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.ApplyDetail;
import cn.fenletro.hrbp.bean.attendance.AttendanceFlow;
import cn.fenletro.hrbp.bean.attendance.CheckStep;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.im.SealUserInfoManager;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public abstract class ApplyBaseFragment extends LsBaseFragment {

    /**
     * Set from EXTRA_CREATE and, in onSubmitSuccess, chooses between returning a result to the
     * caller and opening the approval detail page.
     */
    protected boolean isCreate;//是创建申请还是修改申请
    public static final String EXTRA_CREATE = "create";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_DATA = "data";

    /**
     * True only when the flow response has type 2, in which case no approver steps are shown.
     */
    protected boolean flowLocked;
    protected boolean noApprover;//没有审批人
    private ViewGroup noticeLayout;

    private ViewGroup approvalLayout;
    private TextView approvalText;
    /**
     * Approver steps of the currently selected tier, filled by showCheckSteps and handed to the
     * approver list page on click.
     */
    protected List<CheckStep.Step> checkSteps;

    private ViewGroup copyLayout;
    private TextView copyText;
    protected List<CheckStep.Step> copyToList;

    /**
     * Stays null until selectStepForAmount finds a tier whose range holds the duration.
     */
    protected String conditionId;//根据申请时长选择的审批流审批等级的id
    protected int textColor;//字体颜色
    /**
     * Sent as the vacate_type parameter of the flow request, so a subclass must set it before
     * initView runs, otherwise 0 is sent.
     */
    protected int vacateType;//vacate_type

    protected ApplyDetail applyDetail;//申请详情
    protected String date;//年月份
    protected AttendanceFlow attendanceFlow;//权限设置

    /**
     * 判断给定类型是否为 "d".
     *
     * @param extra 参数
     * @return boolean
     */
    protected boolean isFlowType(String extra) {
        return "d".equals(extra);
    }

    @Override
    protected void initData() {
        // The intent extras are read before super.initData so these fields are already set when
        // the base class's own initData runs.
        isCreate = getIntent().getBooleanExtra(EXTRA_CREATE, false);
        applyDetail = getIntent().getParcelableExtra(EXTRA_DATA);
        date = getIntent().getStringExtra(EXTRA_DATE);

        super.initData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // TopBar
        getTitleBar().setLeftIcon(-1).setLeftText("取消").setLeftClickListener(this);
        getTitleBar().setRightText("提交").setRightClickListener(this);

        textColor = AppContext.getInstance().getResources().getColor(R.color.color_14);
        // The notice layout is only looked up, not bound for clicks, because loadApplyFlow only
        // makes it visible on error code -1.
        noticeLayout = (ViewGroup) findView(R.id.ll_notice);

        // Both rows are bound with click handling so onClick can open the approver or copy-to
        // list.
        approvalLayout = (ViewGroup) bindView(R.id.ll_approval, true);
        approvalText = (TextView) findView(R.id.tv_approval);
        copyLayout = (ViewGroup) bindView(R.id.ll_copy, true);
        copyText = (TextView) findView(R.id.tv_copy);

        //审批流
        loadApplyFlow();
    }

    /**
     * Fetches the approval flow, shows the first tier's first approver and the first copy-to name,
     * and handles two error codes: -1 marks that no approver is set and shows the notice, -2 logs
     * in again and then repeats this same request.
     */
    protected void loadApplyFlow() {
        Map<String, Object> map = new HashMap<>();
        map.put("vacate_type", vacateType);

        DataManage.request("/adapp_oaflow_employee", true, null, map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    attendanceFlow = Parser.parseObject(new AttendanceFlow(), result);
                    int type = attendanceFlow.getType();
                    List<CheckStep> checkStepList = attendanceFlow.getCheckStepList();

                    // Types 0 and 1 both show tier 0 right away; selectStepForAmount can switch to
                    // another tier once a duration is known.
                    if (type == 0) {
                        flowLocked = false;
                        showCheckSteps(checkStepList, 0);

                    } else if (type == 1) {
                        flowLocked = false;
                        showCheckSteps(checkStepList, 0);

                    } else if (type == 2) {
                        flowLocked = true;
                    }

                    copyToList = attendanceFlow.getCopyToList();
                    if (copyToList != null && copyToList.size() > 0) {
                        // Only the first name is shown, followed by "..", as a hint that more
                        // entries may follow in the full list.
                        copyText.setText(copyToList.get(0).name + "..");
                        copyLayout.setVisibility(View.VISIBLE);
                    }

                } catch (HttpResponseResultException e) {
                    e.printStackTrace();

                    switch (e.getErrorCode()) {
                        case -1:
                            //没有设置审批人
                            noApprover = true;
                            noticeLayout.setVisibility(View.VISIBLE);
                            break;

                        case -2:
                            // 重新登录后再加载审批流
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    loadApplyFlow();
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
            }

            @Override
            public void onFinish() {
                // Subclass hook, called before the base onFinish.
                onLoadFinished();

                super.onFinish();
            }
        });
    }

    /**
     * Empty by default; subclasses override it to react when the flow request finishes.
     */
    protected void onLoadFinished() {
    }

    /**
     * 按时长所在区间选择审批流程
     *
     * @param duration 时长
     */
    protected void selectStepForAmount(double duration) {
        // Relies on attendanceFlow, which loadApplyFlow sets, so call this only after the flow has
        // loaded.
        List<CheckStep> checkStepList = attendanceFlow.getCheckStepList();

        for (int j = 0; j < checkStepList.size(); j++) {
            CheckStep checkStep = checkStepList.get(j);
            int min = checkStep.min;
            int max = checkStep.max;

            // Ranges are open at min and closed at max: with tiers 0–2 and 2–5, a duration of 2
            // picks the first tier and 3 picks the second. The first match wins, and if no tier
            // matches, conditionId and the shown steps stay unchanged.
            if (duration > min && duration <= max) {
                conditionId = checkStep.conditon_id;
                showCheckSteps(checkStepList, j);
                break;
            }
        }
    }

    /**
     * 显示审批流程
     *
     * @param checkSteps 审批流程列表
     * @param stepIndex  选定显示第几个审批流程
     */
    private void showCheckSteps(List<CheckStep> checkSteps, int stepIndex) {
        // A null list or an out-of-range index leaves the previous checkSteps and label as they
        // were.
        if (checkSteps != null) {
            if (stepIndex < checkSteps.size()) {
                this.checkSteps = checkSteps.get(stepIndex).check_step;

                if (this.checkSteps != null && this.checkSteps.size() > 0) {
                    approvalText.setText(this.checkSteps.get(0).name + "..");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == getTitleBar().getLeftIconId()) {
            // 取消
            mActivity.onBackPressed();

        } else if (id == getTitleBar().getRightTextId()) {
            // 提交
            showNoApproverTip();

        } else if (id == approvalLayout.getId()) {
            ApplyCheckListFragment.start(mActivity, ApplyCheckListFragment.TYPE_APPROVER, checkSteps);

        } else if (id == copyLayout.getId()) {
            ApplyCheckListFragment.start(mActivity, ApplyCheckListFragment.TYPE_COPY_TO, copyToList);
        }

        // The base handler still runs after the branch matched here.
        super.onClick(view);
    }

    /**
     * 提示"审批人未设置"
     */
    protected void showNoApproverTip() {
        if (noApprover) {
            ToastUtils.show(mActivity, "审批人未设置，请联系管理员");
        }
    }

    // 处理提交后的login错误
    protected void handleLoginError(int errorCode) {
        // Only error code -2 (login needed) is handled: after a successful login the no-approver
        // tip is rechecked.
        if (errorCode == -2) {
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    showNoApproverTip();
                }
            });
        }
    }

    public void onSubmitSuccess(JSONObject obj) {
        // optInt yields 0 when a key is missing, so both ids fall back to 0.
        int vacateId = obj.optInt("vacate_id");
        int checkId = obj.optInt("check_id");

        if (isCreate) {
            Intent intent = new Intent();
            // Icon and title default to empty strings and are only replaced when the current
            // employee is found among the contacts.
            intent.putExtra("employee_icon", "");
            intent.putExtra("check_title", "");
            intent.putExtra("vacate_id", vacateId);
            intent.putExtra("check_id", checkId);
            intent.putExtra("check_type", "Holiday");

            ContactList.Contact contact = SealUserInfoManager.getInstance().getContact(String.valueOf(UserManager.getEmployeeId2()));
            if (contact != null) {
                intent.putExtra("employee_icon", contact.getAvatar_img());
                // The title joins the contact name with the vacate type name looked up by
                // vacateType as a string key.
                intent.putExtra("check_title", contact.getName() + "的" + UserManager.getVacateTypes().get(String.valueOf(vacateType)) + "单");
            }

            // Result code 1014 carries the new application's ids back to the page that opened this
            // one.
            mActivity.setResult(1014, intent);

        } else {
            // The current title bar text names the kind of application in the success toast.
            String action = getTitleBar().getTitleText().getText().toString();
            ToastUtils.show(mActivity, "你的" + action + "申请提交成功!");
            ApprovalDetailFragment.start(mActivity, vacateId, 1, "");

            // Tagged "apply_refresh" so that subscribers to this tag can reload their application
            // data.
            EventBus.getDefault().post(new AndroidBUSBean(0), "apply_refresh");
        }

        finish();//提交成功后关闭页面
    }
}
