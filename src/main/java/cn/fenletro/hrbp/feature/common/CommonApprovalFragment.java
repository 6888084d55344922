/*
 * Collects one decision on a general approval item (agree, refuse, or endorse with an added
 * signer) and posts it to the server. initData reads the item id, the decision type and whether an
 * opinion is mandatory from the launching intent. initView turns the type into a status code and a
 * prefilled opinion, and wires the signer grid, whose picker results arrive in onActivityResult.
 * Tapping the title bar's right text runs submit, which builds the form, posts it, and on success
 * broadcasts an event and closes the page.
 */
package cn.fenletro.hrbp.feature.common;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.ProcessItem;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.adapter.GridCopyAddAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;

public class CommonApprovalFragment extends LsBaseFragment {

    public final static String EXTRA_TYPE = "type";
    public final static String EXTRA_COMMON_ID = "common_id";
    public final static String EXTRA_INPUT = "input";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ICON = "icon";
    public static final String EXTRA_TITLE = "title";

    /**
     * These are the three accepted values of EXTRA_TYPE; any other value leaves approvalStatus at
     * its default 0 and the endorse section hidden.
     */
    public final static String AGREE_TYPE = "agree";
    public final static String REFUSED_TYPE = "refused";
    public final static String ENDORSE_TYPE = "endorse";

    @BindView(id = R.id.ll_endorse)
    private ViewGroup mLlEndorse;
    @BindView(id = R.id.endorse_container)
    private GridView mEndorseContainer;
    @BindView(id = R.id.edt_opinion)
    private EditText mEdtOpinion;
    @BindView(id = R.id.sv_content)
    private ScrollView mSvContent;
    private GridCopyAddAdapter copyAdapter;
    /**
     * processItems and selectedIds are parallel lists: index i in both refers to the same chosen
     * contact, so every add or remove must change both to keep the grid and the submitted ids in
     * step.
     */
    private List<ProcessItem> processItems = new ArrayList<>();
    private List<Integer> selectedIds = new ArrayList<>();

    // =========成员变量==========
    private String approvalType;
    private int commonId;
    private boolean inputRequired;
    // 提交给接口的审批状态：2 同意，3 拒绝，4 加签
    private int approvalStatus;

    @Override
    protected void initData() {
        // Missing extras give a null type (matching none of the types), commonId 0 and
        // inputRequired false.
        approvalType = getIntent().getStringExtra(EXTRA_TYPE);
        commonId = getIntent().getIntExtra(EXTRA_COMMON_ID, 0);
        inputRequired = getIntent().getBooleanExtra(EXTRA_INPUT, false);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_approval;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBar().setRightText("确定");
        // The endorse section starts hidden and only the endorse branch below shows it.
        mLlEndorse.setVisibility(View.GONE);

        if (AGREE_TYPE.equals(approvalType)) {
            approvalStatus = 2;
            mEdtOpinion.setHint("请输入同意意见");
            mEdtOpinion.setText("同意");
        } else if (REFUSED_TYPE.equals(approvalType)) {
            approvalStatus = 3;
            mEdtOpinion.setHint("请输入拒绝意见");
            mEdtOpinion.setText("拒绝");
        } else if (ENDORSE_TYPE.equals(approvalType)) {
            approvalStatus = 4;
            mEdtOpinion.setHint("请输入加签意见");
            // Endorse prefills the same "同意" text as the agree case, while its hint asks for an
            // endorse opinion.
            mEdtOpinion.setText("同意");
            mLlEndorse.setVisibility(View.VISIBLE);
        }

        copyAdapter = new GridCopyAddAdapter(mEndorseContainer, processItems, R.layout.v_copy_item);
        copyAdapter.setMaxCount(1);
        mEndorseContainer.setAdapter(copyAdapter);
        mEndorseContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the cell just past the last chosen contact
                // and opens the contact picker with request code 103; any other position removes
                // that contact.
                if (position == processItems.size()) {
                    LsSimpleBackActivity.startForResult(CommonApprovalFragment.this, null, SimpleBackPage.CONTACT_CHOOSE_HOME, 103);
                } else {
                    // position is an int, so this calls List.remove(int index), not
                    // remove(Object); with selectedIds [12, 34], position 1 removes 34.
                    selectedIds.remove(position);
                    processItems.remove(position);
                    copyAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**-------------------------------- 点击事件 Start -------------------------------**/
    @Override
    public void onClick(View v) {
        // Only the right title text triggers submit, and super.onClick still runs for every click.
        if (v.getId() == getTitleBar().getRightTextId()) {
            submit();
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1003 with data is handled, whatever the request code; an id of 0
        // (missing extra) or one already chosen is rejected with a toast, so selectedIds never
        // holds duplicates.
        if (resultCode == 1003 && data != null) {
            int id = data.getIntExtra(EXTRA_ID, 0);
            if (id == 0 || selectedIds.contains(id)) {
                ToastUtils.show(mActivity, "不可重复选取！");
                return;
            }
            selectedIds.add(id);
            processItems.add(new ProcessItem(data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_ICON),
                    data.getStringExtra(EXTRA_TITLE)));
            copyAdapter.notifyDataSetChanged();
            // The scroll is posted so it runs after the grid has laid out the new item, bringing
            // the bottom of the content into view.
            mSvContent.post(new Runnable() {
                @Override
                public void run() {
                    mSvContent.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submit() {
        Map<String, String> params = new HashMap<>();
        // For example, commonId 57 with the agree type sends gid "57" and status "2".
        params.put("gid", "" + commonId);
        params.put("status", "" + approvalStatus);

        String editContent = mEdtOpinion.getText().toString();
        // When this check on the opinion text passes, no opinion is sent, and submission stops
        // only if inputRequired is set; otherwise the text is sent as "opinion".
        if (StringUtils.a(editContent)) {
            if (inputRequired) {
                ToastUtils.show(mActivity, "请输入审批意见！");
                return;
            }
        } else {
            params.put("opinion", editContent);
        }

        if (ENDORSE_TYPE.equals(approvalType)) {
            StringBuilder builder = new StringBuilder();
            // The ids are joined with commas: [12, 34] builds "12,34," and the trailing comma is
            // then dropped to give "12,34". An empty list means no signer was chosen, which blocks
            // an endorse submission.
            for (int i = 0; i < selectedIds.size(); i++) {
                builder.append(selectedIds.get(i));
                builder.append(",");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                params.put("add", builder.toString());
            } else {
                ToastUtils.show(mActivity, "请选择加签人");
                return;
            }
        }

        // The loading dialog shown here is dismissed in onFinish.
        showLoadingDialog();
        DataManage.request("/personal/api/generalApproval", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(body);
                    // Code 0 is success: a toast, an AndroidBUSBean(3) posted under the
                    // "approval_success" tag for subscribers, then the page closes.
                    if (response.getCode() == 0) {
                        ToastUtils.show(mActivity, "提交成功!");
                        EventBus.getDefault().post(new AndroidBUSBean(3), "approval_success");
                        finish();
                    } else {
                        // Code 504 starts a login and, once it succeeds, calls submit again with
                        // the current field values; the server message is toasted for every
                        // non-zero code, including 504.
                        if(response.getCode() == 504){
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    submit();
                                }
                            });
                        }
                        ToastUtils.show(mActivity, response.getMsg().toString());
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, with no toast, and the page stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }
}
