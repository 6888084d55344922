/*
 * Page that lists either approvers or copy-to people for an application. start packs the type and
 * step list into a map for LsSimpleBackActivity, initData reads them back from the intent, and
 * initView sets the title by type and fills the list through ApplyCheckListAdapter.
 */
package cn.fenletro.hrbp.expect.apply.commit;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.CheckStep;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 申请单-审批流程: 审批人列表, 抄送人列表
 */
public class ApplyCheckListFragment extends LsBaseFragment {

    public static final int TYPE_APPROVER = 0;//审批人
    public static final int TYPE_COPY_TO = 1;//抄送人

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DATA = "data";

    private int checkType;
    private ArrayList<CheckStep.Step> steps;

    @BindView(id = R.id.lv_check)
    private ListView mLvCheck;

    /**
     * The map keys match EXTRA_TYPE and EXTRA_DATA, which initData reads back from the intent.
     */
    public static void start(Activity activity, int type, List<CheckStep.Step> data) {
        Map<String, Object> map = new HashMap<>();
        map.put(EXTRA_TYPE, type);
        map.put(EXTRA_DATA, data);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.APPLY_CHECK_LIST);
    }

    @Override
    protected void initData() {
        // A missing type falls back to the approver list.
        checkType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_APPROVER);
        steps = getIntent().getParcelableArrayListExtra(EXTRA_DATA);

        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_check_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // A type other than the two constants leaves the title unset, while the list is still
        // shown.
        switch (checkType) {
            case TYPE_APPROVER:
                getTitleBar().setTitle("审批人");
                break;

            case TYPE_COPY_TO:
                getTitleBar().setTitle("抄送人");
                break;
        }

        mLvCheck.setAdapter(new ApplyCheckListAdapter(mLvCheck, steps, R.layout.item_apply_check_list));
    }
}
