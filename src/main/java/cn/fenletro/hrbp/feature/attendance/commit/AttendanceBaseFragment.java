/*
 * Shared base for attendance application pages. On widget setup it binds the reason box, the
 * approval-process views and the copy-to grid, then requests the employee's approval flow for the
 * vacate type read in initData. The flow response decides how approval steps appear: types 0 and 1
 * show them at once, while type 2 sets presetFlow and waits for a subclass to compute a duration
 * and call selectStepByDuration. Subclasses implement fillDetail for resubmitted records that
 * arrive on the event bus while the page is started, and they override submit. On success,
 * onSubmitResult either returns ids to the caller with result code 1014 or opens the apply list,
 * and then finishes.
 */
package cn.fenletro.hrbp.feature.attendance.commit;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.AttendanceDetail;
import cn.fenletro.hrbp.bean.attendance.AttendanceFlow;
import cn.fenletro.hrbp.bean.attendance.CheckStep;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.common.adapter.GridCopyToAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.im.SealUserInfoManager;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.scrollablelayout.ScrollableHelper;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.ProcessLayout;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.ListPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements ScrollableContainer so that the enclosing scrollable layout scrolls through
 * scrollView, which is bound in initWidget.
 */
public abstract class AttendanceBaseFragment extends LsBaseFragment implements ScrollableHelper.ScrollableContainer {

    /**
     * Read from the host intent's "create" extra. In onSubmitResult it chooses between returning a
     * result to the caller and navigating to the apply list.
     */
    private boolean createMode;
    protected GridView copyGrid;
    protected EditText reasonEdit;
    public final static String KEY_ICON = "icon";
    public final static String KEY_NAME = "name";
    public final static String KEY_ID = "id";
    public final static String KEY_TITLE = "title";

    protected TextView processTip;
    protected ProcessLayout processLayout;

    protected ListPopup popup;

    /**
     * Comes from the "type" argument. It is sent as vacate_type when loading the flow, and it is
     * the key used for the vacate type name in the create-mode title.
     */
    protected int vacateType;
    protected TextView numberText;
    /**
     * Parsed result of loadFlow. It stays null until that request succeeds, and
     * selectStepByDuration reads it without a null check.
     */
    protected AttendanceFlow flow;
    /**
     * True only for flow type 2. In that mode the steps, oaflowId and conditionId are set by
     * selectStepByDuration rather than when the flow loads.
     */
    protected boolean presetFlow;

    /**
     * Both ids are assigned only by selectStepByDuration. They stay null if no step range has
     * matched.
     */
    protected String oaflowId;
    protected String conditionId;

    /**
     * Filled by the subclass from the duration request. duration / shiftDuration gives the day
     * count.
     */
    protected double duration;
    protected double shiftDuration;
    protected ScrollView scrollView;
    protected LinkedHashMap<Integer, String> copyMap = new LinkedHashMap<>();

