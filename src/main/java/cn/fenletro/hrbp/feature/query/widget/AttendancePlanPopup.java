/*
 * Shows a popup with one day's shift plan and arrow buttons that step to the previous or next day.
 * show stores the starting date, writes the title through shiftDate(0) and calls loadPlan, and
 * each arrow tap moves the date by one day and loads again. loadPlan posts the date to the
 * employee shift endpoint, parses the reply into ShiftInfo and hands it to showShifts, which
 * rebuilds the plan rows. The requesting flag, set in loadPlan and cleared in onFinish, keeps one
 * request at a time and blocks taps meanwhile.
 */
package cn.fenletro.hrbp.feature.query.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.query.ShiftInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.DensityUtils;

public class AttendancePlanPopup extends BasePopupWindow implements View.OnClickListener {

    /**
     * True from the start of loadPlan until the request's onFinish, and checked by both onClick
     * and loadPlan.
     */
    private boolean requesting;
    /**
     * The day currently shown. It is null until show is called, and shiftDate needs it set.
     */
    private Date date;
    private Activity activity;

    private ImageView leftButton;
    private TextView titleView;
    private ImageView rightButton;
    private TextView typeView;
    private View divider;
    private LinearLayout planLayout;

    /**
     * Finds the popup's views and routes both arrow taps to onClick. typeView, divider and
     * planLayout are changed later only by showShifts.
     */
    public AttendancePlanPopup(Activity activity) {
        super(activity);

        this.activity = activity;
        leftButton = (ImageView) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageView) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

        typeView = (TextView) findViewById(R.id.tv_attendance_type);
        divider = findViewById(R.id.v_divider);
        planLayout = (LinearLayout) findViewById(R.id.ll_plan);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap during a request is ignored, so the date never moves without a load.
        if (requesting) return;
        // Left steps back one day and right steps forward one. The date moves before the load so
        // the request uses the new day.
        if (id == leftButton.getId()) {
            shiftDate(-1);
            loadPlan();
        } else if (id == rightButton.getId()) {
            shiftDate(1);
            loadPlan();
        }
    }

    /**
     * Moves the date through Calendar, so months and years roll over; for example, the last day of
     * a month plus one gives the first of the next. It then refreshes the title with the date and
     * weekday name.
     */
    private void shiftDate(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        date = calendar.getTime();
        titleView.setText(DateUtils.formatTime(date.getTime(), "yyyy-MM-dd EEEE"));
    }

    private void loadPlan() {
        // Refused while a request is pending; the flag is set before the request starts.
        if (requesting) return;
        requesting = true;

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("date", DateUtils.formatTime(date.getTime(), "yyyy-MM-dd"));
        DataManage.request("/adapp_employee_shift", true, null,
                requestParams, new RequestCallBack() {
                    @Override
                    public void onSuccess(String info) {
                        super.onSuccess(info);

                        try {
                            // Errors reported as HttpResponseResultException go to the catch
                            // below; on success the plan rows are rebuilt.
                            ShiftInfo shifts = Parser.parseObject(new ShiftInfo(), info);

                            showShifts(shifts);
                        } catch (HttpResponseResultException e) {
                            e.printStackTrace();
                            // Every such error is toasted, and only code -2 goes on to a login and
                            // a new loadPlan.
                            e.showToast(activity);
                            // Session expired: log in again, then retry
                            if (e.getErrorCode() == -2) {
                                LoginUtils.login(activity,
                                        new LoginResultListener() {
                                            @Override
                                            public void onLoginSuccess() {
                                                loadPlan();
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the flag here lets taps and new loads run again; nothing else
                        // in this class resets it.
                        requesting = false;
                        super.onFinish();
                    }
                });
    }

    private void showShifts(ShiftInfo shifts) {
        // Old rows are removed first so each load replaces the plan instead of adding to it.
        planLayout.removeAllViews();

        Context context = getContext();
        // Work type "1" lists the named shift and its items; any other value shows a single
        // placeholder with the divider and type label hidden. A null work type would throw
        // NullPointerException in this String switch.
        switch (shifts.getWork_type()) {
            case "1":
                divider.setVisibility(View.VISIBLE);
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(shifts.getShift_name());
                int margin = DensityUtils.a(context, 10);

                List<ShiftInfo.ShiftItem> shiftItemList = shifts.getShiftList();
                // Builds one horizontal row per shift item, with its name and then its time; an
                // empty list leaves only the type label showing.
                for (int i = 0; i < shiftItemList.size(); i++) {
                    ShiftInfo.ShiftItem item = shiftItemList.get(i);
                    LinearLayout itemLayout = new LinearLayout(context);
                    itemLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView nameView = new TextView(context);
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    nameView.setTextColor(Color.BLACK);
                    nameView.setText(item.getName());
                    itemLayout.addView(nameView,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));

                    TextView timeView = new TextView(context);
                    timeView.setPadding(margin, 0, 0, 0);
                    timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    timeView.setTextColor(Color.BLACK);
                    timeView.setText(item.getTime());
                    itemLayout.addView(timeView,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));


                    LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only rows after the first get a top margin, so the first row sits at the top
                    // of the layout.
                    if (i > 0) {
                        itemLayoutParams.setMargins(0, margin, 0, 0);
                    }
                    planLayout.addView(itemLayout, itemLayoutParams);
                }
                break;
            default:
                divider.setVisibility(View.GONE);
                typeView.setVisibility(View.GONE);

                TextView nameView = new TextView(context);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                nameView.setTextColor(Color.BLACK);
                nameView.setText("未排班");
                nameView.setGravity(Gravity.CENTER);
                planLayout.addView(nameView,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
        }
    }


    /**
     * The popup is shown before the date is set and loaded, and shiftDate(0) only formats the
     * title without moving the day.
     */
    public void show(Date date) {
        super.showPopupWindow();
        this.date = date;
        shiftDate(0);
        loadPlan();
    }


    @Override
    protected Animation getShowAnimation() {
        return null;
    }

    @Override
    public View getContentView() {
        return getPopupView();
    }

    @Override
    public View createContentLayout() {
        return inflateView(R.layout.popup_attendance_plan);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_anima);
    }


}
