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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Drives the app under Robolectric the way a user does: the stand-in server on a free port with
 * the app pointed at it, the launcher activity, then each activity that the app starts.
 */
public class AppRun {

    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private AppRun(StandInServer server) {
        this.server = server;
    }

    /** Starts the stand-in server on a free port and points the app's one setting at it. */
    public static AppRun withServer() throws IOException {
        StandInServer server = StandInServer.start(0, "stubs/server/data.json");
        System.setProperty("hrbp.api.base", server.baseUrl());
        return new AppRun(server);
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
        pause();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        follow(login);
        MainActivity main = find(MainActivity.class);
        waitFor(() -> false, 500);
        return main;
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

    /** Lets the clock run past the app's fast-click filter, then runs the main looper. */
    public static void pause() {
        SystemClock.sleep(600);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Waits (running the main looper) until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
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

    public void stop() {
        server.stop();
    }
}
