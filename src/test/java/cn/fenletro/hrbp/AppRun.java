package cn.fenletro.hrbp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Drives the app under Robolectric the way a user does: the stand-in server on a free port with
 * the app pointed at it, the launcher activity, then each activity that the app starts.
 */
public class AppRun {

    /** Tasks on RxJava's IO threads (the requests of the EasyHttp channel) not yet ended. */
    private static final AtomicInteger ioTasks = new AtomicInteger();
    private static final ExecutorService ioThreads = Executors.newCachedThreadPool();

    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private AppRun(StandInServer server) {
        this.server = server;
    }

    /** Starts the stand-in server on a free port and points the app's one setting at it. */
    public static AppRun withServer() throws IOException {
        StandInServer server = StandInServer.start(0, "stubs/server/data.json");
        // Robolectric's MediaPlayer plays only sounds it is told the length of: every sound lasts 1 s.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        System.setProperty("hrbp.api.base", server.baseUrl());
        // RxJava's IO threads run on a pool that counts its tasks, so that settle() sees them.
        java.util.concurrent.Executor counted = task -> {
            ioTasks.incrementAndGet();
            ioThreads.execute(() -> {
                try {
                    task.run();
                } finally {
                    ioTasks.decrementAndGet();
                }
            });
        };
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> io.reactivex.schedulers.Schedulers.from(counted));
        rx.plugins.RxJavaHooks.setOnIOScheduler(scheduler -> rx.schedulers.Schedulers.from(counted));
        // The app keeps the session in static caches, which outlive the previous test's
        // preferences: each test starts logged out, as a fresh install does.
        cn.fenletro.hrbp.bean.UserToken.retrieveByTokenString(null, 0, null).invalidate(null);
        // The fast-click filter remembers the last click on the previous test's clock, which
        // starts again from zero: forget it, or the new test's first clicks are dropped.
        try {
            java.lang.reflect.Field lastClick = cn.fenletro.hrbp.utils.Utils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, -1);
            java.lang.reflect.Field lastDoubleClick = cn.fenletro.hrbp.utils.Utils.class.getDeclaredField("lastDoubleClickTime");
            lastDoubleClick.setAccessible(true);
            lastDoubleClick.setLong(null, -1);
            // FileProvider keeps its roots (the previous test's storage folders) in a static
            // cache: forget them, as a new process does.
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // The update helper is a process-wide singleton holding the previous test's activity
            // and its update prompt: a new process starts without one.
            java.lang.reflect.Field downloads = cn.fenletro.hrbp.utils.DownloadUtils.class.getDeclaredField("instance");
            downloads.setAccessible(true);
            downloads.set(null, null);
            // FileDownloader hands its messages to the main looper in batches, and sends no new
            // batch while one is out: a batch that the previous test's main looper dropped at its
            // end would hold back every later download's messages.
            Object station = com.liulishuo.filedownloader.FileDownloadMessageStation.getImpl();
            for (String batch : new String[] {"disposingList", "waitingQueue"}) {
                java.lang.reflect.Field field = station.getClass().getDeclaredField(batch);
                field.setAccessible(true);
                ((java.util.Collection<?>) field.get(station)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new AppRun(server);
    }

    /** Marks every first-use guide as seen for the account at the server, so no guide covers the pages. */
    public void guidesSeen(String phone) {
        com.google.gson.JsonObject guides = new com.google.gson.JsonObject();
        for (String key : new String[] {"my_attendance", "notice_home_page", "notice_setting", "notice_dialog",
                "my_home_page", "hubble_page_nav", "hubble_page_date", "hubble_page_date_switch",
                "manager_changeMode", "manager_changeCmpany"}) {
            guides.addProperty(key, true);
        }
        com.google.gson.JsonObject settings = new com.google.gson.JsonObject();
        settings.add("guides", guides);
        server.store().first("users", u -> u.get("phone").getAsString().equals(phone)).add("settings", settings);
    }

    /** Launches MainActivity, as the launcher does, then follows what it starts. */
    public Activity launch() {
        return launch(MainActivity.class, new Intent());
    }

    public Activity launch(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return follow(controller.get());
    }

    /** The page that the given one starts, once it has started it (within 15 s, or the test fails). */
    public Activity next(Activity from) {
        if (!waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 15000)) {
            throw new AssertionError("no page started from " + from);
        }
        return follow(from);
    }

    /** Starts each activity that the given one started, in turn, and returns the last one. */
    public Activity follow(Activity from) {
        Activity current = from;
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                controllers.add(controller);
                idle();
                current = controller.get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /**
     * Logs in through the login page, as a user does, and returns the main screen (a first-use
     * guide may stand above it: see {@link #top()}).
     */
    public MainActivity loginAs(String phone, String password) {
        Activity login = launch();
        ((android.widget.EditText) login.findViewById(R.id.edt_username)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.edt_password)).setText(password);
        tap(login.findViewById(R.id.btn_login));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        // The requests that the login sent (the guides already seen among them) are answered
        // before the main screen comes up, as they are on a phone.
        settle();
        follow(login);
        MainActivity main = find(MainActivity.class);
        settle();
        return main;
    }

