/*
 * Shows year, month and day wheels in a full-screen popup whose panel slides up from the bottom,
 * and reports the chosen date when confirm is tapped. The Builder collects texts, colours, text
 * sizes, the year range, the starting date and the mode. The constructor turns the starting date
 * into wheel indexes before building the views. Each wheel's listener stores its settled index,
 * and a change of year or month rebuilds the day wheel so that its length matches that month.
 * Cancel and taps outside the panel slide it down and dismiss it; confirm first passes the date to
 * the listener.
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
 * Date picker: year, month and day wheels in a bottom popup. In MODE_YEAR_MONTH the day wheel is
 * hidden and the first of the month is reported.
 */
public class DatePickerPopWin extends PopupWindow implements View.OnClickListener {

  /**
   * Year and month only.
   */
  public static final int MODE_YEAR_MONTH = 4;

  public TextView title;
  public Button cancelButton;
  public Button confirmButton;
  public LoopView yearPicker;
  public LoopView monthPicker;
  public LoopView dayPicker;
  public View pickerContainer;
  public View rootView;
  public View toolbar;

  /**
   * May be null; confirm then only dismisses the popup.
   */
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
   * Year of the first item on the year wheel; yearIndex counts from it.
   */
  private int minYear;
  private int maxYear;
  private int mode;

  /**
   * Indexes into the wheels: year from minYear, month 0-11, day 0-based.
   */
  private int yearIndex = 0;
  private int monthIndex = 0;
  private int dayIndex = 0;
  /**
   * Always ArrayList instances, which the casts in initPickers and initDayPicker rely on when
   * handing them to LoopView.setArrayList.
   */
  List<String> yearList = new ArrayList<>();
  List<String> monthList = new ArrayList<>();
  List<String> dayList = new ArrayList<>();

  public DatePickerPopWin(Builder builder) {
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
    this.minYear = builder.minYear;
    // maxYear is raised to minYear when it is smaller, so the year wheel always has at least one
    // item.
    this.maxYear = Math.max(builder.minYear, builder.maxYear);
    this.mode = builder.mode;
    // The date must be set before initViews, because initPickers starts the wheels there.
    setSelectedDate(builder.dateChose);
    initViews();
  }

  private void initViews() {
    rootView = LayoutInflater.from(context).inflate(R.layout.layout_date_picker, null);
    toolbar = rootView.findViewById(R.id.container_toolbar);
    title = (TextView) rootView.findViewById(R.id.txt_title);
    cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
    confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
    yearPicker = (LoopView) rootView.findViewById(R.id.picker_year);
    monthPicker = (LoopView) rootView.findViewById(R.id.picker_month);
    dayPicker = (LoopView) rootView.findViewById(R.id.picker_day);
    pickerContainer = rootView.findViewById(R.id.container_picker);
    // In year-month mode the day wheel is only hidden. It is still filled, and dayIndex stays 0,
    // so the reported day is 1.
    if (mode == MODE_YEAR_MONTH) {
      dayPicker.setVisibility(View.GONE);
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
    yearPicker.setTextSize(pickerTextSize);
    monthPicker.setTextSize(pickerTextSize);
    dayPicker.setTextSize(pickerTextSize);
    yearPicker.setListener(new LoopListener() {
      @Override
      public void onItemSelect(int index) {
        // The year decides the length of February, so the day list is rebuilt.
        yearIndex = index;
        initDayPicker();
      }
    });
    monthPicker.setListener(new LoopListener() {
      @Override
      public void onItemSelect(int index) {
        // A new month can have a different number of days, so the day list is rebuilt.
        monthIndex = index;
        initDayPicker();
      }
    });
    dayPicker.setListener(new LoopListener() {
      @Override
      public void onItemSelect(int index) {
        // Only stored; the day is read when confirm is tapped.
        dayIndex = index;
      }
    });
    // Fills the wheels before the popup is shown, using the indexes taken from the starting date.
    initPickers();
    // The toolbar's listener matches no branch in onClick, so taps on it do not dismiss.
    toolbar.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    // rootView fills the window, so a tap outside the panel lands here and dismisses.
    rootView.setOnClickListener(this);
    this.setTouchable(true);
    this.setFocusable(true);
    this.setBackgroundDrawable(new BitmapDrawable());
    this.setContentView(rootView);
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
  }

  private void initPickers() {
    // One item per year from minYear to maxYear inclusive, each with the year suffix; item i is
    // year minYear + i.
    for (int year = minYear; year <= maxYear; year++) {
      yearList.add(year + "年");
    }
    // Twelve items, so a wheel index equals Calendar's zero-based month.
    for (int month = 1; month <= 12; month++) {
      monthList.add(month + "月");
    }
    // setArrayList moves the wheel to index 0, so the starting position is set after it.
    yearPicker.setArrayList((ArrayList<String>) yearList);
    yearPicker.setInitPosition(yearIndex);
    monthPicker.setArrayList((ArrayList<String>) monthList);
    monthPicker.setInitPosition(monthIndex);
    initDayPicker();
  }

  /**
   * Rebuilds the day wheel for the selected year and month, keeping the day where it still
   * exists (31 becomes 30 in a 30-day month).
   */
  private void initDayPicker() {
    Calendar calendar = Calendar.getInstance();
    // Cleared so that no time of day or other field comes from the current moment; only the year,
    // the month and day 1 are set.
    calendar.clear();
    calendar.set(minYear + yearIndex, monthIndex, 1);
    // Length of that month: February 2024 gives 29 and February 2023 gives 28.
    int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    dayList = new ArrayList<>();
    for (int day = 1; day <= days; day++) {
      dayList.add(day + "日");
    }
    // Day 31 (index 30) in February 2023 becomes index 27, the 28th.
    dayIndex = Math.min(dayIndex, days - 1);
    dayPicker.setArrayList((ArrayList<String>) dayList);
    // Placing the wheel calls no listener, so dayIndex already holds the position shown.
    dayPicker.setInitPosition(dayIndex);
  }

  /**
   * Takes "yyyy-MM-dd". Empty or unparseable text keeps today; a year outside minYear..maxYear is
   * moved to the nearest end.
   */
  private void setSelectedDate(String date) {
    // Starts from the current date, which is kept when the text is empty or cannot be parsed.
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    if (!TextUtils.isEmpty(date)) {
      long millis = parseMillis(date);
      if (millis != -1) {
        calendar.setTimeInMillis(millis);
      }
    }
    // With years 1900 to 2025, the date 2030-06-15 gives year 2025, yearIndex 125, monthIndex 5
    // and dayIndex 14; the month and day are kept even when the year is clamped.
    int year = Math.max(minYear, Math.min(maxYear, calendar.get(Calendar.YEAR)));
    yearIndex = year - minYear;
    monthIndex = calendar.get(Calendar.MONTH);
    dayIndex = mode == MODE_YEAR_MONTH ? 0 : calendar.get(Calendar.DAY_OF_MONTH) - 1;
  }

  /**
   * Does nothing for a null activity. The panel slides up over 400 ms.
   */
  public void show(Activity activity) {
    if (activity != null) {
      // Slides from one panel height below its place up to its place.
      TranslateAnimation trans = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, 0,
          Animation.RELATIVE_TO_SELF, 0,
          Animation.RELATIVE_TO_SELF, 1,
          Animation.RELATIVE_TO_SELF, 0
      );
      // The popup covers the whole window from the bottom of the activity's decor view; only
      // pickerContainer is animated.
      showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
      trans.setDuration(400);
      trans.setInterpolator(new AccelerateDecelerateInterpolator());
      pickerContainer.startAnimation(trans);
    }
  }

