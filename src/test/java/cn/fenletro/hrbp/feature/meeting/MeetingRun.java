/*
 * Shared steps for the meeting tests. openPanel logs in and reaches a work-panel page, while shows
 * and toasted poll the screen and Robolectric's toast record for up to 5000 ms. tapDay finds a
 * calendar day and touches it, using collect to find the month views anywhere in the view tree.
 * shows saves a screenshot before failing, so a missing text can be checked against the picture.
 */
package cn.fenletro.hrbp.feature.meeting;

import static cn.fenletro.hrbp.AppRun.find;
import static cn.fenletro.hrbp.AppRun.tapText;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.widget.calendarlistview.BaseDayData;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

/** Steps a user takes on the work tab's meeting, schedule and notice pages. */
public final class MeetingRun {

    /**
     * The path is relative to the directory the tests run in, and screenshots from every meeting
     * test land here.
     */
    static final File SHOTS = new File("target/meetings");

    private MeetingRun() {
    }

    /** Logs in, swipes the work panel to its second page and taps the panel item. */
    public static Activity openPanel(AppRun run, String phone, String item) {
        MainActivity main = run.loginAs(phone, "123456");
        // The panel's first page is ready once its mail item's text appears, and that text is then
        // the handle for finding the pager.
        AppRun.waitFor(() -> find(main.getWindow().getDecorView(), "我的邮箱") != null, 5000);
        View view = find(main.getWindow().getDecorView(), "我的邮箱");
        // Climbs from the text's view up to the nearest enclosing ViewPager. If none encloses it,
        // the climb runs past the views and the cast fails.
        while (!(view instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        ((ViewPager) view).setCurrentItem(1, false);
        tapText(main, item);
        return run.next(main);
    }

    /** Waits until the screen shows the text; on timeout fails with what it shows (and a PNG). */
    public static void shows(Activity activity, String text) throws Exception {
        // On failure, the message lists every visible text, which shows what was on screen
        // instead.
        if (!AppRun.waitFor(() -> AppRun.visibleTexts(activity).contains(text), 5000)) {
            AppRun.capture(activity, new File(SHOTS, "failed.png"));
            throw new AssertionError("no \"" + text + "\" in " + AppRun.visibleTexts(activity));
        }
    }

    /** Waits until a toast with this text has shown. */
    public static boolean toasted(String text) {
        // showedToast looks at every toast shown so far, so a toast with the same text from an
        // earlier step also counts.
        return AppRun.waitFor(() -> ShadowToast.showedToast(text), 5000);
    }

    /** Taps a day ("yyyy-MM-dd") on the calendar page, where the month view draws it. */
    public static void tapDay(Activity calendar, String date) throws Exception {
        List<View> months = new ArrayList<>();
        collect(calendar.getWindow().getDecorView(), "CalendarMonthView", months);
        for (View month : months) {
            // getDayAt maps a point in the month view to the day drawn there, or to null between
            // days. It is called by reflection because the month view's type is found only by
            // name.
            Method dayAt = month.getClass().getMethod("getDayAt", float.class, float.class);
            dayAt.setAccessible(true);
            // Probes every fourth pixel, row by row, and taps the first matching point. A month
            // view 720 pixels wide, for example, takes 180 probes per row.
            for (int y = 0; y < month.getHeight(); y += 4) {
                for (int x = 0; x < month.getWidth(); x += 4) {
                    BaseDayData day = (BaseDayData) dayAt.invoke(month, (float) x, (float) y);
                    if (day != null && date.equals(day.getDateText())) {
                        AppRun.pause();
                        long now = SystemClock.uptimeMillis();
                        // A down and then an up at the same point, 50 ms apart in event time, make
                        // a tap that the month view handles as picking that day.
                        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                        AppRun.idle();
                        return;
                    }
                }
            }
        }
        // Reached when no month view drew the day, for example when the date lies outside the
        // months shown.
        throw new AssertionError("no day " + date + " on the calendar");
    }

    /**
     * Walks the tree depth-first and matches on the simple class name only, so any class with that
     * simple name counts.
     */
    private static void collect(View view, String typeName, List<View> out) {
        if (view.getClass().getSimpleName().equals(typeName)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), typeName, out);
            }
        }
    }

}