    /** The system re-creates the page, as after a configuration change; returns the new one. */
    public Activity recreate(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return controller.get();
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** The newest activity that is not finishing. */
    public Activity top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** The newest live activity of the type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> type) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (type.isInstance(activity) && !activity.isFinishing()) {
                return (T) activity;
            }
        }
        return null;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets what the app has under way end (see {@link #settle()}), then the clock run past the
     * app's fast-click filter, and runs the main looper.
     */
    public static void pause() {
        settle();
        SystemClock.sleep(600);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Waits (running the main looper) until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs * 3; // room for a loaded machine
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Waits until the app has nothing under way: no request in flight on its HTTP channels, no
     * task on its background threads, and nothing due on the main looper (which it runs), twice
     * in a row, as a task that one of them hands on may not have reached the other yet.
     */
    public static void settle() {
        int[] quietChecks = {0};
        waitFor(() -> (quietChecks[0] = !busy() && shadowOf(Looper.getMainLooper()).isIdle() ? quietChecks[0] + 1 : 0) >= 2, 10000);
    }

    /** Whether a request or a background task of the app is under way. */
    private static boolean busy() {
        for (OkHttpClient client : clients()) {
            if (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0) {
                return true;
            }
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) staticField(org.kymjs.kjframe.http.KJAsyncTask.class, "EXECUTOR");
        return ioTasks.get() > 0 || tasks.getTaskCount() > tasks.getCompletedTaskCount();
    }

    /** The app's HTTP clients: DataManage's and the EasyHttp channel's. */
    private static List<OkHttpClient> clients() {
        List<OkHttpClient> clients = new ArrayList<>();
        clients.add((OkHttpClient) staticField(cn.fenletro.hrbp.common.DataManage.class, "client"));
        clients.add(com.zhouyou.http.EasyHttp.getOkHttpClient());
        return clients;
    }

    private static Object staticField(Class<?> type, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A tap as a user's finger makes it, after the click filter's pause: the control is scrolled
     * into view where a list or a scrolling page holds it, then a touch down and up lands at its
     * centre, sent to its window, so that a control that is hidden, 0 px or covered there fails.
     * The window is drawn first, as a device does between frames: a scrolling view ends its
     * scroll only while it draws, and until then takes a touch for a drag of its own.
     */
    public static void tap(View view) {
        pause();
        touch(view);
    }

    /** The touch of {@link #tap}, at once: what the app still has under way goes on meanwhile. */
    public static void touch(View view) {
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("not on screen to tap: " + view);
        }
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        View root = view.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        android.graphics.Rect shown = new android.graphics.Rect();
        if (!view.getGlobalVisibleRect(shown) || !shown.intersect(0, 0, root.getWidth(), root.getHeight())
                || !shown.contains((int) x, (int) y)) {
            throw new AssertionError("not on screen to tap (its centre " + x + "," + y + " is out of sight "
                    + shown + " in " + root.getWidth() + "x" + root.getHeight() + "): " + view);
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A list acts on a tap only after the pressed state has shown for a moment (125 ms).
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Taps the row of a list on screen (not a pager's page beside it) that shows the text, as a finger does. */
    public static void tapRow(Activity activity, String text) {
        // A pager's page that a tab has just chosen slides in on the clock.
        View[] row = {null};
        View root = activity.getWindow().getDecorView();
        if (!slide(root, () -> settled(root) && (row[0] = rowOnScreen(root, text)) != null, 5000)) {
            throw new AssertionError("no row " + text);
        }
        tap(row[0]);
    }

    /** Whether every pager under the view rests on its current page. */
    private static boolean settled(View view) {
        if (view instanceof android.support.v4.view.ViewPager) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view;
            if (pager.getScrollX() != pager.getCurrentItem() * pager.getWidth()) {
                return false;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!settled(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean onScreen(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        View root = view.getRootView();
        return view.getGlobalVisibleRect(shown) && shown.intersect(0, 0, root.getWidth(), root.getHeight())
                && shown.width() == view.getWidth();
    }

    private static View rowOnScreen(View view, String text) {
        if (!(view instanceof ViewGroup) || !view.isShown()) {
            return null;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = !(view instanceof android.widget.AdapterView) ? rowOnScreen(child, text)
                    : find(child, text) != null && onScreen(child) ? child : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page a LsSimpleBackActivity shows. */
    @SuppressWarnings("unchecked")
    public static <T extends android.support.v4.app.Fragment> T page(Activity activity) {
        return (T) ((cn.fenletro.hrbp.ui.base.LsSimpleBackActivity) activity).getFragment();
    }

    /** Taps the shown text under the view, once the app has settled; fails when nothing shows it. */
    public static void tapText(View root, String text) {
        settle();
        TextView view = find(root, text);
        if (view == null) {
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            throw new AssertionError("nothing shows \"" + text + "\": " + texts);
        }
        tap(view);
    }

    public static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Hands a finished page's result to the page that opened it, under the request code that page
     * used (pages open pages with like intents, which Robolectric's receiveResult mixes up), and
     * as a copy, as the system's parcel between activities makes it.
     */
    public static void returnResult(Activity finished, Activity opener) {
        int requestCode = shadowOf(opener).getNextStartedActivityForResult().requestCode;
        android.os.Parcel parcel = android.os.Parcel.obtain();
        Intent result = shadowOf(finished).getResultIntent();
        Intent copy = null;
        if (result != null) {
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            copy = Intent.CREATOR.createFromParcel(parcel);
        }
        parcel.recycle();
        shadowOf(opener).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), copy);
        idle();
    }

    /** The download service, built once for the JVM as FileDownloader's own state lives on. */
    private static android.os.IBinder downloads;

    /**
     * Serves FileDownloader's download service in this process: Robolectric connects a bound
     * service only when told its binder. The service is built once: building it takes
     * FileDownloader's download messages over from the app's receiver, which is set back, so
     * that the downloads of every test class in the JVM reach the app.
     */
    public static void serveDownloads() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ComponentName name = new android.content.ComponentName(app, FileDownloadService.SeparateProcessService.class);
        if (downloads == null) {
            MessageSnapshotFlow flow = MessageSnapshotFlow.getImpl();
            Object receiver = null;
            try {
                java.lang.reflect.Field field = MessageSnapshotFlow.class.getDeclaredField("receiver");
                field.setAccessible(true);
                receiver = field.get(flow);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
            downloads = service.onBind(new Intent().setComponent(name));
            if (receiver != null) {
                flow.setReceiver((MessageSnapshotFlow.MessageReceiver) receiver);
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindService(name, downloads);
    }

    /**
     * Waits like {@link #waitFor}, but lets the main looper's clock run as well, for what the app
     * and its libraries post with a delay.
     */
    public static boolean waitWithClock(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            SystemClock.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Lets what slides under the view's window (a row, a drawer, a pager's page) move on the
     * clock, drawing the window frame by frame, until it has arrived; false after the timeout.
     */
    public static boolean slide(View view, BooleanSupplier arrived, long timeoutMs) {
        View root = view.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        return waitWithClock(() -> {
            root.draw(frame);
            return arrived.getAsBoolean();
        }, timeoutMs);
    }

    /** The texts that the activity's window shows, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The root views of every window on screen (activities, dialogs, popups), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the newest window showing this text shows, or an empty list. */
    public static List<String> windowTexts(String shownText) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<String> texts = new ArrayList<>();
            collect(roots.get(i), texts);
            if (texts.contains(shownText)) {
                return texts;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Taps the shown text in the newest window that has it (a dialog's or a popup's button, a
     * menu item), once one shows it; false when none does.
     */
    public static boolean clickText(String text) {
        waitFor(() -> !windowTexts(text).isEmpty(), 5000);
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null) {
                tap(view);
                return true;
            }
        }
        return false;
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The shown text view with exactly this text under the view, or null. */
    public static TextView find(View view, String text) {
        if (view == null || !view.isShown()) {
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

    /** Draws the activity's window into a PNG, and writes its visible texts beside it. */
    public static void capture(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File texts = new File(png.getParentFile(), png.getName().replaceAll("\\.png$", "") + ".txt");
        Files.write(texts.toPath(), String.join("\n", visibleTexts(activity)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Presses back on the newest activity, as a user does. When that ends it, the activity beneath
     * comes to the front again (stopped and restarted, as on a device) and is returned.
     */
    public Activity back() {
        Activity top = top();
        top.onBackPressed();
        idle();
        if (!top.isFinishing()) {
            return top;
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (controller.get() == top) {
                controller.pause().stop().destroy();
            } else if (!controller.get().isFinishing()) {
                controller.pause().stop().restart().resume();
                idle();
                return controller.get();
            }
        }
        return null;
    }

    public void stop() {
        // Ends the activities still alive, newest first, so that what their onDestroy clears
        // (a guide in progress, listeners) does not carry over into the next test.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                if (!controllers.get(i).get().isDestroyed()) {
                    controllers.get(i).destroy();
                }
            } catch (RuntimeException e) {
                // An activity that cannot be ended cleanly is left as it is.
            }
        }
        // Ends the requests still under way and waits for their threads, without running what
        // they hand to the main looper: Robolectric drops that when the test ends, so no answer
        // or callback of this test reaches the next one.
        for (OkHttpClient client : clients()) {
            client.dispatcher().cancelAll();
        }
        long end = System.currentTimeMillis() + 30000;
        while (busy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        server.stop();
    }
}
