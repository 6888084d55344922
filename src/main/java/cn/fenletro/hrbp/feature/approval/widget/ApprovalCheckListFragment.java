/*
 * Shows one tab page of the check-detail dialog. initData reads the type, raw JSON and entry list
 * from the arguments, then calls the base initData. initView then shows either an empty state or a
 * list. Tapping a row in that list opens employee info for that row's auditor.
 */
package cn.fenletro.hrbp.feature.approval.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovalCheckDetail;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ApprovalCheckListFragment extends LsBaseFragment{

    /**
     * These keys must match the ones ApprovalCheckDetailDialog.createArguments writes.
     */
    public final static String KEY_TYPE = "type";
    public final static String KEY_INFO = "info";
    public final static String KEY_DATA = "data";

    private int checkType;
    private String info;

    @BindView(id = R.id.lv_check_list)
    private ListView mLvCheckList;

    @BindView(id = R.id.error_layout)
    private EmptyLayout mEmptyLayout;

    /**
     * Replaced by the list from the arguments in initData.
     */
    private ArrayList<ApprovalCheckDetail> dataList = new ArrayList<>();

    @Override
    protected void initData() {

        Bundle arguments = getArguments();
        if (arguments != null) {
            checkType = arguments.getInt(KEY_TYPE);
            info = arguments.getString(KEY_INFO);
            dataList = arguments.getParcelableArrayList(KEY_DATA);
        }
        // getParcelableArrayList returns null when the key is absent, for example for a type other
        // than 0 or 1. The fallback keeps dataList non-null for the isEmpty check in initView.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_check_list;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        if (dataList.isEmpty()) {
            // With no entries, no adapter is attached and the empty layout is switched to the
            // state passed here.
            mEmptyLayout.setErrorType(3);
        } else {
            ApprovalCheckListAdapter adapter = new ApprovalCheckListAdapter(mLvCheckList, dataList,
                    R.layout.item_approval_check_list, checkType, new ApprovalCheckListAdapter.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(ApprovalCheckDetail item) {
                    try {
                        // Copies the dialog's raw JSON and adds a progress_status object holding
                        // this row's auditor id, giving {"...": ..., "progress_status":
                        // {"auditorId": <id>}}. A JSONException is only logged, and nothing opens.
                        JSONObject jsonObject = new JSONObject(info);

                        JSONObject progressStatus = new JSONObject();
                        progressStatus.put("auditorId", item.getAuditorId());
                        jsonObject.put("progress_status", progressStatus);

                        EmployeeInfoFragment.openApprovalInfo(activity, jsonObject.toString(), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            mLvCheckList.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        // The empty layout is released before the base onDestroy; the null check skips it when the
        // view was never bound.
        if (mEmptyLayout != null) {
            mEmptyLayout.release();
        }
        super.onDestroy();
    }
}
