/*
 * Covers the work tab's title menu and mode button: switching company, entering demo mode and
 * leaving it, and the home view choice that the server keeps in the user's settings. Each check
 * reads both the UI, through the work fragment found in MainActivity's fragment manager, and the
 * test server's store or UserManager, so a step passes only when client and server agree.
 */
package cn.fenletro.hrbp.feature.home.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.home.WorkHomeFragment;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The work tab's title menu and mode button (HomePresenter), run as a user does against the
 * stand-in server: switch company, enter and leave demo mode, switch between the employee and
 * the manager view.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuJobsTest {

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
    public void switchCompanyFromTheTitleMenu() {
        MainActivity main = run.loginAs("13800000001", "123456");
        // The token is kept to look up this session on the server and, in the demo test, to check
        // that it survives demo mode.
        String token = UserManager.getToken();

        openMenu(main);
        // The open menu lists both companies and the demo entry.
        assertTrue(AppRun.windowTexts("远航贸易").containsAll(java.util.Arrays.asList("芬乐科技", "远航贸易", "演示数据")));
        pick("远航贸易");
        // Waits until the server session has moved to tenant 1002 and the local employee id has
        // become 201.
        AppRun.waitFor(() -> run.server.store().session(token).tenantId == 1002 && UserManager.getEmployeeId2() == 201, 5000);

        assertEquals("远航贸易", title(main));
        assertEquals(1002, run.server.store().session(token).tenantId);
        assertEquals(201, UserManager.getEmployeeId2());
    }

    @Test
    public void enterAndLeaveDemoModeFromTheTitleMenu() {
        MainActivity main = run.loginAs("13800000001", "123456");
        String token = UserManager.getToken();

        openMenu(main);
        pick("演示数据");
        // Choosing demo opens a login page, and the app is already in test mode before any demo
        // login.
        Activity login = run.follow(main);
        assertTrue(AppContext.getInstance().isTestMode());
        assertTrue(AppRun.visibleTexts(login).contains("当前为演示数据登录，点击切换回本公司登录"));
        ((EditText) login.findViewById(R.id.edt_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        AppRun.tap(login.findViewById(R.id.btn_login));
        run.next(login);
        // The demo login starts a new main activity, which is found by its class.
        MainActivity demo = run.find(MainActivity.class);
        AppRun.waitFor(() -> "演示数据".equals(title(demo)), 3000);
        assertEquals("演示数据", title(demo));
        assertEquals(901, UserManager.getEmployeeId2());

        openMenu(demo);
        pick("切换至公司");
        // 切换至公司 leaves demo mode, and the title returns to the own company.
        AppRun.waitFor(() -> "芬乐科技".equals(title(demo)), 3000);

        assertFalse(AppContext.getInstance().isTestMode());
        assertEquals("芬乐科技", title(demo));
        // The own company's session was kept aside and goes on.
        assertEquals(token, UserManager.getToken());
        assertEquals(101, UserManager.getEmployeeId2());
    }

    @Test
    public void theChosenHomeViewIsKeptByTheServer() {
        MainActivity main = run.loginAs("13800000001", "123456");
        assertTrue(work(main).findViewById(R.id.ll_work_layout).isShown());

        AppRun.tap(work(main).findViewById(R.id.btn_change));
        // The main looper runs 2000 ms so the switch and its save request finish before the
        // settings are read.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        AppRun.waitFor(() -> settings().has("home_page_type"), 5000);
        assertTrue(work(main).findViewById(R.id.rl_manager_layout).isShown());
        assertFalse(work(main).findViewById(R.id.ll_work_layout).isShown());
        // The server stores the manager view as home_page_type 2 in the user's settings.
        assertEquals(2, settings().get("home_page_type").getAsInt());

        // Logged in again, the work tab opens on the manager view the server keeps.
        UserToken.getLocalStoredToken().invalidate(null);
        // The stored token is invalidated so that this loginAs logs in afresh, and the work tab
        // must open on the view the server kept.
        MainActivity again = run.loginAs("13800000001", "123456");
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(work(again).findViewById(R.id.rl_manager_layout).isShown());
        assertFalse(work(again).findViewById(R.id.ll_work_layout).isShown());
    }

    private JsonObject settings() {
        // Reads the user row with id 1. A missing settings object gives an empty one, so has()
        // stays false while the test waits.
        JsonObject user = run.server.store().first("users", u -> u.get("id").getAsInt() == 1);
        return user.has("settings") ? user.getAsJsonObject("settings") : new JsonObject();
    }

    private static void openMenu(MainActivity main) {
        // Tapping ll_selected opens the title menu, and idle lets it show before an item is
        // clicked.
        AppRun.tap(work(main).findViewById(R.id.ll_selected));
        AppRun.idle();
    }

    /** Taps a menu item; the menu reports it 200 ms later. */
    private static void pick(String item) {
        // clickText must find the item; the pause covers the menu's delayed report.
        assertTrue(AppRun.clickText(item));
        AppRun.pause();
    }

    private static View work(MainActivity main) {
        // Finds the work tab among MainActivity's fragments and throws if there is none, so
        // callers fail with a clear message instead of a null view.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkHomeFragment) {
                return fragment.getView();
            }
        }
        throw new IllegalStateException("no work tab");
    }

    private static String title(MainActivity main) {
        // tv_selected holds the current company's name, or 演示数据 in demo mode.
        return ((TextView) work(main).findViewById(R.id.tv_selected)).getText().toString();
    }
}
