/*
 * Builds a popup with a non-looping date wheel and either hour and minute wheels or one half-day
 * wheel, and reports the chosen date and time when confirm is tapped. The constructor parses the
 * starting text, keeps its hour and minute as wheel indexes, and lists the midnights around its
 * day before the views are built. It reuses the date picker layout, filling the year, month and
 * day wheels with dates, hours and minutes. Each wheel's listener only stores its index. Confirm
 * formats the stored midnight and the indexes into the listener's three strings.
 */
package cn.fenletro.hrbp.widget.pickview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.pickview.LoopListener;
import cn.fenletro.hrbp.widget.pickview.LoopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date and time picker in a bottom popup. The first wheel lists the days from a year before to a
 * year after the starting date (within minYear..maxYear). The kind set with offsetDays picks the
 * other wheels: KIND_HOUR_MINUTE (1, the default) adds hour and minute wheels, KIND_HALF_DAY (2)
 * one wheel of 上午/下午.
 */
public class DateTimePickerPopWin extends PopupWindow implements View.OnClickListener {

  public static final int KIND_HOUR_MINUTE = 1;
  public static final int KIND_HALF_DAY = 2;

  /**
   * Days listed on each side of the starting day, so at most 733 days in all.
   */
  private static final int DAYS_AROUND = 366;

  public TextView title;
  public Button cancelButton;
  public Button confirmButton;
  public LoopView datePicker;
  public LoopView hourPicker;
  public LoopView minutePicker;
  public View pickerContainer;
  public View rootView;
  public View toolbar;

  private OnDatePickedListener listener;
  private Context context;
  private String titleText;
  private String cancelText;
  private String confirmText;
  private int titleColor;
  private int cancelColor;
  private int confirmColor;
  private int buttonTextSize;
  private int pickerTextSize;
  /**
   * Always KIND_HOUR_MINUTE or KIND_HALF_DAY.
   */
  private int kind;

  /**
   * Midnight of each day on the date wheel, in wheel order.
   */
  private final List<Long> days = new ArrayList<>();
  /**
   * Position of the chosen day in days; it stays 0 when the starting day falls outside the year
   * range.
   */
  private int dayIndex;
  /**
   * Hour 0-23, or for KIND_HALF_DAY 0 (上午) or 1 (下午).
   */
  private int hourIndex;
  /**
   * Minute 0-59, equal to the wheel index.
   */
  private int minuteIndex;

  public DateTimePickerPopWin(Builder builder) {
    this.titleText = builder.titleText;
    this.cancelText = builder.cancelText;
    this.confirmText = builder.confirmText;
    this.context = builder.context;
    this.listener = builder.listener;
    this.titleColor = builder.titleColor;
    this.cancelColor = builder.cancelColor;
    this.confirmColor = builder.confirmColor;
    this.buttonTextSize = builder.buttonTextSize;
    this.pickerTextSize = builder.pickerTextSize;
    // Any kind other than KIND_HALF_DAY falls back to hour and minute wheels.
    this.kind = builder.kind == KIND_HALF_DAY ? KIND_HALF_DAY : KIND_HOUR_MINUTE;
    // maxYear is raised to minYear when it is smaller. The days must exist before initViews fills
    // the date wheel.
    initDays(builder.dateChose, builder.minYear, Math.max(builder.minYear, builder.maxYear));
    initViews();
  }

  /**
   * Builds the day list around the starting date ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; empty or
   * unparseable means now) and the starting wheel positions.
   */
  private void initDays(String dateTime, int minYear, int maxYear) {
    Calendar start = Calendar.getInstance(Locale.CHINA);
    long millis = parseMillis(dateTime);
    if (millis != -1) {
      start.setTimeInMillis(millis);
    }
    // Hour and minute are read before the time is cleared: 14:30 gives hourIndex 14 and
    // minuteIndex 30, or hourIndex 1 (下午) for a half day.
    int hour = start.get(Calendar.HOUR_OF_DAY);
    hourIndex = kind == KIND_HALF_DAY ? (hour < 12 ? 0 : 1) : hour;
    minuteIndex = start.get(Calendar.MINUTE);
    // start becomes midnight of the starting day, the value that each listed day is compared with.
    start.set(Calendar.HOUR_OF_DAY, 0);
    start.set(Calendar.MINUTE, 0);
    start.set(Calendar.SECOND, 0);
    start.set(Calendar.MILLISECOND, 0);

    // Clones, so that moving day and last leaves start unchanged.
    Calendar day = (Calendar) start.clone();
    day.add(Calendar.DAY_OF_MONTH, -DAYS_AROUND);
    Calendar last = (Calendar) start.clone();
    last.add(Calendar.DAY_OF_MONTH, DAYS_AROUND);
    // Includes last, so a starting day well inside the year range has 366 days on each side.
    while (!day.after(last)) {
      int year = day.get(Calendar.YEAR);
      // Days in years outside minYear..maxYear are skipped: with maxYear 2100 and a start of
      // 2100-06-01, the days after 2100-12-31 are left out.
      if (year >= minYear && year <= maxYear) {
        // day moves from start's midnight in whole days, so it matches start exactly on the
        // starting day, and that position is recorded.
        if (day.getTimeInMillis() == start.getTimeInMillis()) {
          dayIndex = days.size();
        }
        days.add(day.getTimeInMillis());
      }
      day.add(Calendar.DAY_OF_MONTH, 1);
    }
    // When every listed day lies outside the year range, the starting day alone is offered, so the
    // wheel is never empty and dayIndex 0 points at it.
    if (days.isEmpty()) {
      days.add(start.getTimeInMillis());
    }
  }

