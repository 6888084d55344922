/*
 * Shows a bottom-anchored dialog that lists who has already approved a request and who has not
 * yet, each group on its own tab. showWithData parses the JSON text into two lists and then shows
 * the fragment. onCreateView later builds the pager from those lists, so they must be filled
 * before the view is created. Each tab is an ApprovalCheckListFragment that gets its list, its
 * type number and the raw JSON through its arguments.
 */
package cn.fenletro.hrbp.feature.approval.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovalCheckDetail;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.utils.GsonUtils;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalCheckDetailDialog extends DialogFragment {

    private View rootView;
    private TextView titleView;

    private View bgView;
    private HackyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ViewPageFragmentAdapter pagerAdapter;

    /**
     * Start empty so onCreateView can read the sizes even if the dialog is shown without
     * showWithData; showWithData replaces both lists.
     */
    private ArrayList<ApprovalCheckDetail> unCheckedList = new ArrayList<>();
    private ArrayList<ApprovalCheckDetail> checkedList = new ArrayList<>();
    private String jsonInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is created, or the style is not
        // applied.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_check_detail, container, false);
        bgView = rootView.findViewById(R.id.ll_bg);
        // A tap on the ll_bg view closes the dialog.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pager_tabstrip);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        viewPager = (HackyViewPager) rootView.findViewById(R.id.pager);
        pagerAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(), tabStrip, viewPager);
        // The approved tab is added first, and only when it has entries; with 2 approved entries
        // it reads "已审批(2)" and gets type 0.
        if (checkedList != null && checkedList.size() > 0) {
            pagerAdapter.addPage("已审批(" + checkedList.size() + ")", "audited", ApprovalCheckListFragment.class, createArguments(0));
        } else {
            // With no approved entries the strip holds just the pending tab, so its count also
            // goes to the title: 3 pending entries show "未审批(3)".
            titleView.setText("未审批(" + unCheckedList.size() + ")");
            titleView.setVisibility(View.VISIBLE);
        }
        pagerAdapter.addPage("未审批(" + unCheckedList.size() + ")", "auditing", ApprovalCheckListFragment.class, createArguments(1));

        // Window setup: transparent background, no decor padding, pinned to the bottom, full
        // width, and height wrapping the content.
        Window window = this.getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp2 = window.getAttributes();
        lp2.gravity = Gravity.BOTTOM;
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp2);

        return rootView;
    }

    /**
     * Type 0 carries checkedList and type 1 carries unCheckedList. Any other type leaves KEY_DATA
     * unset, which the list fragment treats as an empty list. The type also becomes the adapter
     * mode, which shows comments only for 0.
     */
    private Bundle createArguments(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(ApprovalCheckListFragment.KEY_TYPE, type);
        bundle.putString(ApprovalCheckListFragment.KEY_INFO, jsonInfo);
        switch (type) {
            case 0:
                bundle.putParcelableArrayList(ApprovalCheckListFragment.KEY_DATA, checkedList);
                break;
            case 1:
                bundle.putParcelableArrayList(ApprovalCheckListFragment.KEY_DATA, unCheckedList);
                break;
        }
        return bundle;
    }

    /**
     * 以弹窗方式显示
     *
     * @param manager 页面容器
     */
    public void showWithData(FragmentManager manager, String jsonInfo) {
        // The raw JSON is kept so each tab can later build its employee-info request from it.
        this.jsonInfo = jsonInfo;
        // Fresh lists on each call, so a reused instance does not carry over entries from an
        // earlier call.
        unCheckedList = new ArrayList<>();
        checkedList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                //获取审批对象
                String dataJson = data.optString("auditing"); //获取待审批用户信息
                // Pending entries come from data.auditing and approved ones from data.audited,
                // each stored as a JSON array string; optString yields an empty string when a key
                // is missing.
                List<ApprovalCheckDetail> data1 = GsonUtils.parseJsonArray(dataJson, ApprovalCheckDetail.class); //解析json

                unCheckedList.addAll(data1);

                dataJson = data.optString("audited"); //获取已审批用户信息
                List<ApprovalCheckDetail> data2 = GsonUtils.parseJsonArray(dataJson, ApprovalCheckDetail.class); //解析json

                checkedList.addAll(data2);
            }
        } catch (JSONException e) {
            // A JSON parse failure is only logged. The dialog still opens with whatever the lists
            // held when parsing stopped.
            e.printStackTrace();
        }

        // Showing comes after parsing because onCreateView reads both lists.
        show(manager, "dialog");
    }
}