  /**
   * dismiss runs when the slide-down ends.
   */
  public void dismissWithAnimation() {
    TranslateAnimation trans = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0,
        Animation.RELATIVE_TO_SELF, 0,
        Animation.RELATIVE_TO_SELF, 0,
        Animation.RELATIVE_TO_SELF, 1
    );
    trans.setDuration(400);
    // Accelerates into the slide-down; the popup stays on screen until the animation ends.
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

  @Override
  public void onClick(View v) {
    // Outside taps and cancel dismiss without calling the listener.
    if (v == rootView || v == cancelButton) {
      dismissWithAnimation();
    } else if (v == confirmButton) {
      if (listener != null) {
        // Indexes are turned back into calendar values: yearIndex 124 with minYear 1900 is 2024,
        // and monthIndex 2 is month 3.
        int year = minYear + yearIndex;
        int month = monthIndex + 1;
        int day = dayIndex + 1;
        // For example 2024, 3, 5 gives "2024-03-05".
        String dateDesc = year + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
        listener.onDatePicked(year, month, day, dateDesc);
      }
      dismissWithAnimation();
    }
  }

  /**
   * Epoch millis of a "yyyy-MM-dd" date in the default time zone, or -1 when it cannot be parsed.
   */
  public static long parseMillis(String date) {
    if (TextUtils.isEmpty(date)) {
      return -1;
    }
    // A new format is made on each call. SimpleDateFormat parses leniently by default, so a text
    // such as 2024-02-30 rolls over into March instead of failing.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Date parsed = null;
    try {
      parsed = dateFormat.parse(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // -1 also results when parsing threw.
    return parsed != null ? parsed.getTime() : -1;
  }

  private static String padTwoDigits(int number) {
    // Pads single digits: 5 gives "05", while 12 stays "12".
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
    /**
     * Passed to the one-argument TextView.setTextSize, so it is read as sp.
     */
    private int buttonTextSize = 16;
    private int pickerTextSize = 25;
    private int minYear = 1900;
    /**
     * The default upper year is the one after the current year at the moment the Builder is
     * created.
     */
    private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
    /**
     * 0 is a mode other than MODE_YEAR_MONTH, so all three wheels show.
     */
    private int mode = 0;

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
     * The date the wheels start at, "yyyy-MM-dd".
     */
    public Builder dateChose(String date) {
      this.dateChose = date;
      return this;
    }

    /**
     * MODE_YEAR_MONTH hides the day wheel; any other value shows year, month and day.
     */
    public Builder pickerMode(int mode) {
      this.mode = mode;
      return this;
    }

    /**
     * The set-prefixed methods delegate to the short names, so both spellings store the same
     * fields.
     */
    public Builder setTitle(String text) {
      return title(text);
    }

    public Builder setCancelText(String text) {
      return textCancel(text);
    }

    public Builder setConfirmText(String text) {
      return textConfirm(text);
    }

    public Builder setCancelColor(int color) {
      return colorCancel(color);
    }

    public Builder setConfirmColor(int color) {
      return colorConfirm(color);
    }

    public Builder setBtnTextSize(int textSize) {
      return btnTextSize(textSize);
    }

    public Builder setViewTextSize(int textSize) {
      return viewTextSize(textSize);
    }

    public Builder setMinYear(int minYear) {
      return minYear(minYear);
    }

    public Builder setMaxYear(int maxYear) {
      return maxYear(maxYear);
    }

    public Builder setSelectedDate(String date) {
      return dateChose(date);
    }

    public Builder setMode(int mode) {
      return pickerMode(mode);
    }

    public DatePickerPopWin build() {
      // The popup, wheels included, is built here; it is shown later with show.
      return new DatePickerPopWin(this);
    }
  }

  /**
   * month is 1-12 and dateDesc is "yyyy-MM-dd".
   */
  public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day, String dateDesc);
  }
}
