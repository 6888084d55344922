package cn.fenletro.hrbp.feature.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.HelperActivity;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** The contacts screens driven as a user does: taps land as touches on the window. */
final class ContactRun {

    private ContactRun() {
    }

    /** Logs 张伟 in with the first-use guides seen, and opens the message tab's contacts page. */
    static MainActivity openContacts(AppRun run) {
        JsonObject user = run.server.store().first("users", u -> u.get("phone").getAsString().equals("13800000001"));
        JsonObject guides = new JsonObject();
        for (String key : new String[] {HelperActivity.KEY_MY_ATTENDANCE, HelperActivity.KEY_NOTICE_HOME_PAGE,
                HelperActivity.KEY_NOTICE_SETTING, HelperActivity.KEY_NOTICE_DIALOG, HelperActivity.KEY_MY_HOME_PAGE,
                HelperActivity.KEY_HUBBLE_PAGE_NAV, HelperActivity.KEY_HUBBLE_PAGE_DATE,
                HelperActivity.KEY_HUBBLE_PAGE_DATE_SWITCH, HelperActivity.KEY_MANAGER_CHANGE_MODE,
                HelperActivity.KEY_MANAGER_CHANGE_COMPANY}) {
            guides.addProperty(key, true);
        }
        JsonObject settings = new JsonObject();
        settings.add("guides", guides);
        user.add("settings", settings);
        MainActivity main = run.loginAs("13800000001", "123456");
        AppRun.pause();
        tap(((TabHost) main.findViewById(R.id.tab_host)).getTabWidget().getChildAt(1));
        AppRun.settle();
        return main;
    }

    /** Taps the message tab's "通讯录" title and lets the pager scroll to the contacts page. */
    static void showContacts(MainActivity main) {
        tapText(main, "通讯录");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.settle();
    }

    /**
     * A tap: a touch down and up at the middle of the view, sent to its window. The window is
     * drawn first, as a device does between frames: a scrolling view ends its scroll only while it
     * draws, and until then it takes a touch for a drag of its own.
     */
    static void tap(View view) {
        View window = view.getRootView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Taps the shown text after the click filter's pause; fails when nothing shows it. */
    static void tapText(Activity activity, String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\": " + AppRun.visibleTexts(activity));
        }
        AppRun.pause();
        tap(view);
    }

    /** Taps the list row that shows the text: the list's item click, as its tap makes. */
    static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no row shows \"" + text + "\": " + AppRun.visibleTexts(activity));
        }
        View row = view;
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        AppRun.pause();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppRun.idle();
    }

    /** Taps the list row that shows the text and returns the page that it opens. */
    static Activity openRow(AppRun run, Activity from, String text) {
        tapRow(from, text);
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000);
        Activity page = run.follow(from);
        AppRun.settle();
        return page;
    }

    /** Taps the text and returns the page that the tap opens. */
    static Activity open(AppRun run, Activity from, String text) {
        tapText(from, text);
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000);
        Activity page = run.follow(from);
        AppRun.settle();
        return page;
    }

    /** The shown text view with exactly this text under the view, or null. */
    static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    static Object fragment(Activity page) {
        return page instanceof LsSimpleBackActivity ? ((LsSimpleBackActivity) page).getFragment() : null;
    }
}
