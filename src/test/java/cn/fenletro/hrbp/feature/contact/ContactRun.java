/*
 * Helpers that bring up the contacts screens for ContactJobsTest and move between pages. Each tap
 * goes through AppRun, run.next picks up the page the tap started, and AppRun.settle lets that
 * page finish loading before the caller reads it. openContacts comes first, since it logs in and
 * opens the tab the other helpers work on.
 */
package cn.fenletro.hrbp.feature.contact;

import static cn.fenletro.hrbp.AppRun.tap;
import static cn.fenletro.hrbp.AppRun.tapText;

import android.app.Activity;
import android.widget.TabHost;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;


import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** The contacts screens driven as a user does: taps land as touches on the window. */
public final class ContactRun {

    private ContactRun() {
    }

    /** Logs 张伟 in with the first-use guides seen, and opens the message tab's contacts page. */
    static MainActivity openContacts(AppRun run) {
        run.guidesSeen("13800000001");
        MainActivity main = run.loginAs("13800000001", "123456");
        // Tab 1 is the message tab.
        tap(((TabHost) main.findViewById(R.id.tab_host)).getTabWidget().getChildAt(1));
        AppRun.settle();
        return main;
    }

    /** Taps the message tab's "通讯录" title and lets the pager scroll to the contacts page. */
    static void showContacts(MainActivity main) {
        tapText(main, "通讯录");
        // Gives the pager one second of main-looper time to scroll before settling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.settle();
    }

    /** Taps the list row that shows the text and returns the page that it opens. */
    static Activity openRow(AppRun run, Activity from, String text) {
        AppRun.tapRow(from, text);
        Activity page = run.next(from);
        AppRun.settle();
        return page;
    }

    /** Taps the text and returns the page that the tap opens. */
    public static Activity open(AppRun run, Activity from, String text) {
        tapText(from, text);
        Activity page = run.next(from);
        AppRun.settle();
        return page;
    }

}
