/*
 * Lists the enabled approval form categories as a horizontal tab strip above a ViewPager, with one
 * ApprovalCategoryFragment page per category. loadData requests the category list, and the
 * response goes to the base class's handleResponse, with parseResponse supplying CategoryList
 * parsing into entity. showData builds the tabs and the pages from the same list, so tab i always
 * matches page i. Tapping a tab moves the pager, and a page change recolours the tabs and scrolls
 * the strip. The activity finishes when an "approval_success" event with status 3 arrives.
 */
package cn.fenletro.hrbp.feature.apply;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.CategoryList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ApplyNewFragment extends LsBaseSimpleFragment {

    /**
     * KEY_CREATE is read from the activity intent and copied into every page's arguments.
     * KEY_ATTENDANCE_SELECTED is the extra under which ApplyCommitFragment returns the created
     * item.
     */
    public static final String KEY_CREATE = "create";
    public static final String KEY_ATTENDANCE_SELECTED = "attendance_selected";

    @BindView(id = R.id.hsv_category)
    private HorizontalScrollView mHsvCategory;
    @BindView(id = R.id.ll_content)
    private LinearLayout mLlContent;
    @BindView(id = R.id.vp_fragment)
    private HackyViewPager mVpFragment;

    private Resources resources;

    /**
     * tabWidth is a third of the screen width, so three tabs fit across, for example 360 px each
     * on a 1080 px screen.
     */
    private int screenWidth = 0, tabWidth = 0;

    /**
     * Passed down to every category page, and from there to ApplyCommitFragment, to decide whether
     * a submit returns a result or opens the detail page.
     */
    protected boolean create;

    private ApprovalCategoryAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_new;
    }

    @Override
    protected Entity parseResponse(String body) throws HttpResponseResultException {
        return parseCategory(body);
    }

    public static void start(Activity context) {
        LsSimpleBackActivity.start(context, null, SimpleBackPage.APPLY_NEW);
    }

    @Override
    protected void readIntentExtras() {
        create = getActivityIntent().getBooleanExtra(KEY_CREATE, false);

        super.readIntentExtras();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        getTitleBuilder().setColor(Color.WHITE).setLeftText("取消").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        resources = AppContext.getInstance().getResources();
        screenWidth = DensityUtils.getScreenW(activity);
        tabWidth = (int) (screenWidth / 3);
    }

    @Override
    protected void loadData() {
        Map<String, Object> args = new HashMap<>();
        // Asks for categories together with their forms, limited to enabled ones.
        args.put("with_forms", 1);
        args.put("enable", 1);
        args.put("filter_category", 1);

        DataManage.request("/approval_form_category_list",
                true, null, args, new RequestCallBack() {
                    @Override
                    public void onNext(String result) {
                        super.onNext(result);

                        handleResponse(result);
                    }

                    @Override
                    public void logError(String error) {
                        super.logError(error);
                        // A failed request shows the network error view instead of tabs.
                        showNetworkError();
                    }
                });
    }

    protected CategoryList parseCategory(String response) throws HttpResponseResultException {
        return Parser.parseObject(new CategoryList(), response);
    }

    @Override
    protected void showData() {
        //类别
        buildCategoryTabs(0);

        initViewPager();
    }

    private void buildCategoryTabs(int index) {
        // The strip is rebuilt from scratch, and each tab's id and tag are its list index; the
        // click handler reads the tag to choose the page.
        mLlContent.removeAllViews();
        List<CategoryList.CategoryItem> categories = ((CategoryList) entity).getList();

        int size = categories.size();
        LinearLayout.LayoutParams layoutParams;
        for (int i = 0; i < size; i++) {
            layoutParams = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);

            final CategoryList.CategoryItem categoryItem = categories.get(i);
            TextView textView = new TextView(activity);
            textView.setBackgroundResource(R.drawable.bg_category_selecter);
            textView.setGravity(Gravity.CENTER);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setLines(1);
            textView.setId(i);
            textView.setTag(i);
            textView.setTextColor(resources.getColor(R.color.color_8));
            // The label is the category name followed by its form count, for example "Leave(4)".
            textView.setText(categoryItem.getName() + "(" + categoryItem.getFormList().size() + ")");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVpFragment.setCurrentItem((Integer) v.getTag());
                }
            });

            mLlContent.addView(textView, i, layoutParams);

            // Only the tab at index starts selected, and the others keep the plain color_8 text
            // colour; showData passes 0.
            if (index == i) {
                mVpFragment.setCurrentItem(index);
                setTabSelected(textView, true);
            }
        }
    }

    private void initViewPager() {
        // Existing listeners are cleared first so that repeated calls do not stack duplicate tab
        // updates.
        mVpFragment.clearOnPageChangeListeners();
        mVpFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                scrollToTab(position);
                updateTabs(position);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        // A new page is built for each category, carrying the create flag and that category's
        // parcelable item.
        ArrayList<Fragment> fragments = new ArrayList<>();

        List<CategoryList.CategoryItem> categories = ((CategoryList) entity).getList();
        int size = categories.size();
        for (int i = 0; i < size; i++) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_CREATE, create);
            bundle.putParcelable(ApprovalCategoryFragment.KEY_DATA, categories.get(i));

            ApprovalCategoryFragment fragment = new ApprovalCategoryFragment();
            fragment.setArguments(bundle);

            fragments.add(fragment);
        }

        // The first call installs the adapter, and later calls swap the adapter's pages in place.
        if (pagerAdapter == null) {
            pagerAdapter = new ApprovalCategoryAdapter(getChildFragmentManager(), fragments);
            mVpFragment.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.updateFragments(fragments);
        }
    }

    private void updateTabs(int index) {
        int size = mLlContent.getChildCount();
        for (int i = 0; i < size; i++) {
            // Exactly one tab, the one at index, ends up selected.
            setTabSelected((TextView) mLlContent.getChildAt(i), i == index);
        }
    }

    private void setTabSelected(TextView textView, boolean selected) {
        textView.setSelected(selected);
        textView.setTextColor(selected ? resources.getColor(R.color.main_color) :
                resources.getColor(R.color.color_8));
    }

    // Scrolls the tab strip so that the selected tab is centred on screen
    private void scrollToTab(int index) {
        // For example, with screenWidth 1080 and tabWidth 360, index 3 gives 1080 + 180 - 540 =
        // 720. Index 0 gives -180, which the scroll view clamps to the start.
        int i2 = tabWidth * index + tabWidth / 2 - screenWidth / 2;
        mHsvCategory.smoothScrollTo(i2, 0);
        KJLoger.debug("smoothScrollTo i2 =" + i2);
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);

        switch (v.getId()) {
        }
    }

    @Subscriber(tag = "approval_success", mode = ThreadMode.MAIN)
    protected void acceptEventBus(AndroidBUSBean bean) {
        // Status 3 is what ApplyCommitFragment posts after a successful submit or edit outside
        // create mode.
        switch (bean.getStatus()) {
            case 3:
                activity.finish();

                break;
        }
    }
}
