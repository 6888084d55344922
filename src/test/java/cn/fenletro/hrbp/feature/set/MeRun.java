/*
 * Helpers for the Me tab's tests that act as a user does: they open the tab, find grids, tap
 * title-bar text, read toasts and popups, and drive two custom widgets. The wheel picker and the
 * number keyboard get raw MotionEvents at positions worked out from the widget's size, so both
 * need a laid-out view. For that reason pick waits for the popup to show and for its wheel to get
 * a height before it turns anything. Each touch is a DOWN and an UP at one point, followed by
 * main-looper time so the widget's click or scroll handling runs.
 */
package cn.fenletro.hrbp.feature.set;

import static cn.fenletro.hrbp.AppRun.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.feature.home.UserHomeFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.NumberKeyboardView;
import cn.fenletro.hrbp.widget.pickview.LoopView;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the Me tab's job tests do as a user: taps, the pickers, the number keyboard, results. */
public final class MeRun {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private MeRun() {
    }

    /** Taps the Me tab of the main screen and returns its page once it has loaded. */
    public static UserHomeFragment openMeTab(MainActivity main) {
        ViewGroup tabs = main.findViewById(android.R.id.tabs);
        // Child 2 of the tab widget is the Me tab.
        AppRun.tap(tabs.getChildAt(2));
        // The wait's result is not checked. If another fragment is still current after 5000 ms,
        // the cast on return throws.
        AppRun.waitFor(() -> main.getCurrentFragment() instanceof UserHomeFragment, 5000);
        AppRun.settle();
        return (UserHomeFragment) main.getCurrentFragment();
    }

    /** The first GridView under the view, or null. */
    public static GridView findGrid(View view) {
        // The search is depth-first in child order, and the first GridView found wins.
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text button on the right of the page's title bar. */
    public static void tapTitleRight(Activity activity) {
        // Works only for pages hosted in LsSimpleBackActivity; any other activity fails the cast.
        tap(((LsSimpleBackActivity) activity).getTitleBuilder().getRightText());
    }

    public static String toast() {
        // Returns the latest toast of the whole run, so it may come from an earlier step.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast is the text; true if it came. */
    public static boolean toastShows(String text) {
        // Polls for up to 8000 ms. An earlier toast with the same text already meets the condition
        // at once.
        return AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
    }

    public static PopupWindow latestPopup() {
        // Returns the last popup that the application's shadow recorded, which may already be
        // dismissed; pick checks isShowing for that reason.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Turns the wheel of a picker by taps on the rows below (rows > 0) or above its middle band,
     * one row a tap, and lets it settle.
     */
    public static void turnWheel(LoopView wheel, int rows) {
        // The sign of rows picks the direction, and rows of 0 sends no touches.
        for (int i = 0; i < Math.abs(rows); i++) {
            // Assumes the wheel shows seven rows of equal height. For example, with a height of
            // 700 the item height is 100, the middle is at 350, and the tap lands at 450 for rows
            // > 0 or 250 for rows < 0.
            float itemHeight = wheel.getHeight() / 7f;
            float y = wheel.getHeight() / 2f + Math.signum(rows) * itemHeight;
            float x = wheel.getWidth() / 2f;
            long now = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // The UP comes 50 ms after the DOWN at the same point, so it reads as a tap, not a
            // drag.
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            // 30 frames of 20 ms give the wheel 600 ms of looper time. computeScroll is called on
            // each frame because no draw pass advances the scroll here.
            for (int frame = 0; frame < 30; frame++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                wheel.computeScroll();
            }
        }
    }

    /** In the open picker, turns the wheel by rows and confirms. */
    public static void pick(int rows) {
        // Waits until the latest popup is a SelectPopWin that is showing, so a popup that was
        // dismissed earlier does not count.
        AppRun.waitFor(() -> latestPopup() instanceof SelectPopWin && latestPopup().isShowing(), 5000);
        SelectPopWin popup = (SelectPopWin) latestPopup();
        // The wheel's height is 0 until it is laid out, and every touch position in turnWheel is
        // worked out from that height.
        AppRun.waitFor(() -> popup.loopView.getHeight() > 0, 3000);
        turnWheel(popup.loopView, rows);
        // With rows of 0, this confirms whatever row the wheel opened on.
        tap(popup.confirmView);
    }

    /**
     * Types digits on the app's number keyboard: one tap on the middle of each key, laid out as
     * the keyboard draws it (1-9 in three rows, 0 in the middle of the fourth, and the delete key,
     * typed as '<', right of it).
     */
    public static void typeDigits(NumberKeyboardView keyboard, String digits) {
        // The keyboard works out its keys when it is first drawn, as on a screen.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, keyboard.getWidth()), Math.max(1, keyboard.getHeight()),
                Bitmap.Config.ARGB_8888);
        // The bitmap is thrown away after the draw. Math.max keeps createBitmap from getting a
        // zero size when the view has not been laid out yet.
        keyboard.draw(new Canvas(bitmap));
        // A 16 px gap is assumed around and between keys: 4 gaps across the 3 columns and 5 gaps
        // down the 4 rows.
        float padding = 16f;
        // For example, a 720 px wide keyboard gives keys (720 − 64) / 3 ≈ 218.7 px wide.
        float keyWidth = (keyboard.getWidth() - padding * 4) / 3;
        float keyHeight = (keyboard.getHeight() - padding * 5) / 4;
        for (char digit : digits.toCharArray()) {
            int column;
            int row;
            if (digit == '0') {
                column = 1;
                row = 3;
            } else if (digit == '<') {
                column = 2;
                row = 3;
            } else {
                // The digits 1 to 9 fill the grid row by row. For example, '5' is offset 4, so
                // column 1 and row 1, and '9' is column 2 and row 2.
                column = (digit - '1') % 3;
                row = (digit - '1') / 3;
            }
            // This is the key's centre. For column 1 with 218.7 px keys, x = 32 + 218.7 + 109.3 =
            // 360, the middle of a 720 px keyboard.
            float x = padding * (column + 1) + keyWidth * column + keyWidth / 2;
            float y = padding * (row + 1) + keyHeight * row + keyHeight / 2;
            long now = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
            // Idling after every key lets the keyboard handle each digit before the next one
            // arrives, so they register in order.
            AppRun.idle();
        }
    }
}
