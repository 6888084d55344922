/*
 * Static helpers shared by the apply and approval tests. They cover user taps on native views and
 * the hybrid page's side of the JS bridge: answering the app's recorded calls, calling the app's
 * handlers and posting to the server with the session token. They also find popups, dialogs,
 * fragments and auditor rows. Most helpers end with AppRun.idle or settle so the main looper has
 * run the effects before the test asserts. forgetStarted must come before a tap whose page follow
 * is to open.
 */
package cn.fenletro.hrbp.feature.apply;

import static cn.fenletro.hrbp.AppRun.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.UserManager;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the application and approval job tests do as a user (taps, results of pages opened for a
 * result) and as the hybrid page (answers to the app's calls, the requests the page itself sends).
 */
public final class ApplyRun {

    private ApplyRun() {
    }

    /** Taps the text button on the right of the page's title bar ("提交", ...). */
    public static void tapTitleRight(Activity activity) {
        tap(activity.findViewById(R.id.titlebar_tv_right));
    }

    /** The hybrid page's web view on a screen. */
    public static BridgeWebView web(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** Plays the page answering the app's latest call to its handler. */
    public static void pageAnswers(Activity activity, String handler, String json) {
        // Only the newest call to the handler is answered. When there was none, the error lists
        // every call the app did make, to show what happened instead.
        BridgeWebView.PageCall call = web(activity).getLastCallToPage(handler);
        if (call == null) {
            throw new AssertionError("the app did not call the page's " + handler + ": " + web(activity).getCallsToPage());
        }
        call.respond(json);
        // idle runs the app's reaction to the answer on the main looper before the test goes on.
        AppRun.idle();
    }

    /** Plays the page calling one of the app's handlers with its JSON. */
    public static void pageCalls(Activity activity, String handler, String json) {
        // The null callback drops any answer from the app; pageCallsForAnswer is the variant that
        // keeps it.
        web(activity).callNativeHandler(handler, json, null);
        AppRun.idle();
    }

    /**
     * Forgets the pages started so far that the run did not open (Robolectric keeps one list for
     * the whole app), so that the next follow opens what the next tap starts.
     */
    public static void forgetStarted(Activity any) {
        // Each getNextStartedActivity call removes one intent, so the loop ends when the list is
        // empty.
        while (shadowOf(any).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Waits until the latest toast is the text; true if it came. */
    public static boolean toastShows(String text) {
        // The latest toast must equal the text exactly for up to eight seconds, so a later toast
        // can hide one that matched.
        return AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
    }

    /** The content of the newest popup window that shows, else the newest dialog's window, or null. */
    public static View popupOrDialog(Activity activity) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A dismissed popup is skipped and the dialog is tried, so a popup closed earlier does not
        // hide a dialog shown after it.
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        return dialogWindow();
    }

    /** The view of the auditor choice that the auditor page shows. */
    public static View dialogRoot(Activity choose) {
        AppRun.settle();
        // The auditor page holds its choice as a child DialogFragment tagged dialog; settling
        // first lets the fragment transaction run so the view exists.
        DialogFragment dialog = (DialogFragment) page(choose).getChildFragmentManager().findFragmentByTag("dialog");
        return dialog.getView();
    }

    /** Picks the auditor of that name on the auditor page. */
    public static void pickAuditor(Activity choose, String name) {
        View row = find(dialogRoot(choose), name);
        if (row == null) {
            throw new AssertionError("the auditor page does not list " + name);
        }
        // Climbs from the matched text view to the RecyclerView's direct child, which is the row
        // that takes the tap.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
    }

    /** The window of the newest dialog that shows, or null. */
    public static View dialogWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that was dismissed counts as no dialog.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /**
     * Plays the hybrid page sending its own request to the server (the pages post JSON with the
     * session's token): returns the reply {code, msg, data}.
     */
    public static JsonObject pagePost(AppRun run, String path, JsonObject body) throws IOException {
        // The token travels inside the JSON body, not in a header, and it replaces any token
        // property the caller set.
        body.addProperty("token", UserManager.getToken());
        HttpURLConnection connection = (HttpURLConnection) new URL(run.server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here for an HTTP error status, so only replies with
        // a success status reach the parser.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Draws a window (a dialog's, a popup's) into a PNG, to look at. */
    public static void captureView(View root, File png) throws IOException {
        // Math.max(1, ...) keeps createBitmap working for a view that has not been laid out and
        // measures 0 wide or high.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Parent folders are created so that the first capture into a new folder can be written.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens a panel of the main screen's work tab ("我的申请", "审批抄送") and returns its page. */
    public static Activity openPanel(AppRun run, Activity main, String panel) {
        // Waits up to five seconds for the panel's text to appear, but the result is not checked
        // before tapping.
        AppRun.waitFor(() -> find(main.getWindow().getDecorView(), panel) != null, 5000);
        forgetStarted(main);
        tapText(main, panel);
        Activity page = run.follow(main);
        AppRun.settle();
        return page;
    }

    /** The fragment of that type anywhere on the screen (the tabs of a pager page). */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        T found = fragmentIn(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " on " + activity);
        }
        return found;
    }

    private static <T extends Fragment> T fragmentIn(android.support.v4.app.FragmentManager manager, Class<T> type) {
        // The search is depth-first: each fragment is tested before its children, so an outer
        // match wins over a nested one, and null entries are skipped.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = fragmentIn(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Waits until the view shows (or no longer shows) the text. */
    public static boolean waitShown(View root, String text, boolean shown) {
        // With shown false it waits for the text to disappear; either way it gives up after eight
        // seconds.
        return AppRun.waitFor(() -> (find(root, text) != null) == shown, 8000);
    }

    /** Plays the page calling one of the app's handlers; returns where the app's answer lands. */
    public static String[] pageCallsForAnswer(Activity activity, String handler, String json) {
        // The one-element array lets the callback store the answer after this method returns; it
        // stays null until the app answers, and callers wait on that.
        String[] answer = new String[1];
        web(activity).callNativeHandler(handler, json, new com.github.lzyzsd.jsbridge.CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                answer[0] = data;
            }
        });
        AppRun.idle();
        return answer;
    }
}
