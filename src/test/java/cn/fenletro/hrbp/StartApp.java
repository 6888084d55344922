package cn.fenletro.hrbp;

import android.app.Activity;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app from a fresh start under Robolectric, against the stand-in
 * server. It leaves target/start/screen.png and target/start/screen.txt (the visible texts). With
 * -Dhrbp.start.login=phone:password it logs in through the login page first and shows the tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun run = AppRun.withServer();
        try {
            Activity screen = run.launch();
            String login = System.getProperty("hrbp.start.login", "");
            if (login.contains(":")) {
                ((EditText) screen.findViewById(R.id.edt_username)).setText(login.split(":", 2)[0]);
                ((EditText) screen.findViewById(R.id.edt_password)).setText(login.split(":", 2)[1]);
                AppRun.pause();
                screen.findViewById(R.id.btn_login).performClick();
                final Activity loginScreen = screen;
                AppRun.waitFor(() -> org.robolectric.Shadows.shadowOf(loginScreen).peekNextStartedActivity() != null, 10000);
                screen = run.follow(screen);
                AppRun.waitFor(() -> false, 3000);
            }
            AppRun.capture(screen, new File("target/start/screen.png"));
            System.out.println("screen: " + screen.getClass().getName() + " -> target/start/screen.png, target/start/screen.txt");
            Activity main = run.find(MainActivity.class);
            if (main != null && main != screen) {
                AppRun.capture(main, new File("target/start/main.png"));
                System.out.println("under it: " + main.getClass().getName() + " -> target/start/main.png, target/start/main.txt");
            }
        } finally {
            run.stop();
        }
    }
}
