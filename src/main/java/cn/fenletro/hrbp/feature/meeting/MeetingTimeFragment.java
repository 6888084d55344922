/*
 * Lets the user choose a date, a room and a free half-hour range, then opens the meeting creation
 * page with them. loadData fetches the rooms and their bookings for selectedDate, bindData picks a
 * room, and showRoomReservations rebuilds the right-hand column as 48 half-hour cells, merging
 * each booked run into one clickable block. A MeetingSliderView over that column is first placed
 * on the earliest free cell. Each later move calls onTimeSliding, which matches the slider's edges
 * to cell tags to fill startTime and endTime. The week calendar and a meeting_update event trigger
 * reloads, and the room picker redraws the column for another room.
 */
package cn.fenletro.hrbp.feature.meeting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.meeting.MeetingTime;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.meeting.widget.MeetingSliderView;
import cn.fenletro.hrbp.mvp.CalendarFragment;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.ncalendar.calendar.WeekCalendar;
import cn.fenletro.hrbp.widget.ncalendar.listener.OnWeekCalendarChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.Subscriber;

/**
 * 预定会议室
 */
public class MeetingTimeFragment extends LsBaseSimpleFragment implements MeetingSliderView.OnTimeSlidingListener {
    @BindView(id = R.id.weekCalendar)
    private WeekCalendar mWeekCalendar;
    @BindView(id = R.id.tv_month)
    private TextView mTvMonth;
    @BindView(click = true, id = R.id.ll_choose_time)
    private ViewGroup mLlChooseTime;
    @BindView(id = R.id.ll_left)
    private LinearLayout mLlLeft;
    @BindView(id = R.id.sv_bg)
    private ScrollView mSvBg;
    @BindView(id = R.id.ll_time)
    private LinearLayout mLlTime;
    @BindView(id = R.id.ll_slider)
    private MeetingSliderView mLlSlider;
    @BindView(click = true, id = R.id.btn_next)
    private TextView mBtnNext;
    @BindView(id = R.id.tv_date)
    private TextView mTvDate;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;

