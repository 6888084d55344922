/*
 * Runs the app once under Robolectric against the server that AppRun.withServer starts, and saves
 * the top screen to target/start/screen.png. It either launches the app fresh or, when the
 * hrbp.start.login property holds a colon, logs in first. When a MainActivity sits behind a
 * different top screen, that activity is saved too, as main.png. The run is stopped in finally, so
 * the server never outlives the test.
 */
package cn.fenletro.hrbp;

import android.app.Activity;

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
            String login = System.getProperty("hrbp.start.login", "");
            Activity screen;
            if (login.contains(":")) {
                // The split limit of 2 keeps any later colons in the password, so a:b:c logs in
                // phone a with password b:c.
                run.loginAs(login.split(":", 2)[0], login.split(":", 2)[1]);
                screen = run.top();
            } else {
                screen = run.launch();
            }
            AppRun.capture(screen, new File("target/start/screen.png"));
            System.out.println("screen: " + screen.getClass().getName() + " -> target/start/screen.png, target/start/screen.txt");
            Activity main = run.find(MainActivity.class);
            // The check against screen avoids saving the same activity twice when logging in
            // leaves MainActivity on top.
            if (main != null && main != screen) {
                AppRun.capture(main, new File("target/start/main.png"));
                System.out.println("under it: " + main.getClass().getName() + " -> target/start/main.png, target/start/main.txt");
            }
        } finally {
            run.stop();
        }
    }
}
