/*
 * Collects the reason and the chosen target, then returns them to the page that opened it. The
 * activity finishes only after a non-blank reason has been given.
 */
package cn.fenletro.hrbp.feature.approval;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;

/**
 * 驳回：填写驳回理由并选择驳回给谁。
 * "提交" returns the reason under "text" and the choice under "type" with result code 1027;
 * ApprovalDetailFragment passes both to the page's "refuseReason" handler.
 */
public class ApprovalRefuseFragment extends LsBaseFragment {

    public static final String TEXT_KEY = "text";
    public static final String TYPE_KEY = "type";
    /**
     * 驳回给发起人
     */
    public static final String REFUSE_TO_PROPOSER = "proposer";
    /**
     * 驳回给上一审批人
     */
    public static final String REFUSE_TO_PREVIOUS = "previous";

    @BindView(id = R.id.edt_reason)
    private EditText mEdtReason;
    @BindView(id = R.id.rg_refuse_to)
    private RadioGroup mRgRefuseTo;
    @BindView(id = R.id.rb_proposer)
    private RadioButton mRbProposer;
    @BindView(id = R.id.rb_previous)
    private RadioButton mRbPrevious;

    public static void start(Fragment fragment) {
        // 127 is the request code the caller's onActivityResult sees; the result code set in
        // submit is the separate value 1027.
        LsSimpleBackActivity.startForResult(fragment, null, SimpleBackPage.APPROVAL_REFUSE, 127);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_refuse;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setRightText("提交");
        // The proposer is preselected, so the result names the proposer unless the other button is
        // checked.
        mRgRefuseTo.check(mRbProposer.getId());
    }

    @Override
    public void onViewClicked(View v) {
        // The title bar's right-hand text is checked before super, so a tap on "提交" is never
        // passed to the base handler.
        if (v.getId() == getTitleBuilder().getRightTextId()) {
            submit();
            return;
        }
        super.onViewClicked(v);
    }

    private void submit() {
        // Trimmed first, so a reason made only of spaces is rejected like an empty one.
        String reason = mEdtReason.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.show(activity, "请填写驳回理由");
            return;
        }
        // Hides the keyboard before the activity finishes.
        hideKeyboard();
        Intent intent = new Intent();
        intent.putExtra(TEXT_KEY, reason);
        // Any checked id other than the previous-auditor button, including none checked, sends
        // REFUSE_TO_PROPOSER.
        intent.putExtra(TYPE_KEY, mRgRefuseTo.getCheckedRadioButtonId() == mRbPrevious.getId()
                ? REFUSE_TO_PREVIOUS : REFUSE_TO_PROPOSER);
        activity.setResult(1027, intent);
        activity.finish();
    }
}
