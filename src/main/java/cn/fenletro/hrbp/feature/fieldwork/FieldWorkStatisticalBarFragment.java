/*
 * Shows field-work statistics for one time range (day, week or month) as a horizontal row of bars
 * above a list of panel figures. The arguments set the range and choose personal or organization
 * endpoints, and readArguments fills a default period for that range. After layout, each bar is
 * sized to one fifth of the row and the bar series is requested. Bar clicks update the shared
 * period fields, refresh the label and reload the panel through loadData, whose result bindData
 * displays. The scroll listener and the date pickers act through the adapter's selection calls,
 * and tapping a panel row opens a detail page for the current period.
 */
package cn.fenletro.hrbp.feature.fieldwork;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.fieldwork.BarList;
import cn.fenletro.hrbp.bean.fieldwork.PanelInfo;
import cn.fenletro.hrbp.bean.fieldwork.StatisticalRange;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.feature.fieldwork.support.FieldWorkBarAdapter;
import cn.fenletro.hrbp.feature.fieldwork.support.FieldWorkStatisticalAdapter;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkOrganizeFragment;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkOrganizeViewPageFragment;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkOutDaysFragment;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkRecordListFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.pickview.popwindow.DatePickerPopWin;
import cn.fenletro.hrbp.widget.twowayview.TwoWayLayoutManager;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 数据统计-柱状图
 */
public class FieldWorkStatisticalBarFragment extends LsBaseSimpleFragment implements AdapterView.OnItemClickListener, FieldWorkBarAdapter.OnBarClickListener {

    /**
     * Range codes. They match the tab positions the host passes under KEY_RANGE, and they decide
     * which of the date fields below is used.
     */
    public static final int RANGE_DAY = 0;
    public static final int RANGE_WEEK = 1;
    public static final int RANGE_MONTH = 2;
    public static final String KEY_TYPE = "type";
    public static final String KEY_RANGE = "range";


    @BindView(id = R.id.lv_bar)
    private TwoWayView mLvBar;
    @BindView(id = R.id.ll_time, click = true)
    private LinearLayout mLlTime;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;
    @BindView(id = R.id.iv_arrow)
    private ImageView mIvArrow;
    @BindView(id = R.id.lv_data)
    private ListView mLvData;

