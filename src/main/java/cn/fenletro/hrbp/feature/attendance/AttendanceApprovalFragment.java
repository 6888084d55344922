/*
 * Collects an approver's opinion and submits an agree or refuse decision for one leave request.
 * initData reads the approval type, the input-required flag and the vacate and check ids from the
 * intent. initView turns the type into a status code and pre-fills the opinion box. Tapping the
 * title bar's right text runs submit, which posts to /adapp_vacate_check. On success an
 * "approval_success" event is posted and the screen closes; on code -2 the user logs in again and
 * submit runs again.
 */
package cn.fenletro.hrbp.feature.attendance;

import android.view.View;
import android.widget.EditText;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;

/**
 * 考勤审批意见
 */
public class AttendanceApprovalFragment extends LsBaseFragment {

    public final static String KEY_TYPE = "type";// 审批类型
    public final static String KEY_INPUT = "input";// 必须输入审批意见
    public final static String KEY_AGREE = "agree";// 通过
    public final static String KEY_REFUSED = "refused";// 拒绝
    public final static String KEY_VACATE_ID = "vacate_id";
    public final static String KEY_CHECK_ID = "check_id";

    /**
     * Expected to be KEY_AGREE or KEY_REFUSED; any other value leaves status at 0 and the opinion
     * box as the layout set it.
     */
    private String approvalType;
    private boolean inputRequired;
    private int vacateId;
    private int checkId;
    /**
     * Status code sent to the server: 2 for agree and 3 for refuse. It is chosen in initView from
     * approvalType.
     */
    private int status;

    @BindView(id = R.id.edt_opinion)
    private EditText mEdtOpinion;

    @Override
    protected void initData() {
        approvalType = getIntent().getStringExtra(KEY_TYPE);
        inputRequired = getIntent().getBooleanExtra(KEY_INPUT, false);
        vacateId = getIntent().getIntExtra(KEY_VACATE_ID, 0);
        checkId = getIntent().getIntExtra(KEY_CHECK_ID, 0);

        // The extras are read before super.initData, so the fields are already set when the base
        // initialization continues.
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_approval;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Example: type "agree" gives status 2 and a box pre-filled with "同意", so submitting
        // unchanged sends reason "同意".
        if (KEY_AGREE.equals(approvalType)) {
            status = 2;
            mEdtOpinion.setHint("请输入同意意见");
            mEdtOpinion.setText("同意");
        } else if (KEY_REFUSED.equals(approvalType)) {
            status = 3;
            mEdtOpinion.setHint("请输入拒绝意见");
            mEdtOpinion.setText("拒绝");
        }

        getTitleBar().setRightText("确定");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getTitleBar().getRightTextId()) {
            submit();
        }
        // super.onClick runs for every click, including after submit has started a request.
        super.onClick(v);
    }

    private void submit() {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_VACATE_ID, vacateId);
        params.put(KEY_CHECK_ID, checkId);
        params.put("status", status);
        String opinion = mEdtOpinion.getText().toString();
        // When StringUtils.a flags the opinion, submit either stops with a toast (if input is
        // required) or leaves reason out of params. Any other opinion is sent as reason.
        if (StringUtils.a(opinion)) {
            if (inputRequired) {
                ToastUtils.show(mActivity, "请输入审批意见！");
                return;
            }
        } else {
            params.put("reason", opinion);
        }

        showLoadingDialog();
        // The loading dialog shown just above is closed in onFinish. A JSON parse failure only
        // prints the stack trace and shows no toast.
        DataManage.request("/adapp_vacate_check", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(response);
                    if (result.getCode() == 0) {
                        ToastUtils.show(mActivity, "提交成功!");
                        // Subscribers receive AndroidBUSBean(3) under the "approval_success" tag,
                        // and the event is posted before finish closes the screen.
                        EventBus.getDefault().post(new AndroidBUSBean(3), "approval_success");
                        finish();
                    } else {
                        // On -2 the login callback calls submit again, which rebuilds params from
                        // the current fields and opinion text. The server message is shown whether
                        // or not a login is started.
                        if (result.getCode() == -2) {// 退出登录
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    submit();
                                }
                            });
                        }
                        ToastUtils.show(mActivity, result.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String _errorMsg) {
                super.onFailure(_errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }
}
