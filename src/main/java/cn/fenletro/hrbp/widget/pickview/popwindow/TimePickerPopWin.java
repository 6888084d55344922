/*
 * Shows a full-screen popup with two wheels for picking an hour (0–23) and a minute (0–59), and
 * reports the choice when confirm is pressed. The Builder collects texts, colours, sizes and a
 * default "HH:mm" time. The constructor copies them, parses the default into selectedHour and
 * selectedMinute, then inflates and wires the views. The wheel listeners keep those two fields in
 * step with the wheels, and onClick reads them on confirm. show slides the picker panel up from
 * the bottom; dismissWithAnimation slides it down and closes the window only once the slide ends.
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
 * Time picker
 */
public class TimePickerPopWin extends PopupWindow implements View.OnClickListener {

  public TextView title;
  public Button cancelButton;
  public Button confirmButton;
  /**
   * Shows the hour list; its selected index is the hour itself because the list starts at 0.
   */
  public LoopView yearPicker;
  /**
   * Shows the minute list; its index likewise equals the minute.
   */
  public LoopView dayPicker;
  /**
   * The panel that slides in and out; the window itself fills the screen, so only this view is
   * animated.
   */
  public View pickerContainer;
  public View rootView;
  public View toolbar;


  private OnTimePickedListener listener;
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
   * Current picks, set first from the default time and then by the wheel listeners; both stay 0 if
   * the default cannot be parsed.
   */
  private int selectedHour = 0;
  private int selectedMinute = 0;
  /**
   * Filled once by initPickers with labels such as "7时"; position i holds the value i.
   */
  List<String> hourList = new ArrayList<>();
  List<String> minuteList = new ArrayList<>();

  public TimePickerPopWin(Builder builder) {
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
    // setTime must run before initViews because initPickers reads selectedHour and selectedMinute
    // as the wheels' starting positions.
    setTime(builder.defaultTime);
    initViews();
  }

  private void initViews() {
    rootView = LayoutInflater.from(context).inflate(R.layout.layout_date_picker, null);
    toolbar = rootView.findViewById(R.id.container_toolbar);
    title = (TextView) rootView.findViewById(R.id.txt_title);
    cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
    confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
    yearPicker = (LoopView) rootView.findViewById(R.id.picker_year);
    // The month wheel from the shared date layout is hidden, leaving two wheels side by side.
    rootView.findViewById(R.id.picker_month).setVisibility(View.GONE);
    dayPicker = (LoopView) rootView.findViewById(R.id.picker_day);
    pickerContainer = rootView.findViewById(R.id.container_picker);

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
    dayPicker.setTextSize(pickerTextSize);
    // Right-aligning the hours and left-aligning the minutes pulls the two columns toward the
    // middle.
    yearPicker.setTextGravity(Gravity.RIGHT);
    dayPicker.setTextGravity(Gravity.LEFT);
    yearPicker.setListener(new LoopListener() {
      @Override
      public void onItemSelect(int index) {
        selectedHour = index;
      }
    });
    dayPicker.setListener(new LoopListener() {
      @Override
      public void onItemSelect(int index) {
        selectedMinute = index;
      }
    });
    initPickers();
    // The toolbar gets this listener so its clicks are consumed and match neither branch of
    // onClick, instead of reaching rootView, whose click dismisses.
    toolbar.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    rootView.setOnClickListener(this);
    this.setTouchable(true);
    this.setFocusable(true);
    this.setBackgroundDrawable(new BitmapDrawable());
    this.setContentView(rootView);
    // At full-screen size rootView covers the whole activity, so any click not consumed by a child
    // reaches rootView and cancels.
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
  }

  private void initPickers() {
    for (int i = 0; i < 24; i++) {
      hourList.add(i + "时");
    }
    for (int i = 0; i < 60; i++) {
      minuteList.add(i + "分");
    }

    yearPicker.setArrayList((ArrayList) hourList);
    // Because the index equals the value, a default of "14:30" starts this wheel at position 14
    // and the minute wheel at 30.
    yearPicker.setInitPosition(selectedHour);
    dayPicker.setArrayList((ArrayList) minuteList);
    dayPicker.setInitPosition(selectedMinute);
  }

  /**
   * Accepts "HH:mm"; null, empty or unparsable input leaves the current picks unchanged. The
   * parsed instant falls on the epoch day in the default time zone, and the Calendar reads it back
   * in that same zone, so "09:05" gives hour 9 and minute 5. The wheel positions are taken from
   * these fields only in initPickers.
   */
  public void setTime(String time) {
    if (!TextUtils.isEmpty(time)) {
      long timeInMillis = parseTime(time);
      Calendar calendar = Calendar.getInstance(Locale.CHINA);
      // -1 is the failure value from parseTime.
      if (timeInMillis == -1) return;
      calendar.setTimeInMillis(timeInMillis);
      selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
      selectedMinute = calendar.get(Calendar.MINUTE);
    }
  }