  private void initViews() {
    rootView = LayoutInflater.from(context).inflate(R.layout.layout_date_picker, null);
    toolbar = rootView.findViewById(R.id.container_toolbar);
    title = (TextView) rootView.findViewById(R.id.txt_title);
    cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
    confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
    // The layout's year, month and day wheels serve as the date, hour and minute wheels.
    datePicker = (LoopView) rootView.findViewById(R.id.picker_year);
    hourPicker = (LoopView) rootView.findViewById(R.id.picker_month);
    minutePicker = (LoopView) rootView.findViewById(R.id.picker_day);
    pickerContainer = rootView.findViewById(R.id.container_picker);
    // A half day needs no minutes; the minute wheel is left empty and hidden.
    if (kind == KIND_HALF_DAY) {
      minutePicker.setVisibility(View.GONE);
    }

    cancelButton.setText(cancelText);
    confirmButton.setText(confirmText);
    cancelButton.setTextColor(cancelColor);
    confirmButton.setTextColor(confirmColor);
    cancelButton.setTextSize(buttonTextSize);
    confirmButton.setTextSize(buttonTextSize);
    title.setText(titleText);
    title.setTextColor(titleColor);
    title.setTextSize(buttonTextSize);
    datePicker.setTextSize(pickerTextSize);
    hourPicker.setTextSize(pickerTextSize);
    minutePicker.setTextSize(pickerTextSize);
    // Set before the items, so the last day is not followed by the first.
    datePicker.disableLoop();
    datePicker.setListener(new LoopListener() {
      @Override
      public void onItemSelect(int index) {
        dayIndex = index;
      }
    });
    hourPicker.setListener(new LoopListener() {
      @Override
      public void onItemSelect(int index) {
        hourIndex = index;
      }
    });
    minutePicker.setListener(new LoopListener() {
      @Override
      public void onItemSelect(int index) {
        minuteIndex = index;
      }
    });
    initPickers();
    toolbar.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    rootView.setOnClickListener(this);
    this.setTouchable(true);
    this.setFocusable(true);
    this.setBackgroundDrawable(new BitmapDrawable());
    this.setContentView(rootView);
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
  }

  private void initPickers() {
    ArrayList<String> dateList = new ArrayList<>();
    // Each midnight is shown with its year, month, day and short weekday in the Chinese locale.
    SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 EEE", Locale.CHINA);
    for (Long day : days) {
      dateList.add(format.format(new Date(day)));
    }
    datePicker.setArrayList(dateList);
    // Placed after setArrayList, which resets the wheel to the first item.
    datePicker.setInitPosition(dayIndex);

    ArrayList<String> hourList = new ArrayList<>();
    if (kind == KIND_HALF_DAY) {
      hourList.add("上午");
      hourList.add("下午");
      // Two items must not wrap, so 下午 is not followed by 上午.
      hourPicker.disableLoop();
    } else {
      // Hours and minutes start at 0, so each wheel index is the value itself.
      for (int i = 0; i < 24; i++) {
        hourList.add(i + "时");
      }
      ArrayList<String> minuteList = new ArrayList<>();
      for (int i = 0; i < 60; i++) {
        minuteList.add(i + "分");
      }
      minutePicker.setArrayList(minuteList);
      minutePicker.setInitPosition(minuteIndex);
    }
    hourPicker.setArrayList(hourList);
    hourPicker.setInitPosition(hourIndex);
  }

