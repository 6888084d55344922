/*
 * Builds a configurable alert panel on BasePopupWindow from popup_alert, with an optional top
 * image, an optional title and divider, a message shown in an EditText, and up to two buttons.
 * getInstance keeps one popup per activity and reuses it, so every setter changes state that
 * persists into the next showing. To undo part of that, the constructor records the starting
 * visibility of the image, title and title divider plus the panel margins, and resetOptionalViews
 * puts them back. The static helpers read sizes and colours from app resources, reset and
 * configure the shared instance through chained setters, wrap each button listener so the popup
 * closes after it runs, and show it.
 */
package cn.fenletro.hrbp.widget.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

public class AlertPopup extends BasePopupWindow {

  private RelativeLayout bgLayout;
  private LinearLayout panel;

  private ImageView topImage;

  private TextView titleView;
  private View titleDivider;

  private EditText messageView;

  private LinearLayout buttonBar;
  private TextView leftButton;
  private TextView rightButton;
  private View buttonDivider;

  private int topImageVisibility;
  private int titleVisibility;
  private int titleDividerVisibility;
  private int[] panelMargins;

  /**
   * The activity the current instance was built for; getInstance compares against it to decide
   * whether to reuse.
   */
  private static Activity activity;
  private static AlertPopup instance;

  /**
   * Returns the cached popup when it was built for the same activity (Activity equals compares
   * identity); otherwise it builds a new one. On the first call instance is null, so the || stops
   * before the still-null activity field is dereferenced. The test is repeated inside the lock so
   * two threads that both saw a stale instance do not each replace it.
   */
  public static AlertPopup getInstance(Activity activity) {
    if (instance == null || !AlertPopup.activity.equals(activity)) {
      synchronized (AlertPopup.class) {
        if (instance == null || !AlertPopup.activity.equals(activity)) {
          instance = new AlertPopup(activity);
        }
      }
    }
    // Recorded after the check so the next call compares against the activity just served.
    AlertPopup.activity = activity;
    return instance;
  }

  public AlertPopup(Activity context) {
    super(context);
    bgLayout = (RelativeLayout) findViewById(R.id.rl_bg);
    panel = (LinearLayout) findViewById(R.id.ll_panel);
    topImage = (ImageView) findViewById(R.id.iv_top);
    titleView = (TextView) findViewById(R.id.txt_title);
    titleDivider = findViewById(R.id.title_divider);
    messageView = (EditText) findViewById(R.id.edt_message);
    buttonBar = (LinearLayout) findViewById(R.id.ll_btn);
    leftButton = (TextView) findViewById(R.id.btn_left);
    rightButton = (TextView) findViewById(R.id.btn_right);
    buttonDivider = findViewById(R.id.btn_divider);
    // Snapshot of the layout's initial state, taken before any setter runs; resetOptionalViews
    // restores these values on reuse.
    topImageVisibility = topImage.getVisibility();
    titleVisibility = titleView.getVisibility();
    titleDividerVisibility = titleDivider.getVisibility();
    RelativeLayout.LayoutParams panelLp = (RelativeLayout.LayoutParams) panel.getLayoutParams();
    // Stored in left, top, right, bottom order, the same order setPanelMargins takes.
    panelMargins = new int[] {panelLp.leftMargin, panelLp.topMargin, panelLp.rightMargin, panelLp.bottomMargin};
    setDismissWhenTouchOutside(false);
  }

  @Override
  protected Animation initShowAnimation() {
    // No show animation is supplied for the panel.
    return null;
  }

  @Override
  public View getClickToDismissView() {
    // The whole popup view is the click-to-dismiss target, so the helpers'
    // setOnClickListener(null) affects the full backdrop.
    return getPopupWindowView();
  }

  @Override
  public View onCreatePopupView() {
    return createPopupById(R.layout.popup_alert);
  }

  @Override
  public View getAnimationView() {
    // The panel, not the full-screen background, is handed back as the animation view.
    return panel;
  }

  public AlertPopup setBgColor(int color) {
    bgLayout.setBackgroundColor(color);
    return this;
  }

  public AlertPopup setBgResource(int resId) {
    bgLayout.setBackgroundResource(resId);
    return this;
  }

  public AlertPopup setPanelBgResource(int resId) {
    panel.setBackgroundResource(resId);
    return this;
  }