  public void show(Activity activity) {
    if (activity != null) {
      // Y moves from one panel height below the resting place to zero, so the panel rises from the
      // bottom edge.
      TranslateAnimation trans = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, 0,
          Animation.RELATIVE_TO_SELF, 0,
          Animation.RELATIVE_TO_SELF, 1,
          Animation.RELATIVE_TO_SELF, 0
      );
      // The window is shown first, and then the 400 ms slide starts on the panel.
      showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
      trans.setDuration(400);
      trans.setInterpolator(new AccelerateDecelerateInterpolator());
      pickerContainer.startAnimation(trans);
    }
  }

  /**
   * Slides the panel down by its own height. dismiss is deferred to onAnimationEnd so the window
   * stays open until the panel is out of view.
   */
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


  @Override
  public void onClick(View v) {
    // rootView is the full-screen backdrop, so a click outside the panel cancels just like the
    // cancel button, without calling the listener.
    if (v == rootView || v == cancelButton) {
      dismissWithAnimation();
    } else if (v == confirmButton) {
      if (listener != null) {
        // Builds the zero-padded time; for example, hour 7 and minute 5 become "07:05".
        StringBuffer sb = new StringBuffer()
                .append(padTwoDigits(selectedHour))
                .append(":")
                .append(padTwoDigits(selectedMinute));

        listener.onTimePicked(selectedHour, selectedMinute, sb.toString());
      }
      // Confirm closes the popup whether or not a listener was given.
      dismissWithAnimation();
    }
  }

  /**
   * Returns milliseconds since the epoch for that time of day on 1 January 1970 in the default
   * zone, or -1 when parsing fails; the exception is only printed.
   */
  public static long parseTime(String time) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    Date date = null;
    try {
      date = dateFormat.parse(time);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    if (date != null) {
      return date.getTime();
    } else {
      return -1;
    }
  }

  /**
   * Gives the current wall-clock time as "HH:mm"; the Builder uses it as the default.
   */
  public static String getCurrentTime() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    return dateFormat.format(new Date());
  }

  /**
   * Values 0–9 get a leading zero (5 becomes "05"); other values are returned as they are.
   */
  public static String padTwoDigits(int number) {
    return number < 10 ? "0" + number : String.valueOf(number);
  }

  /**
   * Converts sp to pixels with the display's scaledDensity, rounding to nearest: 16 sp at a scale
   * of 2.0 gives 32.0 + 0.5 = 32.5, which truncates to 32.
   */
  public static int sp2px(Context context, int spValue) {
    float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    return (int) (spValue * fontScale + 0.5f);
  }

  public static class Builder {

    private OnTimePickedListener listener;
    private Context context;
    private String titleText = "Title";
    private String cancelText = "Cancel";
    private String confirmText = "Confirm";
    /**
     * Evaluated when the Builder is created, so without setDefaultTime the wheels start at that
     * moment's hour and minute.
     */
    private String defaultTime = getCurrentTime();
    private int titleColor = Color.parseColor("#000000");
    private int cancelColor = Color.parseColor("#999999");
    private int confirmColor = Color.parseColor("#303F9F");
    /**
     * Both sizes are passed to TextView.setTextSize, which reads them as sp.
     */
    private int buttonTextSize = 16;
    private int pickerTextSize = 25;

    public Builder(Context context, OnTimePickedListener listener) {
      this.context = context;
      this.listener = listener;
    }

    public Builder setTitle(String text) {
      this.titleText = text;
      return this;
    }

    public Builder setCancelText(String text) {
      this.cancelText = text;
      return this;
    }

    public Builder setConfirmText(String text) {
      this.confirmText = text;
      return this;
    }

    public Builder setDefaultTime(String defaultTime) {
      this.defaultTime = defaultTime;
      return this;
    }

    public Builder setTitleColor(int color) {
      this.titleColor = color;
      return this;
    }

    public Builder setCancelColor(int color) {
      this.cancelColor = color;
      return this;
    }

    public Builder setConfirmColor(int color) {
      this.confirmColor = color;
      return this;
    }

    public Builder setButtonTextSize(int buttonTextDp) {
      this.buttonTextSize = buttonTextDp;
      return this;
    }

    public Builder setPickerTextSize(int pickerTextDp) {
      this.pickerTextSize = pickerTextDp;
      return this;
    }

    /**
     * Each call creates a new popup from copies of the current values, so later setter calls do
     * not change a popup that is already built.
     */
    public TimePickerPopWin build() {
      return new TimePickerPopWin(this);
    }
  }

  public interface OnTimePickedListener {
    /**
     * hour is 0–23, minute is 0–59, and time is the same pair as a zero-padded "HH:mm".
     */
    void onTimePicked(int hour, int minute, String time);
  }

}