    /**
     * Width of one bar in pixels, one fifth of the bar row. It stays 0 until the posted layout
     * runnable runs, so the scroll listener's bounds collapse to 0 before then.
     */
    private float barItemWidth;
    /**
     * The same list instance is handed to the adapter. It is cleared and refilled in place so the
     * adapter keeps seeing current data.
     */
    private List<BarList.BarItem> barItems = new ArrayList<>();
    /**
     * Holds the last parsed bar statistics. It is null until the first response, and every date
     * picker treats null as out of range.
     */
    private BarList barList;
    /**
     * When no arguments are given, both panelType and range stay 0, which means organization and
     * day.
     */
    private int panelType;
    private int range;
    /**
     * Only the fields for the current range get set. The others stay null and are passed that way
     * into StatisticalRange.
     */
    private String dayDate;
    private String weekStartDate;
    private String weekEndDate;
    private String monthDate;
    /**
     * The day the week picker opens on. It is kept apart from weekStartDate so the picker reopens
     * on the day actually chosen.
     */
    private String selectedDate;
    private FieldWorkBarAdapter barAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_statistical_bar;
    }

    @Override
    protected Entity parseResponse(String wsResponse) throws HttpResponseResultException {
        // Panel responses are parsed as PanelInfo, and bindData casts entity to that type.
        return parsePanelInfo(wsResponse);
    }

    @Override
    protected void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            panelType = args.getInt(KEY_TYPE);
            range = args.getInt(KEY_RANGE);
        }
        // Default periods: today for the day range, and the previous calendar month as yyyy-MM for
        // the month range. For the week range, Calendar.DAY_OF_WEEK runs from Sunday = 1 to
        // Saturday = 7. On a Wednesday (4), stepping back 4 days reaches last Saturday as the week
        // end, and 6 more days reach the Sunday before it as the start.
        Calendar calendar = Calendar.getInstance();
        switch (range) {
            case RANGE_DAY:
                dayDate = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
                break;
            case RANGE_WEEK:
                calendar.add(Calendar.DAY_OF_YEAR, -calendar.get(Calendar.DAY_OF_WEEK));
                weekEndDate = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
                calendar.add(Calendar.DAY_OF_YEAR, -6);
                weekStartDate = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
                selectedDate = weekStartDate;
                break;
            case RANGE_MONTH:
                calendar.add(Calendar.MONTH, -1);
                monthDate = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
                break;
        }

        // The date fields are filled before the base class handles its arguments.
        super.readArguments();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        // The adapter shares barItems and reports bar taps back to onBarClick.
        barAdapter = new FieldWorkBarAdapter(mLvBar, barItems);
        barAdapter.setBarClickListener(this);

        // The width is read in a posted runnable because the view has no size until it is laid
        // out. The bar request waits for it, so bars are sized before their data arrives.
        mLvBar.post(new Runnable() {
            @Override
            public void run() {
                // For example, a 500 px row gives 100 px bars, five per screen.
                barItemWidth = mLvBar.getWidth() / 5f;
                barAdapter.setBarWidth(barItemWidth);
                loadBarStatistics();
            }
        });

        mLvBar.setAdapter(barAdapter);
        mLvBar.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A bar is only picked once scrolling stops, based on where the first visible
                    // child sits horizontally. With 100 px bars, a first child at x = -70 is more
                    // than half hidden, so the middle of the five visible bars is first + 3. At x
                    // = -30 it is first + 2. Any x outside (-100, 0] selects nothing.
                    int first = mLvBar.getFirstVisiblePosition();
                    TwoWayLayoutManager manager = (TwoWayLayoutManager) mLvBar.getLayoutManager();
                    View child = manager.getChildAt(0);
                    if (child != null) {
                        int[] loc = new int[2];
                        child.getLocationInWindow(loc);
                        // 根据第一个可见柱的偏移量选中居中的柱
                        if (-barItemWidth < loc[0] && loc[0] <= -barItemWidth / 2f) barAdapter.selectItem(first + 3);
                        else if (-barItemWidth / 2f < loc[0] && loc[0] <= 0) barAdapter.selectItem(first + 2);
                    }
                }
            }
        });
        mLvData.setOnItemClickListener(this);

        // The label shows the default period straight away, before any data loads.
        updateTimeText();
    }

    /**
     * Requests the bar series. Personal panels use the personal endpoint and all others the
     * organization one, with the same range-specific date params as loadData.
     */
    private void loadBarStatistics() {
        String action = "/legwork_organize_panel_statistical";
        if (panelType == FieldWorkStatisticalFragment.TYPE_PERSONAL)
            action = "/legwork_personal_panel_statistical";
        Map<String, Object> params = new HashMap<>();

        switch (range) {
            case RANGE_DAY:
                params.put("date", dayDate);
                break;
            case RANGE_WEEK:
                params.put("date_start", weekStartDate);
                params.put("date_end", weekEndDate);
                break;
            case RANGE_MONTH:
                params.put("month", monthDate);
                break;
        }

        DataManage.request(action, true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String wsResponse) {
                super.onNext(wsResponse);
                try {
                    // The range is set before parsing, and the instance returned by parseObject is
                    // the one kept.
                    barList = new BarList();
                    barList.setRange(range);
                    barList = Parser.parseObject(barList, wsResponse);
                    barItems.clear();
                    barItems.addAll(barList.getItemList());
                    barAdapter.notifyDataSetChanged();

                    // With more than five bars, the row scrolls so the last five are in view. For
                    // example, 12 bars give an excess of 7, which puts bar 7 at the left edge and
                    // bars 7–11 in view. The scroll runs 100 ms after the data-set change is
                    // notified.
                    final int excess = barList.getItemList().size() - 5;
                    if (excess > 0) {
                        mLvBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLvBar.scrollToPositionWithOffset(excess, 0);
                            }
                        }, 100);
                    }
                } catch (HttpResponseResultException e) {
                    // Error code -2 shows the offline alert and repeats this whole request once
                    // login finishes. Any other error only shows its message.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.showOfflineAlert(activity, e.getErrorMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                loadBarStatistics();
                            }
                        });
                    } else {
                        ToastUtils.show(activity, e.getErrorMsg());
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String e) {
                super.logError(e);
            }
        });
    }

    @Override
    protected void loadData() {
        // Fetches the panel figures for the current period. Organization panels use one endpoint
        // for every range and differ only in params, while personal panels switch to a daily,
        // weekly or monthly endpoint. A network error calls showNetworkError.
        String action = "/legwork_organize_panel";
        Map<String, Object> params = new HashMap<>();

        switch (range) {
            case RANGE_DAY:
                if (panelType == FieldWorkStatisticalFragment.TYPE_PERSONAL) action = "/legwork_personal_daily";
                params.put("date", dayDate);
                break;
            case RANGE_WEEK:
                if (panelType == FieldWorkStatisticalFragment.TYPE_PERSONAL) action = "/legwork_personal_week";
                params.put("date_start", weekStartDate);
                params.put("date_end", weekEndDate);
                break;
            case RANGE_MONTH:
                if (panelType == FieldWorkStatisticalFragment.TYPE_PERSONAL) action = "/legwork_personal_month";
                params.put("month", monthDate);
                break;
        }

        DataManage.request(action, true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String wsResponse) {
                super.onNext(wsResponse);
                handleResponse(wsResponse);
            }

            @Override
            public void logError(String e) {
                super.logError(e);
                showNetworkError();
            }
        });
    }

    /**
     * Fills a new PanelInfo from the response. A parse failure surfaces as
     * HttpResponseResultException.
     */
    protected PanelInfo parsePanelInfo(String wsResponse) throws HttpResponseResultException {
        PanelInfo result = new PanelInfo();
        result = Parser.parseObject(result, wsResponse);
        return result;
    }

    @Override
    protected void bindData() {
        // A new adapter is created on every bind, so each loadData replaces the whole list. Its
        // mode follows the panel type.
        FieldWorkStatisticalAdapter adapter = new FieldWorkStatisticalAdapter(mLvData, ((PanelInfo) entity).getItemList(), R.layout.item_statistical_other);
        adapter.setMode(panelType);
        mLvData.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isPersonal = panelType == FieldWorkStatisticalFragment.TYPE_PERSONAL;
        PanelInfo.PanelItem item = (PanelInfo.PanelItem) parent.getAdapter().getItem(position);
        // Each tap snapshots the current period, so the detail page gets the period selected at
        // that moment.
        StatisticalRange statisticalRange = new StatisticalRange(range, dayDate, weekStartDate, weekEndDate, monthDate);
        String type = item.getType();
        // A row is actionable only when StringUtils.d of its num is above 0. The goDown flag
        // further gates the organization drill-downs.
        boolean isClick = StringUtils.d(item.getNum()) > 0;
        boolean goDetail = item.isGoDown();

        // Routing: out_days opens the out-days page with the item's detail, and employee_count
        // opens the organize list. For personal panels, total and new_customer open the record
        // list. For organization panels they open the paged view when goDown is set and the
        // organize list otherwise. Any other type opens the organize list only when goDown is also
        // set.
        switch (type) {
            case "out_days":
                if (isClick) FieldWorkOutDaysFragment.startPage(activity, statisticalRange, item.getDetail());
                break;
            case "employee_count":
                if (isClick) FieldWorkOrganizeFragment.startPage(activity, item.getType(), statisticalRange);
                break;
            case "total":
            case "new_customer":
                if (isClick) {
                    if (isPersonal) {
                        FieldWorkRecordListFragment.start(activity, type, statisticalRange, 0, "");
                    } else {
                        if (goDetail) {
                            // The page title differs for total and for new_customer.
                            String title = "total".equals(type) ? "团队拜访次数" : "团队拜访新客户数";
                            FieldWorkOrganizeViewPageFragment.startPage(activity, title, item.getType(), statisticalRange, 0);
                        } else {
                            FieldWorkOrganizeFragment.startPage(activity, item.getType(), statisticalRange);
                        }
                    }
                }
                break;
            default:
                if (isClick && goDetail) FieldWorkOrganizeFragment.startPage(activity, item.getType(), statisticalRange);
                break;
        }
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // Tapping the time bar opens a picker for the current range. Each picker rejects the
        // choice with a toast when barList is missing, when its barStart is 0, or when the picked
        // time falls before barStart or after the upper bound. An accepted pick updates the date
        // field and selects the matching bar through selectByDateStart.
        if (v.getId() == mLlTime.getId()) {

            switch (range) {

                case RANGE_DAY:
                    DateTimePickerDialog dialog = new DateTimePickerDialog();
                    // Day picks are bounded by barStart and the current moment, and the picker
                    // opens on dayDate.
                    dialog.show(getFragmentManager(), 2, DateUtils.parseToMillis(dayDate, "yyyy-MM-dd"), new DateTimePickerDialog.OnSelectedListener() {
                        @Override
                        public void onDateSelected(long timestamp, String text, String date, String week) {
                            if(barList != null && barList.getBarStart() == 0){
                                ToastUtils.show(activity,R.string.fieldwork_no_support_range);
                                return;
                            }

                            if(barList != null && barList.getBarStart() <= timestamp && timestamp <= System.currentTimeMillis()){
                                dayDate = date;
                                if(barAdapter != null) barAdapter.selectByDateStart(dayDate);
                            }else{
                              ToastUtils.show(activity,R.string.fieldwork_no_support_range);
                            }
                        }
                    });
                    break;
                case RANGE_WEEK:
                    DateTimePickerDialog dialog1 = new DateTimePickerDialog();
                    dialog1.show(getFragmentManager(), 15, DateUtils.parseToMillis(selectedDate, "yyyy-MM-dd"), new DateTimePickerDialog.OnSelectedListener() {
                        @Override
                        public void onDateSelected(long timestamp, String text, String date, String week) {
                            if(barList != null && barList.getBarStart() == 0){
                                ToastUtils.show(activity,R.string.fieldwork_no_support_range);
                                return;
                            }

                            // 只能选择到上一周为止
                            Calendar calendar = Calendar.getInstance();
                            // The upper bound is the last Sunday before today. DAY_OF_WEEK - 1
                            // gives Monday = 1 through Saturday = 6 and Sunday = 0, which is
                            // mapped to 7. So on a Wednesday (4) it steps back 3 days, and on a
                            // Sunday it steps back 7. The bound keeps the current time of day.
                            int d = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                            d = d == 0 ? 7 : d;
                            calendar.add(Calendar.DAY_OF_MONTH, -d);

                            if(barList != null && barList.getBarStart() <= timestamp && timestamp <= calendar.getTimeInMillis()){
                                selectedDate = date;
                                // getWeekRange returns a comma-joined start and end. An empty
                                // result stops here, after selectedDate has already changed, and a
                                // missing part becomes an empty string.
                                String weekRange = DateUtils.getWeekRange(timestamp);
                                if(TextUtils.isEmpty(weekRange)) return;
                                String[] w = weekRange.split(",");

                                weekStartDate = w.length > 0 ? w[0] : "";
                                weekEndDate = w.length > 1 ? w[1] : "";
                                if(barAdapter != null) barAdapter.selectByDateStart(weekStartDate);
                            }else{
                                ToastUtils.show(activity,R.string.fieldwork_no_support_range);
                            }
                        }
                    });
                    break;
                case RANGE_MONTH:
                    DateUtils.showMonthPicker(activity, "", monthDate, new DatePickerPopWin.OnDatePickedListener() {
                        @Override
                        public void onDatePicked(int selectedYear, int selectedMonth, int selectedDay, String date) {
                            if(barList != null && barList.getBarStart() == 0){
                                ToastUtils.show(activity,R.string.fieldwork_no_support_range);
                                return;
                            }

                            // The picked string is parsed as yyyy-MM-dd for the range check. Its
                            // first seven characters (yyyy-MM) then become monthDate, and strings
                            // of six characters or fewer are ignored.
                            long millis = DateUtils.parseToMillis(date, "yyyy-MM-dd");
                            if(barList != null && barList.getBarStart() <= millis && millis <= System.currentTimeMillis()){
                                if(!TextUtils.isEmpty(date) && date.length() > 6){
                                    monthDate = date.substring(0, 7);
                                    if(barAdapter != null) barAdapter.selectByDateStart(monthDate);
                                }
                            }else{
                                ToastUtils.show(activity,R.string.fieldwork_no_support_range);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onBarClick(final int position, BarList.BarItem barItem) {

        switch (range) {
            case RANGE_DAY:
                dayDate = barItem.getDateStart();
                break;
            case RANGE_WEEK:
                selectedDate = barItem.getDateStart();
                weekStartDate = barItem.getDateStart();
                weekEndDate = barItem.getDateEnd();
                break;
            case RANGE_MONTH:
                monthDate = barItem.getDateStart();
                break;
        }

        updateTimeText();
        // Scrolls to two positions before the clicked bar, the same offset the scroll listener
        // uses for the centre of five bars. For the first two bars, that target position is below
        // zero.
        mLvBar.post(new Runnable() {
            @Override
            public void run() {
                mLvBar.scrollToPosition(position - 2);
            }
        });

        loadData();
    }

    /**
     * Shows the field for the current range. The week label is built from its start and end by
     * DateUtils.formatDateRange.
     */
    private void updateTimeText() {
        switch (range) {
            case RANGE_DAY:
                mTvTime.setText(dayDate);
                break;
            case RANGE_WEEK:
                mTvTime.setText(DateUtils.formatDateRange(weekStartDate, weekEndDate));
                break;
            case RANGE_MONTH:
                mTvTime.setText(monthDate);
                break;
        }
    }
}