    @Override
    protected void initData() {
        // Bundle.getInt returns 0 when "type" is absent. A missing "create" extra means non-create
        // mode.
        vacateType = getArguments().getInt("type");
        createMode = getIntent().getBooleanExtra("create", false);
        super.initData();
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }


    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        scrollView = (ScrollView) findView(R.id.sv_content);
        reasonEdit = (EditText) findView(R.id.edt_reason);
        numberText = (TextView) findView(R.id.tv_number);
        reasonEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the parent pager fragment resets its scroll layout. Returning
                // false lets the EditText still handle the touch for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AttendanceViewPageFragment parentFragment = (AttendanceViewPageFragment) getParentFragment();
                    if (parentFragment != null) {
                        parentFragment.resetScrollLayout();
                    }
                }
                return false;
            }
        });
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter caps its display at 100 but does not truncate the text. For example,
                // 42 characters show "42/100" and 120 characters show "100/100".
                int length = s.length();
                numberText.setText(length > 100 ? "100/100" : length + "/100");
            }
        });
        processTip = (TextView) findView(R.id.tv_process_tip);
        processLayout = (ProcessLayout) findView(R.id.pl_process);

        copyGrid = (GridView) findView(R.id.copy_container);
        copyGrid.setAdapter(new GridCopyToAdapter(copyGrid, new ArrayList<>(),
                R.layout.v_copy_item));
        // Called last, after processTip and processLayout are bound, because the flow callback
        // writes to both.
        loadFlow();
    }

    protected void loadFlow() {
        Map<String, Object> params = new HashMap<>();
        params.put("vacate_type", vacateType);
        DataManage.request("/adapp_oaflow_employee", true, null, params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            // The preset-flow tip is set first. Type 0 overwrites it; types 1 and
                            // 2 keep it.
                            processTip.setText("（审批流程已由管理员预设）");
                            flow = Parser.parseObject(new AttendanceFlow(), t);
                            int type = flow.getType();
                            List<CheckStep> checkStepList = flow.getCheckStepList();
                            // Types 0 and 1 show the first step's check_step immediately, so the
                            // step list must have at least one entry. Type 2 leaves the steps
                            // empty until a duration is known.
                            if (type == 0) {
                                processTip.setText("管理员未设流程，自动由考勤专员审批");
                                presetFlow = false;
                                processLayout.setSteps(checkStepList.get(0).check_step);
                            } else if (type == 1) {
                                presetFlow = false;
                                processLayout.setSteps(checkStepList.get(0).check_step);
                            } else if (type == 2) {
                                // the step is chosen later from the computed duration
                                presetFlow = true;
                            }
                        } catch (HttpResponseResultException e) {
                            e.printStackTrace();
                            // Error code -1 means there is no applicable flow. The commit button
                            // on the parent is disabled only if this page is currently visible.
                            if (e.getErrorCode() == -1) {
                                flowAvailable = false;
                                processTip.setText("管理员预设流程，但无您适用流程");
                                if (fragmentVisible) {
                                    AttendanceViewPageFragment parentFragment =
                                            (AttendanceViewPageFragment) getParentFragment();
                                    if (parentFragment != null) {
                                        parentFragment.setCommitEnabled(flowAvailable);
                                    }
                                }
                            } else if (e.getErrorCode() == -2) {
                                // Error code -2 triggers a login, and loadFlow runs again after
                                // login succeeds.
                                LoginUtils.login(activity,
                                        new LoginResultListener() {
                                            @Override
                                            public void onLoginSuccess() {
                                                loadFlow();
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onFailure(String str) {
                        super.onFailure(str);
                    }
                });
    }

    /**
     * fragmentVisible mirrors setUserVisibleHint. flowAvailable starts true and is cleared only by
     * the -1 flow error.
     */
    boolean fragmentVisible = false;
    boolean flowAvailable = true;

    /**
     * 记录本页面当前是否对用户可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            fragmentVisible = true;
        } else {
            fragmentVisible = false;
        }
    }

    // select flow and condition
    protected void selectStepByDuration(double duration) {
        // The first step whose range satisfies min < duration <= max wins. With steps (0,1] and
        // (1,3], a duration of 1 picks the first step and 1.5 picks the second. A duration of 0
        // matches neither, so the previous ids and steps remain.
        List<CheckStep> checkStepList = flow.getCheckStepList();
        for (int i = 0; i < checkStepList.size(); i++) {
            CheckStep checkStep = checkStepList.get(i);
            int min = checkStep.min;
            int max = checkStep.max;
            if (duration > min && duration <= max) {
                oaflowId = checkStep.oaflow_id;
                conditionId = checkStep.conditon_id;
                processLayout.setSteps(checkStep.check_step);
                break;
            }
        }
    }

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop means "apply_resubmit" events arrive
        // only while the page is started. The two calls must stay paired.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "apply_resubmit")
    protected void acceptEventBus(AndroidBUSBean bean) {
        // Only status 4 is handled: the payload is cast to AttendanceDetail and passed to
        // fillDetail if it is non-null. All other statuses are ignored.
        switch (bean.getStatus()) {
            case 4:
                AttendanceDetail dt = (AttendanceDetail) bean.getObject();
                if (dt != null) fillDetail(dt);
                break;
            default:
                break;
        }
    }

    public abstract void fillDetail(AttendanceDetail dt);

    /**
     * "d" marks a day unit. A null or any other unit counts as an hour-style unit.
     */
    protected boolean isDayUnit(String unit) {
        return "d".equals(unit);
    }

    protected void handleResultCode(int code) {
        // Only code -2 is acted on: the user logs in, then submit runs again. Other codes are left
        // to the caller's own message handling.
        if (code == -2) {
            LoginUtils.login(activity,
                    new LoginResultListener() {
                        @Override
                        public void onLoginSuccess() {
                            submit();
                        }
                    });
        }
    }

    /**
     * Empty in the base class. Subclasses override it and call super first.
     */
    public void submit() {

    }

    public void onSubmitResult(JSONObject data) {
        // Create mode builds a result intent. vacate_id and check_id come from data; optInt yields
        // 0 when a key is absent. Icon and title default to empty strings and are replaced only
        // when the current employee's contact is found. The title is the contact name + "的" +
        // vacate type name + "单".
        if (createMode) {
            Intent intent = new Intent();
            intent.putExtra("employee_icon", "");
            intent.putExtra("check_title", "");
            intent.putExtra("vacate_id", data.optInt("vacate_id"));
            intent.putExtra("check_id", data.optInt("check_id"));
            intent.putExtra("check_type", "Holiday");
            ContactList.Contact contact = SealUserInfoManager.getInstance().getContact(String.valueOf(UserManager.getEmployeeId2()));
            if (contact != null) {
                intent.putExtra("employee_icon", contact.getAvatar_img());
                intent.putExtra("check_title", contact.getName() +
                        "的" + UserManager.getVacateTypes().get(String.valueOf(vacateType)) + "单");
            }
            activity.setResult(1014, intent);
        } else {
            // Outside create mode, a success toast is shown and the attendance apply list page is
            // opened.
            ToastUtils.show(activity, "提交成功!");
            LsSimpleBackActivity.start(activity, null, SimpleBackPage.ATTENDANCE_APPLY_LIST);
        }
        // Reached in both branches, so the page closes after any successful submission.
        finish();
    }

    /**
     * Closes the type popup if one was opened.
     */
    protected void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }
}
