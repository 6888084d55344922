/*
 * Lets the user choose a start date and then an end date on two calendar lists, and returns both
 * as "yyyy-MM-dd" strings. start opens it for a result with request code 119 and passes the
 * current dates under START_KEY and END_KEY, which initData reads back. updateSelection moves
 * between step 0 (choose the start), step 1 (start chosen, end calendar shown) and step 2 (end
 * chosen). A tap on an end day sends both dates back with result code 1019.
 */
package cn.fenletro.hrbp.feature.apply.widget;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.calendarlistview.BaseDayData;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarListView;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarStickyAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class CircleChooseFragment extends LsBaseFragment {

    public static final String START_KEY = "start";
    public static final String END_KEY = "end";

    @BindView(id = R.id.calendar_start)
    private CalendarListView mCalendarStart;
    @BindView(id = R.id.calendar_end)
    private CalendarListView mCalendarEnd;
    @BindView(id = R.id.tv_left_title)
    private TextView         mLeftTitle;
    @BindView(id = R.id.tv_left_time)
    private TextView         mLeftTime;
    @BindView(id = R.id.tv_right_title)
    private TextView         mRightTitle;
    @BindView(id = R.id.tv_right_time)
    private TextView         mRightTime;
    @BindView(id = R.id.v_left)
    private View             mLeft;
    @BindView(id = R.id.v_right)
    private View             mRight;
    @BindView(id = R.id.rl_left, click = true)
    private ViewGroup        mRlLeft;
    @BindView(id = R.id.rl_right, click = true)
    private ViewGroup        mRlRight;

    private String           startDate;
    private String           endDate;

    public static void start(Fragment fragment, String startDate, String endDate) {
        Map<String, Object> map = new HashMap<>();
        map.put(START_KEY, startDate);
        map.put(END_KEY, endDate);
        LsSimpleBackActivity.startForResult(fragment, map, SimpleBackPage.APPLY_CIRCLE_CHOOSE, 119);
    }

    @Override
    protected void initData() {
        startDate = getIntent().getStringExtra(START_KEY);
        endDate = getIntent().getStringExtra(END_KEY);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_circle_choose;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        // data
        if (!TextUtils.isEmpty(endDate)) {
            mCalendarStart.setSelectDay(new BaseDayData(endDate, "班"));
        }
        // With an incoming start the page opens on step 1, and the left header shows that date as
        // month and day without padding: month index 2 and day 5 give "3月5日". Step 1 sets the
        // right header back to its end label.
        if (!TextUtils.isEmpty(startDate)) {
            mCalendarEnd.setSelectDay(new BaseDayData(startDate, "班"));
            updateSelection(1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(DateUtils.parseToMillis(startDate, "yyyy-MM-dd"));
            mLeftTime.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
        } else {
            // With no start, step 0 clears both dates, an incoming end included.
            updateSelection(0);
        }
        // event
        getTitleBar().setLeftIcon(-1).setLeftText("取消").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // A start day moves to step 1 and stores the date zero-padded; getMonth is zero-based
        // here, hence the + 1.
        mCalendarStart.setOnDayClickListener(new CalendarStickyAdapter.OnDayClickListener() {
            @Override
            public boolean onDayClick(BaseDayData item) {
                updateSelection(1);
                mLeftTime.setText((item.getMonth() + 1) + "月" + item.getDayOfMonth() + "日");
                startDate = item.getYear() + "-" + DateUtils.toTwoDigits(item.getMonth() + 1) + "-" + DateUtils.toTwoDigits(item.getDayOfMonth());
                return true;
            }
        });
        // An end day moves to step 2, stores the end date the same way and then hands both dates
        // back through returnResult.
        mCalendarEnd.setOnDayClickListener(new CalendarStickyAdapter.OnDayClickListener() {
            @Override
            public boolean onDayClick(BaseDayData item) {
                updateSelection(2);
                mRightTime.setText((item.getMonth() + 1) + "月" + item.getDayOfMonth() + "日");
                endDate = item.getYear() + "-" + DateUtils.toTwoDigits(item.getMonth() + 1) + "-" + DateUtils.toTwoDigits(item.getDayOfMonth());
                returnResult();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the start header starts over from step 0, which clears both dates.
        if (id == mRlLeft.getId()) {
            updateSelection(0);
        } else if (id == mRlRight.getId()) {
            // The end header only warns when no start has been chosen; otherwise the tap changes
            // nothing here.
            if (TextUtils.isEmpty(startDate)) {
                ToastUtils.show(activity, "请选择开始日期");
            }
        }
        // The base handler still runs for every click.
        super.onClick(v);
    }

    /**
     * Steps 1 and 2 differ only in showing the end title, while step 0 also resets both dates and
     * the header texts. Any other step value changes nothing.
     */
    private void updateSelection(int step) {
        Resources resources = AppContext.getInstance().getResources();
        switch (step) {
            case 0:
                startDate = "";
                endDate = "";
                mLeftTitle.setSelected(true);
                mLeftTime.setSelected(true);
                mRightTime.setSelected(false);
                mRightTitle.setSelected(false);
                mLeftTitle.setVisibility(View.GONE);
                mLeftTime.setText("开始");
                mRightTitle.setVisibility(View.GONE);
                mRightTime.setText("结束");
                mCalendarStart.setVisibility(View.VISIBLE);
                mCalendarEnd.setVisibility(View.GONE);
                // The bar under the active side gets main_color, and the other bar gets color_3.
                mLeft.setBackgroundColor(resources.getColor(R.color.main_color));
                mRight.setBackgroundColor(resources.getColor(R.color.color_3));
                break;
            case 1:
                mLeftTitle.setSelected(false);
                mLeftTime.setSelected(false);
                mRightTime.setSelected(true);
                mRightTitle.setSelected(true);
                mLeftTitle.setVisibility(View.VISIBLE);
                mLeftTitle.setText("开始");
                mRightTitle.setVisibility(View.GONE);
                mRightTime.setText("结束");
                mCalendarStart.setVisibility(View.GONE);
                mCalendarEnd.setVisibility(View.VISIBLE);
                mLeft.setBackgroundColor(resources.getColor(R.color.color_3));
                mRight.setBackgroundColor(resources.getColor(R.color.main_color));
                break;
            case 2:
                mLeftTitle.setSelected(false);
                mLeftTime.setSelected(false);
                mRightTime.setSelected(true);
                mRightTitle.setSelected(true);
                mLeftTitle.setVisibility(View.VISIBLE);
                mLeftTitle.setText("开始");
                mRightTitle.setVisibility(View.VISIBLE);
                mRightTitle.setText("结束");
                mCalendarStart.setVisibility(View.GONE);
                mCalendarEnd.setVisibility(View.VISIBLE);
                mLeft.setBackgroundColor(resources.getColor(R.color.color_3));
                mRight.setBackgroundColor(resources.getColor(R.color.main_color));
                break;
        }
    }

    private void returnResult() {
        // Runs 600 ms later on the view's message queue. It reads startDate and endDate as they
        // are at that moment, sets them as the START_KEY and END_KEY extras and finishes the page.
        mRlLeft.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra(START_KEY, startDate);
                intent.putExtra(END_KEY, endDate);
                activity.setResult(1019, intent);
                finish();
            }
        }, 600L);
    }
}
