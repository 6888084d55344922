/*
 * Hosts a locked ViewPager of attendance request form fragments, one per request type, under a
 * horizontally scrolling tab strip and a header showing pending counts. readArguments stores the
 * intent extras, then initViews drops the fourth page when holiday type 4 is unavailable, builds
 * one column per remaining page type, gives each fragment its arguments and opens the page for the
 * default type. pageTypes and pageFragments are parallel lists: index i of one always matches
 * index i of the other, so both must be edited together. The commit button forwards to the current
 * fragment's submit(), while page changes keep the column highlight, tab scroll position, scroll
 * container and button state in step.
 */
package cn.fenletro.hrbp.feature.attendance.commit;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.AttendanceDetail;
import cn.fenletro.hrbp.bean.attendance.VacateRender;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceFragmentPagerAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.scrollablelayout.ScrollableHelper;
import cn.fenletro.hrbp.ui.scrollablelayout.ScrollableLayout;
import cn.fenletro.hrbp.widget.ColumnHorizontalScrollView;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AttendanceViewPageFragment extends LsBaseFragment implements ViewPager.OnPageChangeListener {

    public static final String TYPE_KEY = "type";
    public static final String DEFAULT_TYPE_KEY = "default_type";
    public static final String SELECT_TYPE_KEY = "select_type";
    public static final String DATE_KEY = "date";
    public static final String CREATE_KEY = "create";

    /**
     * Badge views inside the inflated header, filled by loadVacateCount; they are null until
     * addHeaderView runs.
     */
    protected TextView waitCountView;
    protected TextView sendCountView;
    /**
     * Created once by initViewPager; later calls only swap its fragment list.
     */
    AttendanceFragmentPagerAdapter pagerAdapter;

    @BindView(id = R.id.scrollable_layout)
    private ScrollableLayout mScrollLayout;

    @BindView(id = R.id.pcfl_header_frame)
    private PtrClassicFrameLayout mPtrFrame;

    @BindView(id = R.id.ll_header)
    private LinearLayout mHeaderLayout;
    @BindView(id = R.id.chsv_channel)
    private ColumnHorizontalScrollView mChsvChacnnel;
    @BindView(id = R.id.ll_content)
    private LinearLayout mLlContent;
    @BindView(id = R.id.rl_column)
    private RelativeLayout mRlColumn;
    @BindView(id = R.id.iv_shade_left)
    private ImageView mIvShadeLeft;
    @BindView(id = R.id.iv_shade_right)
    private ImageView mIvShadeRight;
    @BindView(click = true, id = R.id.btn_more_columns)
    private ImageView mBtnMoreColumns;
    @BindView(id = R.id.ll_more_columns)
    private LinearLayout mLlMoreColumns;
    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHackViewPager;
    @BindView(id = R.id.btn_commit, click = true)
    private TextView mBtnCommit;

    private int selectType;
    private String date;
    private boolean createMode;

    @Override
    protected void readArguments() {
        // -1 is the value used when the extra is absent; it is passed through unchanged to every
        // page's arguments.
        selectType = getIntent().getIntExtra(SELECT_TYPE_KEY, -1);
        date = getIntent().getStringExtra(DATE_KEY);
        createMode = getIntent().getBooleanExtra(CREATE_KEY, false);
        // Fields are read before the superclass step, so they are already set when initViews later
        // uses them.
        super.readArguments();
    }

    /**
     * Request type codes in tab order; a type's position here is its page index, so getPageIndex
     * depends on this order.
     */
    List<Integer> pageTypes = new ArrayList<Integer>(){{
        add(1);
        add(3);
        add(4);
        add(6);
        add(5);
    }};

    /**
     * Fragment for each entry of pageTypes at the same index.
     */
    List<AttendanceBaseFragment> pageFragments = new ArrayList<AttendanceBaseFragment>(){{
        add(new AttendanceHolidayFragment());
        add(new AttendanceTravelFragment());
        add(new AttendanceOutFragment());
        add(new AttendanceOvertimeFragment());
        add(new AttendancePatchFragment());
    }};

    private int currentPage = 0;
    private int screenWidth = 0;
    private int columnWidth = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_viewpage;
    }

    @Override
    protected void initViews(View viewContainer) {
        super.initViews(viewContainer);

        setupPullToRefresh();
        addHeaderView(mHeaderLayout);
        mHeaderLayout.setVisibility(createMode ? View.GONE : View.VISIBLE);

        LinkedHashMap<Integer, VacateRender.HolidayType> types = UserManager.getHolidayTypes();
        // Also used as the offscreen page limit, so it must equal the final page count.
        int columnNum = 5;
        // without holiday type 4 the fourth page is dropped
        if (!types.containsKey(4)) {
            // remove(int) removes by position, so this drops type 6 and the overtime fragment,
            // leaving types [1, 3, 4, 5].
            pageTypes.remove(3);
            pageFragments.remove(3);
            columnNum = 4;
        }

        screenWidth = DensityUtils.b(mContext);
        // Every column gets an equal share, e.g. 1080 / 5 = 216 or 1080 / 4 = 270, so all tabs fit
        // across the width.
        columnWidth = screenWidth / columnNum;

        // Columns are built before the pager so onPageSelected always finds one column per page to
        // highlight.
        initColumns();
        initViewPager();
        mHackViewPager.setLocked(true);
        // A limit of at least the page count minus one keeps every form fragment alive, so input
        // on other tabs is not lost when switching.
        mHackViewPager.setOffscreenPageLimit(columnNum);

        int type = getIntent().getIntExtra(DEFAULT_TYPE_KEY, 1);
        // A default type with no page, such as 6 after it was dropped, falls back to index 0.
        int index = getPageIndex(type);
        // ViewPager calls onPageSelected only when the item actually changes; for index 0 no
        // callback fires, and column 0 was already highlighted by initColumns.
        mHackViewPager.setCurrentItem(index);
    }


    /**
     * Maps a request type code to its tab index, e.g. type 4 gives 2 with all five pages; an
     * unknown type gives 0 instead of -1.
     */
    public int getPageIndex(int type){
        int index = pageTypes.indexOf(type);
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    private void setupPullToRefresh() {
        // 下拉刷新
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means a pull never starts a refresh, so the empty onRefreshBegin
                // is never reached; the settings below only shape the header's behaviour.
                return false;
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * Inflates the count header into the given layout; its three boxes open the approval, apply
     * and copy list pages.
     */
    protected void addHeaderView(final LinearLayout layout) {
        View view = View.inflate(mContext, R.layout.v_attendance_head, null);
        waitCountView = (TextView) view.findViewById(R.id.tv_num1);
        sendCountView = (TextView) view.findViewById(R.id.tv_num2);
        ((LinearLayout) view.findViewById(R.id.ll_box1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.start(mContext, null, SimpleBackPage.ATTENDANCE_APPROVAL_LIST);
            }
        });
        ((LinearLayout) view.findViewById(R.id.ll_box2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.start(mContext, null, SimpleBackPage.ATTENDANCE_APPLY_LIST);
            }
        });
        ((LinearLayout) view.findViewById(R.id.ll_box3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.start(mContext, null, SimpleBackPage.ATTENDANCE_COPY_LIST);
            }
        });
        layout.addView(view);
    }



    /**
     * 初始化Column栏目项
     */
    private void initColumns() {
        // Clearing first keeps repeated calls from appending a second set of columns.
        mLlContent.removeAllViews();
        mChsvChacnnel.setParams(mContext, screenWidth, mLlContent, mIvShadeLeft, mIvShadeRight, mLlMoreColumns, mRlColumn);
        Map<String, String> types = UserManager.getVacateTypes();
        for (int i = 0; i < pageTypes.size(); i++) {
            TextView columnTextView = new TextView(mContext);
            columnTextView.setBackgroundResource(R.drawable.channel_selecter);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray_text));
            // Column titles come from the vacate type map keyed by the type code as a string; a
            // missing key yields a null title.
            columnTextView.setText(types.get(String.valueOf(pageTypes.get(i))));
            LinearLayout _wrap = new LinearLayout(mContext);
            _wrap.setBackgroundColor(AppContext.getInstance().getResources().getColor(R.color.white));
            _wrap.setGravity(Gravity.CENTER);
            // The tag holds the page index, read back by the click listener to switch pages.
            _wrap.setTag(i);
            _wrap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mHackViewPager.setCurrentItem((Integer) (v.getTag()));
                }
            });
            _wrap.addView(columnTextView, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mLlContent.addView(_wrap, i, new LinearLayout.LayoutParams(
                    columnWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            if (i == 0) {
                // Only the first column starts highlighted; later highlights come from
                // updateColumnHighlight.
                setColumnSelected(columnTextView, true);
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Clearing before adding keeps this fragment from being registered twice if the pager is
        // rebuilt.
        mHackViewPager.clearOnPageChangeListeners();
        mHackViewPager.addOnPageChangeListener(this);
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < pageTypes.size(); i++) {
            Bundle data = new Bundle();
            data.putInt(TYPE_KEY, pageTypes.get(i));
            data.putString(DATE_KEY, date);
            data.putInt(SELECT_TYPE_KEY, selectType);
            data.putBoolean(CREATE_KEY, createMode);
            AttendanceBaseFragment pager = pageFragments.get(i);
            // Each form fragment receives its own type plus the shared date, select type and
            // create flag from this screen's intent.
            pager.setArguments(data);
            fragments.add(pager);
        }
        if (pagerAdapter == null) {
            pagerAdapter = new AttendanceFragmentPagerAdapter(
                    getChildFragmentManager(), fragments);
            mHackViewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setFragments(fragments);
        }
    }

    /**
     * 选择的Column里面的Tab
     *
     * @param columnIndex index of the column to highlight.
     */
    private void updateColumnHighlight(int columnIndex) {
        // Walks the wrap layouts built by initColumns and expects the TextView at child 0 of each.
        for (int i = 0; i < mLlContent.getChildCount(); i++) {
            LinearLayout layout2 = (LinearLayout) mLlContent.getChildAt(i);
            TextView columnTextView = (TextView) layout2.getChildAt(0);
            boolean isSelect = (i == columnIndex);
            setColumnSelected(columnTextView, isSelect);
        }
    }

    private void setColumnSelected(TextView tv, boolean flag) {
        tv.setSelected(flag);
        // Selected tabs use a fixed blue; others return to the gray text color.
        int color = flag ? Color.parseColor("#3FB9F1") : AppContext.getInstance().getResources().getColor(R.color.gray_text);
        tv.setTextColor(color);
    }


    /**
     * 当栏目项发生变化时候调用
     *
     * @param position position of the item.
     */
    private void scrollColumnTo(int position) {
        // Centres the chosen column: with width 216 on a 1080 screen, position 3 gives 648 + 108 -
        // 540 = 216.
        int left = columnWidth * position;
        left += columnWidth / 2;
        left -= screenWidth / 2;
        mChsvChacnnel.smoothScrollTo(left, 0);
        KJLoger.a("smoothScrollTo i2 =" + left);
    }

    public void resetScrollLayout() {
        // The header's measured height is used as the scroll head top, so the header must be laid
        // out before this is called.
        mScrollLayout.setScrollHeadTop(mHeaderLayout.getHeight());
        mScrollLayout.updateLayout();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        hideKeyboard();
        scrollColumnTo(position);
        updateColumnHighlight(position);
        currentPage = position;
        // Guards getItem against a position beyond the adapter's fragment list.
        if (currentPage < pagerAdapter.getCount()) {
            // Hands the new page to the scrollable layout; this cast requires each page fragment
            // to implement ScrollableContainer.
            mScrollLayout.getHelper().setCurrentScrollableContainer(
                    (ScrollableHelper.ScrollableContainer) pagerAdapter.getItem(currentPage));
            AttendanceBaseFragment fragment = (AttendanceBaseFragment) pagerAdapter.getCurrentFragment();
            if (fragment != null) {
                // The commit button follows the selected form's flowAvailable flag.
                setCommitEnabled(fragment.flowAvailable);
            }
        }
    }

    /**
     * Swaps the background with the enabled state: blue when enabled, gray when disabled.
     */
    public void setCommitEnabled(boolean enable) {
        mBtnCommit.setEnabled(enable);
        mBtnCommit.setBackgroundResource(enable? R.drawable.bg_blue_round : R.drawable.bg_gray_round);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are reloaded on every resume, so they update after returning from the list pages.
        loadVacateCount();
    }

    private void loadVacateCount(){
        DataManage.sendRequest("/kaoqin/api/vacateNum", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(t);
                    // Only code 0 updates the badges; any other code leaves their previous values
                    // shown.
                    if (result.getCode() == 0) {
                        JSONObject object = (JSONObject) result.getData();
                        // optInt yields 0 for a missing field, which hides the badge rather than
                        // showing "0".
                        int count1 = object.optInt("wait");
                        waitCountView.setVisibility(count1 > 0 ? View.VISIBLE : View.GONE);
                        waitCountView.setText(String.valueOf(count1));
                        int count2 = object.optInt("send");
                        sendCountView.setVisibility(count2 > 0 ? View.VISIBLE : View.GONE);
                        sendCountView.setText(String.valueOf(count2));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Failures fall back to the callback's default handling; the badges keep their
                // last values.
                super.onFailure(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == mBtnCommit.getId()){
            // Submitting goes to the fragment the adapter reports as current; if none is set yet
            // the click does nothing here.
            AttendanceBaseFragment fragment = (AttendanceBaseFragment) pagerAdapter.getCurrentFragment();
            if (fragment != null) {
                fragment.submit();
            }
        }
        // The superclass still handles the click after the commit check, including for other
        // views.
        super.onClick(v);
    }

    @Override
    public void onStart() {
        // Registration is paired with onStop, so the subscriber below only receives
        // events while registered.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregistering here matches the register call in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "apply_resubmit")
    protected void acceptEventBus(AndroidBUSBean msg) {
        // Only status 4 is handled; other statuses on this tag are ignored.
        switch (msg.getStatus()) {
            case 4:
                AttendanceDetail detail = (AttendanceDetail) msg.getObject();
                if(detail != null){
                    int type = detail.getVacate_type();
                    // Switches to the tab for the detail's vacate type; a type without a page
                    // lands on the first tab.
                    int index = getPageIndex(type);
                    mHackViewPager.setCurrentItem(index);
                }
                break;
        }
    }

}