    /**
     * Set in initView and used by showRoomReservations and onTimeSliding for sizes and colours.
     */
    private Resources resources;
    /**
     * Today's date as yyyy-MM-dd, fixed in initData; it is compared with selectedDate to decide
     * whether past slots are blocked.
     */
    private String today;
    /**
     * Start and end of the chosen range as HH:mm, cut from cell tags by onTimeSliding; each keeps
     * its earlier value when no tagged cell matches that edge of the slider.
     */
    private String startTime;
    private String endTime;
    /**
     * Date whose bookings are loaded and drawn; it starts as today and changes with the week
     * calendar.
     */
    private String selectedDate;
    /**
     * Room drawn by the last showRoomReservations call; goToCreateMeeting passes it on.
     */
    private MeetingTime.MeetingItem selectedRoom;
    /**
     * The 24 hour labels of the left column, indexed by hour, recoloured by onTimeSliding to mark
     * the chosen range.
     */
    private List<TextView> hourLabels = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meeting_time;
    }

    public static void launchPicker(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.MEETING_TIME);
    }

    @Override
    protected void initData() {
        today = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        selectedDate = today;
        super.initData();
    }

    /**
     * -1 means no room was picked yet. bindData then takes the first room flagged isLastOrder,
     * or room 0 if none is flagged.
     */
    private int selectedIndex = -1;

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        emptyLayout.setNoDataContent("暂无数据");
        // The room picker needs the loaded MeetingTime, so the button does nothing until a
        // response has been parsed into entity.
        getTitleBuilder().setRightText("选择会议室").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (entity != null) {
                    MeetingSelectFragment.launchPicker(MeetingTimeFragment.this, ((MeetingTime) entity).getItemList());
                }
            }
        });

        // Builds placeholder rows before any data arrives; showRoomReservations later replaces the
        // right-hand column.
        buildTimeGrid();

        mTvDate.setText(selectedDate);

        this.resources = AppContext.getInstance().getResources();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        mTvMonth.setText((calendar.get(Calendar.MONTH) + 1) + "月");
        // Upper bound for the week calendar: add three months, go to day 1, then step back one
        // day. This lands on the last day of the month two months after the current one, so the
        // current month and the next two can be picked.
        calendar.add(Calendar.MONTH, 3);
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        mWeekCalendar.setDateInterval(today, DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"));
        mWeekCalendar.setOnWeekCalendarChangedListener(new OnWeekCalendarChangedListener() {
            @Override
            public void onWeekCalendarChanged(LocalDate localDate) {
                mTvMonth.setText(localDate.getMonthOfYear() + "月");
                // Zero-padded into the same yyyy-MM-dd form as today, so the equals check against
                // today in showRoomReservations can match.
                selectedDate = localDate.getYear() + "-" + DateUtils.toTwoDigits(localDate.getMonthOfYear()) + "-" + DateUtils.toTwoDigits(localDate.getDayOfMonth());
                mTvDate.setText(selectedDate);
                loadData();

            }
        });


    }


    private void buildTimeGrid() {
        Resources res = AppContext.getInstance().getResources();

        // Registers this fragment as the slider's OnTimeSlidingListener and ties the slider to the
        // scroll view.
        mLlSlider.setup(mSvBg, this);

        mLlLeft.removeAllViews();
        hourLabels = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            LinearLayout outer = new LinearLayout(activity);
            outer.setOrientation(LinearLayout.VERTICAL);
            outer.setGravity(Gravity.RIGHT);
            LinearLayout inner = new LinearLayout(activity);
            inner.setOrientation(LinearLayout.HORIZONTAL);
            inner.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = new TextView(activity);
            text.setPadding(0, 0, DensityUtils.a(activity, 3.84f), 0);
            text.setGravity(Gravity.RIGHT);
            // Hours 0 to 12 get AM and 13 to 23 get PM, zero-padded below 10. For example, 9 gives
            // AM 09, 12 gives AM 12 and 13 gives PM 13.
            text.setText((i <= 12 ? "AM " : "PM ") + (i < 10 ? "0" + i : i));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_28px));
            text.setTextColor(res.getColor(R.color.color_8));
            inner.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            View line1 = new View(activity);
            line1.setBackgroundResource(R.color.divider_color);
            inner.addView(line1, new LinearLayout.LayoutParams(DensityUtils.a(activity, 3.84f), 1));
            outer.addView(inner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            View line = new View(activity);
            line.setBackgroundResource(R.color.divider_color);
            outer.addView(line, new LinearLayout.LayoutParams(DensityUtils.a(activity, 7.68f), 1));
            // Each hour row is space_120px + 2 tall: two space_60px half-hour cells plus their two
            // 1px dividers in the right-hand column, so each label stays level with its cells.
            mLlLeft.addView(outer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.space_120px) + 2));
            hourLabels.add(text);
        }
        mLlTime.removeAllViews();
        // Placeholder column of 48 half-hour cells, 30dp each and each followed by a 1px divider,
        // shown until showRoomReservations replaces it.
        for (int i = 0; i < 48; i++) {
            ImageView grid = new ImageView(activity);
            grid.setBackgroundResource(R.color.white);
            mLlTime.addView(grid, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.a(activity, 30)));
            View line = new View(activity);
            line.setBackgroundResource(R.color.divider_color);
            mLlTime.addView(line, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

    }

    @Override
    protected void loadData() {

        Map<String, Object> params = new HashMap<>();

        params.put("date", selectedDate);

        // On success the response goes to handleResponse; on failure the page shows its network
        // error state.
        DataManage.request("/meeting_reserve_host", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);

                handleResponse(response);
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);

                showNetworkError();
            }
        });
    }

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseMeetingTime(response);
    }

    protected MeetingTime parseMeetingTime(String response) throws HttpResponseResultException {
        return Parser.parseObject(new MeetingTime(), response);
    }

    @Override
    protected void bindData() {

        // When this list is empty, mLlTime is not cleared, so the earlier drawing stays beside the
        // empty state and the toast.
        List<MeetingTime.MeetingItem> itemList = ((MeetingTime) entity).getItemList();

        if (itemList.size() == 0) {

            emptyLayout.setErrorType(3);
            ToastUtils.show(activity, "当日无可用会议室");
        } else {

            // A room picked earlier is kept across reloads for as long as its index is still in
            // range for the new list.
            if (selectedIndex > -1 && selectedIndex < itemList.size()) {
                showRoomReservations(selectedIndex);
                return;
            }

            int index = 0;

            for (int i = 0; i < itemList.size(); i++) {

                if (itemList.get(i).isLastOrder()) {
                    index = i;
                    break;
                }

            }

            showRoomReservations(index);

        }
    }

    private void showRoomReservations(int index) {

        if (entity != null && ((MeetingTime) entity).getItemList() != null && ((MeetingTime) entity).getItemList().size() > 0) {
            // Show the reservation schedule
            selectedRoom = ((MeetingTime) entity).getItemList().get(index);

            if (selectedRoom == null)
                return;

            getTitleBuilder().setTitle(selectedRoom.getName());
            // Cleared so that each call redraws the whole day for the chosen room.
            mLlTime.removeAllViews();
            // Hide the slider until its position is known
            mLlSlider.setVisibility(View.INVISIBLE);
            // Calc current position mark
            Calendar calendar = Calendar.getInstance();
            // currentMin is a slot index: the hour times two, plus 2 after half past and 1
            // otherwise, so the slot holding the current time is blocked too. At 09:10 it is 19,
            // blocking slots 0 to 18 (through 09:00-09:30). At 09:45 it is 20. At exactly 09:30 it
            // is 19, leaving 09:30-10:00 free.
            int currentMin = calendar.get(Calendar.HOUR_OF_DAY) * 2 +
                    (calendar.get(Calendar.MINUTE) > 30 ? 2 : 1);
            LinearLayout.LayoutParams params;
            // merge counts the booked slots gathered so far for the current reservation, last
            // marks that its final slot was reached, slider_set records that the slider was
            // placed, and ii indexes the next reservation to draw.
            int merge = 0;
            boolean last = false;
            boolean slider_set = false;
            int ii = 0;

            for (int i = 0; i < 48; i++) {

                List<MeetingTime.MeetingReserve> reserveList = selectedRoom.getReserveList();

                // Reservations are consumed in list order through ii, so they must be sorted by
                // start time and must not overlap for each of them to be matched.
                if (reserveList != null && reserveList.size() > 0 && ii < reserveList.size()) {
                    final MeetingTime.MeetingReserve reserve = reserveList.get(ii);
                    String startTime = reserve.getStart_at();
                    String endTime = reserve.getEnd_at();
                    if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                        if (startTime.length() > 4 && endTime.length() > 4) {
                            // Slots count half hours from midnight. start is twice the hour part
                            // plus one when the minute part is non-zero, and end is the last slot
                            // inside the booking, inclusive. A booking read as 09:00 to 10:30
                            // gives start 18 and end 20.
                            int start = StringUtils.a((Object) startTime.substring(0, 2)) * 2 +
                                    (StringUtils.a((Object) startTime.substring(3)) > 0 ? 1 : 0);
                            // A booking that ends at midnight is rewritten so that its hour part
                            // reads 24 rather than 00, which keeps end after start.
                            if ("00:00".equals(endTime)) {
                                endTime = "24::00";
                            }
                            int end = StringUtils.a((Object) endTime.substring(0, 2)) * 2 +
                                    (StringUtils.a((Object) endTime.substring(3)) > 0 ? 1 : 0) - 1;
                            // Every slot from start to end adds one to merge; when i reaches end,
                            // the block is complete.
                            if (start <= i && i < end + 1) {
                                if (i == end) last = true;
                                merge++;
                            }
                        }
                    }

                    if (merge > 0) {
                        // display the merged view
                        if (last) {
                            // Moves to the next reservation only once this one's block has been
                            // drawn.
                            ii++;
                            TextView view = new TextView(activity);
                            view.setPadding((int) resources.getDimension(R.dimen.space_24px), 0, (int) resources.getDimension(R.dimen.space_24px), 0);
                            view.setGravity(Gravity.CENTER);
                            view.setLines(1);
                            view.setEllipsize(TextUtils.TruncateAt.END);
                            view.setText(reserve.getTitle() + "(" + reserve.getEmployee_name() + ")");
                            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_28px));
                            view.setTextColor(resources.getColor(R.color.color_8));
                            view.setBackgroundColor(Color.parseColor("#fdffe6"));

                            // Tapping a booked block opens that meeting's detail page by its id.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    MeetingDetailFragment.launchById(activity, reserve.getId());
                                }
                            });
                            // The empty tag makes onTimeSliding skip this block, so its edges are
                            // never taken as a start or end time.
                            view.setTag("");
                            // The height covers merge cells plus the dividers between them. The
                            // product uses merge before --merge decrements it, so three slots give
                            // 3 × space_60px + 2.
                            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int) resources.getDimension(R.dimen.space_60px) * merge + --merge);
                            mLlTime.addView(view, params);
                            View line = new View(activity);
                            line.setBackgroundResource(R.color.divider_color);
                            mLlTime.addView(line, new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 1));

                            merge = 0;
                            last = false;
                        }
                        // Slots inside a booking add no view of their own; the block drawn at the
                        // booking's last slot takes their space.
                        continue;
                    }
                }
                // Add an empty grid
                ImageView grid = new ImageView(activity);
                // Past slots are blocked only when the shown date is today; any other date starts
                // with every unbooked slot free.
                if (i < currentMin && today.equals(selectedDate)) {
                    // Add some bg pattern for cells that cant be reserved
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.mipmap.bg_rectangle);
                    BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
                    bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    // Blocked cells carry an empty tag, like booked blocks, so onTimeSliding
                    // ignores them.
                    grid.setTag("");
                    grid.setBackgroundDrawable(bmpDrawable);

                } else {
                    // A free cell is tagged with its start and end times joined together: slot 19
                    // gives 09:3010:00 and slot 47 gives 23:3024:00. onTimeSliding splits the tag
                    // at index 5.
                    grid.setTag(DateUtils.toTwoDigits(i / 2) + ":" + (i % 2 == 0 ? "00" : "30") +
                            DateUtils.toTwoDigits((i + 1) / 2) + ":" + (
                            (i + 1) % 2 == 0 ? "00" : "30"));
                    grid.setBackgroundResource(R.color.white);
                    // Only the first free cell of the day gets the slider, so its first range is
                    // the earliest bookable half hour.
                    if (!slider_set) {
                        slider_set = true;
                        final ImageView grid1 = grid;
                        // Delayed by 500 ms so that the new cells have been laid out and getTop
                        // and getHeight return real values.
                        grid.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlSlider.getLayoutParams();
                                // The slider is one cell high plus its own top and bottom margins,
                                // with the top margin offset so that its inner area lines up with
                                // the cell.
                                params.topMargin = grid1.getTop() - mLlSlider.getSliderMarginTop();
                                params.height = (int) resources.getDimension(R.dimen.space_60px) +
                                        mLlSlider.getSliderMarginTop() + mLlSlider.getSliderMarginBottom();
                                mLlSlider.setLayoutParams(params);
                                mLlSlider.setVisibility(View.VISIBLE);
                                mLlSlider.adjustToChild(Gravity.BOTTOM);
                                // Scrolls so that two rows, each a cell plus its 1px divider, stay
                                // visible above the slider.
                                mSvBg.scrollTo(0, params.topMargin - (grid1.getHeight() + 1) * 2 + mLlSlider.getSliderMarginTop());
                            }
                        }, 500);

                    }
                }
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) resources.getDimension(R.dimen.space_60px));
                mLlTime.addView(grid, params);
                View line = new View(activity);
                line.setBackgroundResource(R.color.divider_color);
                mLlTime.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    /**
     * Callback of the time slider offsets
     */
    @Override
    public void onTimeSliding() {

        // The slider's inner edges: its layout top and bottom minus its own margins. This matches
        // how the slider was placed from grid1.getTop().
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlSlider.getLayoutParams();
        int top = params.topMargin + mLlSlider.getSliderMarginTop();
        int bottom = params.topMargin + params.height - mLlSlider.getSliderMarginBottom();
        String hourLabel = "", hourLabel2 = "";
        for (int i = 0; i < mLlTime.getChildCount(); i++) {
            View grid = mLlTime.getChildAt(i);
            // Dividers are 1px tall and skipped here, as are cells with an empty tag, meaning
            // booked blocks and blocked past slots.
            if (grid.getHeight() == 1) continue;
            String tag = (String) grid.getTag();
            if (TextUtils.isEmpty(tag)) continue;
            // A cell matches when its top, or its bottom, lies within 2px of the slider's edge.
            if (Math.abs(top - grid.getTop()) < 2) {
                startTime = tag.substring(0, 5);
                // Child indexes count dividers too. With no merged booking above, child 48 is the
                // cell starting at 12:00, the last one marked AM.
                hourLabel = (i <= 48 ? "AM " : "PM ") + startTime;
            }
            if (Math.abs(bottom - grid.getBottom()) < 2) {
                endTime = tag.substring(5);
                hourLabel2 = (i <= 48 ? "AM " : "PM ") + endTime;
            }
        }
        // 更新时间标签颜色
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && startTime.length() > 3 && endTime.length() > 3) {
            // s and e are hours with 0.5 added when the minute part is non-zero, and label i is
            // highlighted when it lies from s to e. If the parts read as 09:30 and 11:00, s is 9.5
            // and e is 11, so labels 10 and 11 take the main colour.
            float s = StringUtils.a((Object) startTime.substring(0, 2)) + (StringUtils.a((Object) startTime.substring(3)) > 0 ? 0.5f : 0f);
            float e = StringUtils.a((Object) endTime.substring(0, 2)) + (StringUtils.a((Object) endTime.substring(3)) > 0 ? 0.5f : 0f);
            for (int i = 0; i < hourLabels.size(); i++) {
                TextView label = hourLabels.get(i);
                label.setTextColor(resources.getColor(i >= s && i <= e ? R.color.main_color : R.color.color_8));
            }
        }
        // When no cell matches an edge, that side's label stays empty in the text.
        mTvTime.setText(hourLabel + " - " + hourLabel2);
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == mLlChooseTime.getId()) {
            // Opens the calendar page bounded by today and the current selectedDate.
            CalendarFragment.startCalendar(this, today, selectedDate, 3);

        } else if (v.getId() == mBtnNext.getId()) {

            goToCreateMeeting();
        }
        super.onViewClicked(v);
    }

    private void goToCreateMeeting() {

        // showRoomReservations shows the slider only once it finds a free cell, so an invisible
        // slider means the room has no bookable slot on this date.
        if (mLlSlider.getVisibility() != View.VISIBLE) {
            ToastUtils.show(activity, "当前会议室无可选时间段!");
            return;
        }
        if (selectedRoom != null) {
            MeetingCreateFragment.launchCreate(activity, selectedRoom, selectedDate, startTime, endTime);
            // This page closes as soon as the creation page is launched.
            goBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result codes tell the sources apart: 1020 is the room picker's, and 1019 carries a date
        // under select. requestCode is not checked.
        if (resultCode == 1020) {


            if (data != null) {
                mTvTime.setText("无可选时间");
                // Stored so that later reloads through bindData keep showing this room; the time
                // text stays reset until the slider moves again.
                selectedIndex = data.getIntExtra(MeetingSelectFragment.EXTRA_INDEX, 0);
                showRoomReservations(selectedIndex);
            }
        } else if (resultCode == 1019) {
            String date = data.getStringExtra("select");

            if (!TextUtils.isEmpty(date)) {

                if (date.length() > 7) {

                    // Characters 5 to 7 of a yyyy-MM-dd string hold the month.
                    int month = StringUtils.a((Object) date.substring(5, 7));

                    mTvMonth.setText(month + "月");
                }

                mTvTime.setText("无可选时间");

                // Moves the week calendar to the picked date.
                mWeekCalendar.setDate(date);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Subscriber(tag = "meeting_update")
    protected void acceptEventBus(AndroidBUSBean busBean) {

        // Only status 0 triggers a reload of the current date.
        if (busBean.getStatus() == 0) {

            loadData();
        }
    }


}
