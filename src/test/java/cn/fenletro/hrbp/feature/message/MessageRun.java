/*
 * Test helpers that drive the main screen's message tab as a user would, by tapping tabs, list
 * rows and recycler items, then reading back badges, unread counts and toasts. Rows are found by
 * searching a list's attached children for a view that shows a given text, so only rows laid out
 * right now can be found. openRow and openItem tap a row, take the activity that the tap started
 * from the AppRun, and settle before returning it, so callers get a page that is ready to read.
 * openMessageTab chains guide skipping, login, IM sign-out and the tab switch, then waits for the
 * notification list to fill.
 */
package cn.fenletro.hrbp.feature.message;

import static cn.fenletro.hrbp.AppRun.find;
import static cn.fenletro.hrbp.AppRun.tap;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;

import com.hyphenate.chat.EMClient;

import org.robolectric.shadows.ShadowToast;

/** The message tab's screens driven as a user does: taps land as touches on the window. */
public final class MessageRun {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private MessageRun() {
    }

    /**
     * Logs 张伟 in, with the IM signed out (the message tab then lists the app's notifications),
     * and opens the message tab.
     */
    static MainActivity openMessageTab(AppRun run) {
        run.guidesSeen("13800000001");
        MainActivity main = run.loginAs("13800000001", "123456");
        // Runs after login and before the tab opens, so the tab builds its list with the IM signed
        // out.
        EMClient.getInstance().logout(false);
        openTab(main, 1);
        // Waits up to 8000 ms for the "工资条" row. The wait's result is not checked, so on a timeout
        // the activity is still returned and a later lookup fails instead.
        AppRun.waitFor(() -> row(main, "工资条") != null, 8000);
        return main;
    }

    /** Taps a tab of the main screen (0 work, 1 messages, 2 me). */
    public static void openTab(MainActivity main, int index) {
        // Index counts tab indicators in the widget's order. The settle afterwards runs queued
        // work, so callers read the screen only once it has caught up.
        tap(((TabHost) main.findViewById(R.id.tab_host)).getTabWidget().getChildAt(index));
        AppRun.settle();
    }

    /** The notification list's row of a category, or null. */
    static View row(Activity main, String name) {
        return row(main, R.id.lv_notification, name);
    }

    /** The row of the main screen's list (the notifications' or the conversations') that shows the name, or null. */
    public static View row(Activity main, int listId, String name) {
        ListView list = main.findViewById(listId);
        // The null check in the loop condition makes a page without this list return null instead
        // of throwing. Only children attached now are scanned, so a row scrolled out of view is
        // not found.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                // Returns the whole row, not the text view that matched, so callers can tap it or
                // look up its count inside it.
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The unread count that a category's row shows ("" when it shows none). */
    static String rowCount(Activity main, String name) {
        // Throws NullPointerException when no row shows the name, so the category must already be
        // listed.
        TextView count = row(main, name).findViewById(R.id.ctiv_num);
        // isShown is false when the view or any ancestor is hidden, so a hidden count reads as ""
        // even if it still holds an old number.
        return count.isShown() ? count.getText().toString() : "";
    }

    /** The message tab's badge ("" when it shows none). */
    public static String tabBadge(Activity main) {
        TabHost host = main.findViewById(R.id.tab_host);
        // Child 1 is the message tab's indicator, the same index that openTab uses for messages.
        TextView tip = host.getTabWidget().getChildAt(1).findViewById(R.id.ctiv_tip);
        return tip.isShown() ? tip.getText().toString() : "";
    }

    /** Taps a category's row (the list's item click, as its tap makes) and returns the page that it opens. */
    static Activity openRow(AppRun run, Activity main, String name) {
        return openRow(run, main, R.id.lv_notification, name);
    }

    /** Taps a row of the main screen's list, as {@link #openRow(AppRun, Activity, String)}, and returns the page that it opens. */
    public static Activity openRow(AppRun run, Activity main, int listId, String name) {
        tap(row(main, listId, name));
        // run.next returns the activity that the tap started from main. The settle after it lets
        // that page's first load run.
        Activity page = run.next(main);
        AppRun.settle();
        return page;
    }

    /** The list that the page shows (of a pager, the visible page's). */
    static RecyclerView list(Activity page) {
        return list(page.getWindow().getDecorView());
    }

    private static RecyclerView list(View view) {
        // A RecyclerView qualifies only when it and its ancestors are visible and some part of it
        // is on screen. A pager's off-screen pages lie outside its bounds, so their lists are
        // passed over and the visible page's list is chosen.
        if (view instanceof RecyclerView && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (RecyclerView) view;
        }
        // The search is depth-first in child order, and the first qualifying list wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the page's list to the item that shows the text, and taps it. */
    static void tapItem(Activity page, String text) {
        RecyclerView list = list(page);
        // The item count is read again on every pass. Each position is scrolled to and idled
        // first, because findViewHolderForAdapterPosition returns null for a position that has not
        // been laid out.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppRun.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // A position whose holder is still unbound after the idle is skipped, not retried.
            if (holder != null && find(holder.itemView, text) != null) {
                tap(holder.itemView);
                return;
            }
        }
        // Reached once every position has been tried, and at once when the adapter is empty.
        throw new AssertionError("no item shows \"" + text + "\"");
    }

    /** Taps an item of the page's list and returns the page that it opens. */
    static Activity openItem(AppRun run, Activity page, String text) {
        tapItem(page, text);
        Activity target = run.next(page);
        AppRun.settle();
        return target;
    }

    /**
     * Returns the latest toast of the whole run, not of this page, so a toast from an earlier step
     * still counts.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

}
