/*
 * Checks the first-use guide flow against the local server. The first login opens the
 * manager_changeMode guide above the main screen, and the server's store marks it as seen. After
 * the guide is tapped away, the local session and login cache are wiped and the same account logs
 * in again. The guide state then comes only from the server, so the main screen must come up with
 * no guide above it.
 */
package cn.fenletro.hrbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import cn.fenletro.hrbp.bean.UserToken;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-use guides: shown once, kept as seen by the server, not shown again. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh harness: its own server, with static state reset.
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so no page or request carries over into the next test.
        run.stop();
    }

    @Test
    public void aGuideShowsOnceAndTheServerRemembersIt() {
        run.loginAs("13800000001", "123456");
        Activity guide = run.top();
        assertTrue(guide instanceof HelperActivity);
        assertEquals("manager_changeMode", guide.getIntent().getStringExtra(HelperActivity.EXTRA_TYPE));
        JsonObject user = run.server.store().first("users", u -> u.get("id").getAsInt() == 1);
        // The flag is already set on the server while the guide is still showing, so showing the
        // guide is what reported it.
        assertTrue(user.getAsJsonObject("settings").getAsJsonObject("guides").get("manager_changeMode").getAsBoolean());

        AppRun.tap(guide.findViewById(R.id.btn_manager_help1));
        AppRun.idle();
        assertTrue(guide.isFinishing());

        // On another phone (nothing kept locally) the guide state comes from the server.
        UserToken.getLocalStoredToken().invalidate(null);
        // Clearing these preferences removes the guide flags kept on the phone, so any flag that
        // returns must come from the server.
        AppContext.getInstance().getSharedPreferences("login_cache1", Context.MODE_PRIVATE).edit().clear().commit();
        Activity login = run.launch();
        ((EditText) login.findViewById(R.id.edt_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        AppRun.tap(login.findViewById(R.id.btn_login));
        // The wait ends when the next page has started and the flag is back in the local cache, up
        // to 15 s of real time.
        AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && AppContext.getInstance()
                .getSharedPreferences("login_cache1", Context.MODE_PRIVATE).getBoolean("manager_changeMode", false), 5000);
        run.follow(login);
        AppRun.settle();

        // A HelperActivity on top would mean the guide was shown again.
        assertTrue(run.top() instanceof MainActivity);
    }
}