  /**
   * Margins are in pixels; the title helpers pass space_128px for left and right and 0 for top and
   * bottom.
   */
  public AlertPopup setPanelMargins(int l, int t, int r, int b) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panel.getLayoutParams();
    lp.setMargins(l, t, r, b);
    panel.setLayoutParams(lp);
    return this;
  }

  /**
   * Restores only the top image, title, title divider and panel margins captured in the
   * constructor. Message, buttons, paddings, sizes and colours keep whatever the previous use set.
   * The helpers call it before setTopImage, setTitle or setPanelMargins so those calls override
   * the restored defaults.
   */
  private AlertPopup resetOptionalViews() {
    topImage.setVisibility(topImageVisibility);
    titleView.setVisibility(titleVisibility);
    titleDivider.setVisibility(titleDividerVisibility);
    return setPanelMargins(panelMargins[0], panelMargins[1], panelMargins[2], panelMargins[3]);
  }

  /**
   * Setting an image also shows it; only resetOptionalViews returns it to its layout visibility on
   * a later reuse.
   */
  public AlertPopup setTopImage(int resId) {
    topImage.setImageResource(resId);
    topImage.setVisibility(View.VISIBLE);
    return this;
  }

  /**
   * Pixel sizes written to the image's LinearLayout params; showWithIcon passes a square of
   * space_64px.
   */
  public AlertPopup setTopImageSize(int w, int h) {
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topImage.getLayoutParams();
    lp.width = w;
    lp.height = h;
    topImage.setLayoutParams(lp);
    return this;
  }

  public AlertPopup setTopImageMargins(int l, int t, int r, int b) {
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topImage.getLayoutParams();
    lp.setMargins(l, t, r, b);
    topImage.setLayoutParams(lp);
    return this;
  }


  public AlertPopup setTitle(String str) {
    titleView.setText(str);
    titleView.setVisibility(View.VISIBLE);
    return this;
  }

  /**
   * Size is in raw pixels (COMPLEX_UNIT_PX), matching the values from getDimensionPixelSize.
   */
  public AlertPopup setTitleTextSize(float size) {
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    return this;
  }

  public AlertPopup setTitleColor(int color) {
    titleView.setTextColor(color);
    return this;
  }

  public AlertPopup setTitleGravity(int gravity) {
    titleView.setGravity(gravity);
    return this;
  }

  public AlertPopup setTitlePadding(int l, int t, int r, int b) {
    titleView.setPadding(l, t, r, b);
    return this;
  }

  public AlertPopup showTitleDivider() {
    titleDivider.setVisibility(View.VISIBLE);
    return this;
  }


  /**
   * The message is an EditText; every helper passes false so it displays text without being
   * edited.
   */
  public AlertPopup setMessageEnabled (boolean enabled) {
    messageView.setEnabled(enabled);
    return this;
  }

  /**
   * Also makes the message visible.
   */
  public AlertPopup setMessage(String str) {
    messageView.setText(str);
    messageView.setVisibility(View.VISIBLE);
    return this;
  }

  public AlertPopup setMessageMargins(int l, int t, int r, int b) {
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageView.getLayoutParams();
    lp.setMargins(l, t, r, b);
    messageView.setLayoutParams(lp);
    return this;
  }

  public AlertPopup setMessagePadding(int l, int t, int r, int b) {
    messageView.setPadding(l, t, r, b);
    return this;
  }

  /**
   * Passed to setLineSpacing as extra pixels plus a multiplier of line height; the title helpers
   * use 0 and 1.1, which adds 10%.
   */
  public AlertPopup setMessageLineSpacing(float add, float mult) {
    messageView.setLineSpacing(add, mult);
    return this;
  }

  /**
   * Raw pixels, like the title size.
   */
  public AlertPopup setMessageTextSize(int size) {
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    return this;
  }

  public AlertPopup setMessageTextColor(int color) {
    messageView.setTextColor(color);
    return this;
  }

  public AlertPopup setMessageGravity(int gravity) {
    messageView.setGravity(gravity);
    return this;
  }

  public AlertPopup setMessageBgColor(int color) {
    messageView.setBackgroundColor(color);
    return this;
  }

  public AlertPopup setMessageBgResource(int resId) {
    messageView.setBackgroundResource(resId);
    return this;
  }

  /**
   * Hides only the left button; setLeftButtonText shows the button bar but does not change this
   * button's visibility.
   */
  public AlertPopup hideLeftButton() {
    leftButton.setVisibility(View.GONE);
    return this;
  }

  /**
   * Also makes the whole button bar visible.
   */
  public AlertPopup setLeftButtonText(String str) {
    leftButton.setText(str);
    buttonBar.setVisibility(View.VISIBLE);
    return this;
  }

  public AlertPopup setLeftButtonPadding(int l, int t, int r, int b) {
    leftButton.setPadding(l, t, r, b);
    return this;
  }

  public AlertPopup setLeftButtonTextSize(int size) {
    leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    return this;
  }

  public AlertPopup setLeftButtonTextColor(int color) {
    leftButton.setTextColor(color);
    return this;
  }

  public AlertPopup setLeftButtonListener(View.OnClickListener listener) {
    leftButton.setOnClickListener(listener);
    return this;
  }


  /**
   * Hides the divider together with the right button; setRightButtonText shows both again.
   */
  public AlertPopup hideRightButton() {
    rightButton.setVisibility(View.GONE);
    buttonDivider.setVisibility(View.GONE);
    return this;
  }

  public AlertPopup setRightButtonText(String str) {
    rightButton.setText(str);
    rightButton.setVisibility(View.VISIBLE);
    buttonDivider.setVisibility(View.VISIBLE);
    return this;
  }

  public AlertPopup setRightButtonPadding(int l, int t, int r, int b) {
    rightButton.setPadding(l, t, r, b);
    return this;
  }

  public AlertPopup setRightButtonTextSize(int size) {
    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    return this;
  }

  public AlertPopup setRightButtonTextColor(int color) {
    rightButton.setTextColor(color);
    return this;
  }

  public AlertPopup setRightButtonListener(View.OnClickListener listener) {
    rightButton.setOnClickListener(listener);
    return this;
  }

  /**
   * Shows one message and one left button. Pixel sizes come from dimension resources and colours
   * from colour resources through AppContext. Here resetOptionalViews runs after the message and
   * right-button setup, which it does not touch, so the result matches resetting first.
   */
  public static void showSimple(Activity activity,
                                String msg,
                                String btnText,
                                final View.OnClickListener listener,
                                boolean cancelable) {

    Resources resources = AppContext.getInstance().getResources();

    int msgPadding = resources.getDimensionPixelSize(R.dimen.space_48px);
    int msgTextSize = resources.getDimensionPixelSize(R.dimen.font_30px);
    int msgColor = resources.getColor(R.color.color_14);

    int btnPadding = resources.getDimensionPixelSize(R.dimen.space_36px);
    int btnTextSize = resources.getDimensionPixelSize(R.dimen.font_32px);
    int btnColor = resources.getColor(R.color.main_color);

    // Reuses the activity's shared popup, so this call overwrites the settings left by the
    // previous helper.
    final AlertPopup popup = AlertPopup.getInstance(activity);
    // When not cancelable, the backdrop's click listener is cleared so a tap outside the panel
    // does nothing. When cancelable is true nothing is set here, and whatever listener the view
    // already has stays.
    if (!cancelable) {
      popup.getClickToDismissView().setOnClickListener(null);
    }
    popup
      .setMessageEnabled(false)
      .setMessage(msg)
      .setMessagePadding(0, msgPadding, 0, msgPadding)
      .setMessageTextSize(msgTextSize)
      .setMessageTextColor(msgColor)
      .hideRightButton()
      .resetOptionalViews()
      .setLeftButtonText(btnText)
      .setLeftButtonTextSize(btnTextSize)
      .setLeftButtonTextColor(btnColor)
      .setLeftButtonPadding(0, btnPadding, 0, btnPadding)
      .setLeftButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The caller's listener runs first and then the popup closes; a null listener just
          // closes it.
          if (listener != null) listener.onClick(v);
          popup.dismiss();
        }
      })
      .showPopupWindow();
  }

  /**
   * Shows a message with left and right buttons, each wrapped to dismiss after its listener. The
   * message uses font_32px here, where showSimple uses font_30px.
   */
  public static void showTwoButtons(Activity activity,
                String msg,
                String leftBtnText,
                final View.OnClickListener leftListener,
                String rightBtnText,
                final View.OnClickListener rightListener,
                boolean cancelable) {

    Resources resources = AppContext.getInstance().getResources();

    int msgPadding = resources.getDimensionPixelSize(R.dimen.space_48px);
    int msgTextSize = resources.getDimensionPixelSize(R.dimen.font_32px);
    int msgColor = resources.getColor(R.color.color_14);

    int btnPadding = resources.getDimensionPixelSize(R.dimen.space_36px);
    int btnTextSize = resources.getDimensionPixelSize(R.dimen.font_32px);
    int btnColor = resources.getColor(R.color.main_color);

    final AlertPopup popup = AlertPopup.getInstance(activity);
    if (!cancelable) {
      popup.getClickToDismissView().setOnClickListener(null);
    }
    // resetOptionalViews comes first, so a title or image from an earlier use returns to its
    // layout state before the message and buttons are set.
    popup
      .setMessageEnabled(false)
      .resetOptionalViews()
      .setMessage(msg)
      .setMessagePadding(0, msgPadding, 0, msgPadding)
      .setMessageTextSize(msgTextSize)
      .setMessageTextColor(msgColor)
      .setLeftButtonText(leftBtnText)
      .setLeftButtonTextSize(btnTextSize)
      .setLeftButtonTextColor(btnColor)
      .setLeftButtonPadding(0, btnPadding, 0, btnPadding)
      .setLeftButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (leftListener != null) leftListener.onClick(v);
          popup.dismiss();
        }
      })
      .setRightButtonText(rightBtnText)
      .setRightButtonTextSize(btnTextSize)
      .setRightButtonTextColor(btnColor)
      .setRightButtonPadding(0, btnPadding, 0, btnPadding)
      .setRightButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Same wrapping as the left button: the caller's listener runs first, then the popup
          // closes.
          if (rightListener != null) rightListener.onClick(v);
          popup.dismiss();
        }
      })
      .showPopupWindow();
  }

  /**
   * Shows a title, a message and one button in a panel inset by space_128px on each side. The
   * title's top padding reuses btnPadding. The message gets space_30px padding on the left, right
   * and bottom but none on top, so it sits directly under the title.
   */
  public static void showWithTitle(Activity activity,
                                String title,
                                String msg,
                                String btnText,
                                final View.OnClickListener listener,
                                boolean cancelable) {
    Resources resources = AppContext.getInstance().getResources();

    int marginLR = resources.getDimensionPixelSize(R.dimen.space_128px);
    int btnPadding = resources.getDimensionPixelSize(R.dimen.space_36px);
    int msgPaddingLR = resources.getDimensionPixelSize(R.dimen.space_30px);
    int titlePaddingTop = resources.getDimensionPixelSize(R.dimen.space_8);
    int titlePaddingBottom = resources.getDimensionPixelSize(R.dimen.space_5);
    int titleSize = resources.getDimensionPixelSize(R.dimen.font_30px);
    int titleColor = resources.getColor(R.color.color_14);
    int msgTextSize = resources.getDimensionPixelSize(R.dimen.font_24px);
    int msgColor = resources.getColor(R.color.color_6);

    int btnTextSize = resources.getDimensionPixelSize(R.dimen.font_32px);
    int btnColor = resources.getColor(R.color.main_color);

    final AlertPopup popup = AlertPopup.getInstance(activity);
    if (!cancelable) {
      popup.getClickToDismissView().setOnClickListener(null);
    }
    // setPanelMargins and setTitle must follow resetOptionalViews, which would otherwise restore
    // the layout's margins and title visibility.
    popup
      .setMessageEnabled(false)
      .resetOptionalViews()
      .setPanelMargins(marginLR, 0, marginLR, 0)
      .setTitle(title)
      .setTitlePadding(0, btnPadding, 0, titlePaddingBottom)
      .setTitleTextSize(titleSize)
      .setTitleColor(titleColor)
      .setMessage(msg)
      .setMessagePadding(msgPaddingLR, 0, msgPaddingLR, msgPaddingLR)
      .setMessageTextSize(msgTextSize)
      .setMessageTextColor(msgColor)
      .setMessageLineSpacing(0f, 1.1f)
      .hideRightButton()
      .setLeftButtonText(btnText)
      .setLeftButtonTextSize(btnTextSize)
      .setLeftButtonTextColor(btnColor)
      .setLeftButtonPadding(0, btnPadding, 0, btnPadding)
      .setLeftButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) listener.onClick(v);
          popup.dismiss();
        }
      })
      .showPopupWindow();
  }

  /**
   * Same layout as showWithTitle plus a right button; here the title colour is black and the
   * message uses color_14.
   */
  public static void showWithTitleTwoButtons(Activity activity,
                                          String title,
                                          String msg,
                                          String leftBtnText,
                                          final View.OnClickListener leftListener,
                                          String rightBtnText,
                                          final View.OnClickListener rightListener,
                                          boolean cancelable) {
    Resources resources = AppContext.getInstance().getResources();

    int marginLR = resources.getDimensionPixelSize(R.dimen.space_128px);
    int btnPadding = resources.getDimensionPixelSize(R.dimen.space_36px);
    int msgPaddingLR = resources.getDimensionPixelSize(R.dimen.space_30px);
    int titlePaddingBottom = resources.getDimensionPixelSize(R.dimen.space_5);
    int titleSize = resources.getDimensionPixelSize(R.dimen.font_30px);
    int titleColor = resources.getColor(R.color.black);
    int msgTextSize = resources.getDimensionPixelSize(R.dimen.font_24px);
    int msgColor = resources.getColor(R.color.color_14);

    int btnTextSize = resources.getDimensionPixelSize(R.dimen.font_32px);
    int btnColor = resources.getColor(R.color.main_color);

    final AlertPopup popup = AlertPopup.getInstance(activity);
    if (!cancelable) {
      popup.getClickToDismissView().setOnClickListener(null);
    }
    // As in showWithTitle, the reset must come before the margin and title setters.
    popup
      .setMessageEnabled(false)
      .resetOptionalViews()
      .setPanelMargins(marginLR, 0, marginLR, 0)
      .setTitle(title)
      .setTitlePadding(0, btnPadding, 0, titlePaddingBottom)
      .setTitleTextSize(titleSize)
      .setTitleColor(titleColor)
      .setMessage(msg)
      .setMessagePadding(msgPaddingLR, 0, msgPaddingLR, msgPaddingLR)
      .setMessageTextSize(msgTextSize)
      .setMessageTextColor(msgColor)
      .setMessageLineSpacing(0f, 1.1f)
      .setLeftButtonText(leftBtnText)
      .setLeftButtonTextSize(btnTextSize)
      .setLeftButtonTextColor(btnColor)
      .setLeftButtonPadding(0, btnPadding, 0, btnPadding)
      .setLeftButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (leftListener != null) leftListener.onClick(v);
          popup.dismiss();
        }
      })
      .setRightButtonText(rightBtnText)
      .setRightButtonTextSize(btnTextSize)
      .setRightButtonTextColor(btnColor)
      .setRightButtonPadding(0, btnPadding, 0, btnPadding)
      .setRightButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (rightListener != null) rightListener.onClick(v);
          popup.dismiss();
        }
      })
      .showPopupWindow();
  }

  /**
   * Shows an icon, a title, a message and one button. The icon is a square of space_64px with
   * space_40px above it. space_36px serves both as the message's bottom padding and as the
   * button's top and bottom padding. The panel margins stay at the layout values restored by
   * resetOptionalViews.
   */
  public static void showWithIcon(Activity activity,
                                  int iconRes,
                                  String title,
                                  String msg,
                                  String btnText,
                                  final View.OnClickListener listener,
                                  boolean cancelable) {

    Resources resources = AppContext.getInstance().getResources();

    int iconW = resources.getDimensionPixelSize(R.dimen.space_64px);
    int iconMT = resources.getDimensionPixelSize(R.dimen.space_40px);
    int iconMB = resources.getDimensionPixelSize(R.dimen.space_36px);
    int titlePaddingTop = resources.getDimensionPixelSize(R.dimen.space_8);
    int titlePaddingBottom = resources.getDimensionPixelSize(R.dimen.space_5);
    int titleSize = resources.getDimensionPixelSize(R.dimen.font_30px);
    int titleColor = resources.getColor(R.color.color_6);
    int msgTextSize = resources.getDimensionPixelSize(R.dimen.font_24px);
    int msgColor = resources.getColor(R.color.color_8);

    int btnTextSize = resources.getDimensionPixelSize(R.dimen.font_32px);
    int btnColor = resources.getColor(R.color.main_color);

    final AlertPopup popup = AlertPopup.getInstance(activity);
    if (!cancelable) {
      popup.getClickToDismissView().setOnClickListener(null);
    }
    // setTopImage must follow resetOptionalViews, or the reset would return the image to its
    // initial visibility.
    popup
      .setMessageEnabled(false)
      .resetOptionalViews()
      .setTopImage(iconRes)
      .setTopImageSize(iconW, iconW)
      .setTopImageMargins(0, iconMT, 0, 0)
      .setTitle(title)
      .setTitlePadding(0, titlePaddingTop, 0, titlePaddingBottom)
      .setTitleTextSize(titleSize)
      .setTitleColor(titleColor)
      .setMessage(msg)
      .setMessagePadding(0, 0, 0, iconMB)
      .setMessageTextSize(msgTextSize)
      .setMessageTextColor(msgColor)
      .hideRightButton()
      .setLeftButtonText(btnText)
      .setLeftButtonTextSize(btnTextSize)
      .setLeftButtonTextColor(btnColor)
      .setLeftButtonPadding(0, iconMB, 0, iconMB)
      .setLeftButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) listener.onClick(v);
          popup.dismiss();
        }
      })
      .showPopupWindow();
  }

}