  public void show(Activity activity) {
    if (activity != null) {
      TranslateAnimation trans = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, 0,
          Animation.RELATIVE_TO_SELF, 0,
          Animation.RELATIVE_TO_SELF, 1,
          Animation.RELATIVE_TO_SELF, 0
      );
      showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
      trans.setDuration(400);
      trans.setInterpolator(new AccelerateDecelerateInterpolator());
      pickerContainer.startAnimation(trans);
    }
  }

  public void dismissWithAnimation() {
    TranslateAnimation trans = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0,
        Animation.RELATIVE_TO_SELF, 0,
        Animation.RELATIVE_TO_SELF, 0,
        Animation.RELATIVE_TO_SELF, 1
    );
    trans.setDuration(400);
    trans.setInterpolator(new AccelerateInterpolator());
    trans.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        dismiss();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    pickerContainer.startAnimation(trans);
  }

  /**
   * The listener gets the time as "yyyy-MM-dd HH:mm", the text to show, and "am"/"pm" for a half
   * day ("" otherwise). A half day is reported at 00:00 (上午) or 12:00 (下午), shown as
   * "yyyy-MM-dd 上午".
   */
  @Override
  public void onClick(View v) {
    if (v == rootView || v == cancelButton) {
      dismissWithAnimation();
    } else if (v == confirmButton) {
      if (listener != null) {
        // The chosen day's midnight, formatted as a date only. For 2024-03-05 with hour 9 and
        // minute 5, the time becomes "2024-03-05 09:05".
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(days.get(dayIndex)));
        String time;
        String text;
        String amPm;
        if (kind == KIND_HALF_DAY) {
          time = date + (hourIndex == 0 ? " 00:00" : " 12:00");
          text = date + (hourIndex == 0 ? " 上午" : " 下午");
          amPm = hourIndex == 0 ? "am" : "pm";
        } else {
          time = date + " " + padTwoDigits(hourIndex) + ":" + padTwoDigits(minuteIndex);
          text = time;
          amPm = "";
        }
        listener.onDatePicked(time, text, amPm);
      }
      // Dismisses whether or not a listener is set.
      dismissWithAnimation();
    }
  }

  /**
   * Epoch millis of "yyyy-MM-dd HH:mm" (or of a plain "yyyy-MM-dd"), or -1 when neither parses.
   */
  private static long parseMillis(String dateTime) {
    if (TextUtils.isEmpty(dateTime)) {
      return -1;
    }
    // The longer pattern goes first because parse reads only a prefix, so the date-only pattern
    // would also accept "2024-03-05 09:30" and drop the time.
    for (String pattern : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
      try {
        // A date-only text fails the first pattern at the missing time and is taken by the second.
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateTime).getTime();
      } catch (ParseException e) {
        // try the next pattern
      }
    }
    return -1;
  }

  private static String padTwoDigits(int number) {
    return number < 10 ? "0" + number : String.valueOf(number);
  }

  public static class Builder {

    private OnDatePickedListener listener;
    private Context context;
    private String titleText = "";
    private String cancelText = "取消";
    private String confirmText = "确定";
    private String dateChose = "";
    private int titleColor = Color.parseColor("#000000");
    private int cancelColor = Color.parseColor("#999999");
    private int confirmColor = Color.parseColor("#303F9F");
    private int buttonTextSize = 16;
    private int pickerTextSize = 25;
    private int minYear = 1900;
    /**
     * Fixed default upper year, independent of the current date.
     */
    private int maxYear = 2100;
    private int kind = KIND_HOUR_MINUTE;

    public Builder(Context context, OnDatePickedListener listener) {
      this.context = context;
      this.listener = listener;
    }

    public Builder title(String text) {
      this.titleText = text;
      return this;
    }

    public Builder textCancel(String text) {
      this.cancelText = text;
      return this;
    }

    public Builder textConfirm(String text) {
      this.confirmText = text;
      return this;
    }

    public Builder colorCancel(int color) {
      this.cancelColor = color;
      return this;
    }

    public Builder colorConfirm(int color) {
      this.confirmColor = color;
      return this;
    }

    public Builder btnTextSize(int textSize) {
      this.buttonTextSize = textSize;
      return this;
    }

    public Builder viewTextSize(int textSize) {
      this.pickerTextSize = textSize;
      return this;
    }

    public Builder minYear(int minYear) {
      this.minYear = minYear;
      return this;
    }

    public Builder maxYear(int maxYear) {
      this.maxYear = maxYear;
      return this;
    }

    /**
     * The date and time the wheels start at, "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
     */
    public Builder dateChose(String dateTime) {
      this.dateChose = dateTime;
      return this;
    }

    /**
     * The kind of time wheels: KIND_HOUR_MINUTE or KIND_HALF_DAY (the callers pass 1 or 2).
     */
    public Builder offsetDays(int kind) {
      // Values other than 2 are treated as KIND_HOUR_MINUTE by the constructor.
      this.kind = kind;
      return this;
    }

    public DateTimePickerPopWin build() {
      // Parses the starting text and builds all the wheels now.
      return new DateTimePickerPopWin(this);
    }
  }

  /**
   * Receives the three strings described at onClick.
   */
  public interface OnDatePickedListener {
    void onDatePicked(String time, String text, String amPm);
  }
}
