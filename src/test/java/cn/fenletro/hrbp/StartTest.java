/*
 * Checks that a launch with no stored token ends on an LsSimpleBackActivity hosting LoginFragment
 * and that no MainActivity was reached. Each test gets its own server in setUp, and tearDown stops
 * it.
 */
package cn.fenletro.hrbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.fenletro.hrbp.feature.login.LoginFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts as the start command starts it: without a stored token, on the login page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void aFreshStartShowsTheLoginPage() {
        Activity screen = run.launch();

        assertTrue(screen instanceof LsSimpleBackActivity);
        assertTrue(((LsSimpleBackActivity) screen).getFragment() instanceof LoginFragment);
        assertTrue(AppRun.visibleTexts(screen).contains("登录"));
        // A null from find shows that the launch never went past the login page to the main
        // screen.
        assertEquals(null, run.find(MainActivity.class));
    }
}
