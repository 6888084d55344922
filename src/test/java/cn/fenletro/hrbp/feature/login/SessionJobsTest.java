package cn.fenletro.hrbp.feature.login;

import static cn.fenletro.hrbp.AppRun.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.home.WorkHomeFragment;
import cn.fenletro.hrbp.feature.set.safe.CodeForgetFragment;
import cn.fenletro.hrbp.feature.set.safe.CodeResetFrament;

import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The session jobs on the login page and in settings, run as a user does against the stand-in
 * server: log in, forgot password, the forced re-login, log out; and the checks they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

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
    public void logInOpensTheWorkTabOfTheFirstCompany() {
        MainActivity main = run.loginAs("13800000001", "123456");

        assertNotNull(main);
        // 张伟 works for two companies: the reply names the first, and the app takes it.
        assertEquals("芬乐科技", workTitle(main));
        assertEquals(101, UserManager.getEmployeeId2());
        assertEquals(1001, run.server.store().session(UserManager.getToken()).tenantId);
    }

    @Test
    public void theLoginPageRefusesEmptyFieldsAndAWrongPassword() {
        Activity login = run.launch();

        tap(login, R.id.btn_login);
        assertEquals("请输入登录帐号！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_username, "13800000001");
        tap(login, R.id.btn_login);
        assertEquals("请输入登录密码！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_password, "654321");
        tap(login, R.id.btn_login);
        AppRun.waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        AppRun.settle();

        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void forgotPasswordSetsANewOneBySmsCode() {
        Activity login = run.launch();
        tap(login, R.id.btn_forget);
        Activity forget = run.follow(login);
        assertTrue(page(forget) instanceof CodeForgetFragment);

        type(forget, R.id.edt_input_phone, "13800000002");
        tap(forget, R.id.btn_get_code);
        AppRun.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The code the server "sent", as the phone shows it; the sixth digit sends it for checking.
        type(forget, R.id.edt_input_code, run.server.store().smsCode("13800000002"));
        Activity reset = run.next(forget);
        assertTrue(page(reset) instanceof CodeResetFrament);

        type(reset, R.id.edt_code_new, "abc888");
        type(reset, R.id.edt_code_twice, "abc888");
        tap(reset, R.id.btn_confirm);
        AppRun.waitFor(reset::isFinishing, 5000);

        assertTrue(forget.isFinishing());
        assertFalse(login.isFinishing());
        type(login, R.id.edt_username, "13800000002");
        type(login, R.id.edt_password, "123456");
        tap(login, R.id.btn_login);
        AppRun.waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_password, "abc888");
        tap(login, R.id.btn_login);
        run.next(login);
        assertNotNull(run.find(MainActivity.class));
        assertEquals(102, UserManager.getEmployeeId2());
    }

    @Test
    public void theResetPagesCheckTheirFields() {
        Activity login = run.launch();
        tap(login, R.id.btn_forget);
        Activity forget = run.follow(login);

        tap(forget, R.id.btn_get_code);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.edt_input_phone, "13800000002");
        tap(forget, R.id.btn_get_code);
        AppRun.waitFor(() -> run.server.store().smsCode("13800000002") != null, 5000);
        String wrong = run.server.store().smsCode("13800000002").equals("000000") ? "111111" : "000000";
        type(forget, R.id.edt_input_code, wrong);
        AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).peekNextStartedActivity());

        type(forget, R.id.edt_input_code, run.server.store().smsCode("13800000002"));
        Activity reset = run.next(forget);
        tap(reset, R.id.btn_confirm);
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_code_new, "abc888");
        type(reset, R.id.edt_code_twice, "abc889");
        tap(reset, R.id.btn_confirm);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_code_new, "abc");
        type(reset, R.id.edt_code_twice, "abc");
        tap(reset, R.id.btn_confirm);
        assertEquals("请输入6-20位字母数字组和！", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", run.server.store().table("users").get(1).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void aRevokedSessionAsksToLogInAgainAndTheWorkGoesOn() {
        MainActivity main = run.loginAs("13800000001", "123456");
        String oldToken = UserManager.getToken();
        run.server.store().revoke(oldToken);

        // The company switch from the work tab's menu answers -2.
        AppRun.tap(work(main).findViewById(R.id.ll_selected));
        assertTrue(AppRun.clickText("远航贸易"));
        AppRun.pause();
        AppRun.waitFor(() -> AppRun.windowTexts("下线通知").size() > 0, 5000);
        assertTrue(AppRun.windowTexts("下线通知").contains("登录已失效，请重新登录"));
        assertFalse(UserManager.isLoggedIn());

        assertTrue(AppRun.clickText("确定"));
        Activity login = run.follow(main);
        assertTrue(page(login) instanceof LoginFragment);
        type(login, R.id.edt_password, "123456");
        tap(login, R.id.btn_login);
        AppRun.waitFor(login::isFinishing, 5000);
        AppRun.settle();

        // The login lands on 芬乐科技; the page closes onto the same main screen, and the switch
        // goes on with the new session, without a second tap.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(main.isFinishing());
        assertNotEquals(oldToken, UserManager.getToken());
        assertEquals(1002, run.server.store().session(UserManager.getToken()).tenantId);
        assertEquals("远航贸易", workTitle(main));
        assertEquals(201, UserManager.getEmployeeId2());
    }

    @Test
    public void logOutFromSettingsEndsTheSession() {
        MainActivity main = run.loginAs("13800000001", "123456");
        String token = UserManager.getToken();
        tab(main, 2);
        tap(main, R.id.ll_set);
        Activity settings = run.follow(main);

        tap(settings, R.id.btn_exit);
        assertTrue(AppRun.clickText("退出登录"));
        Activity login = run.next(settings);

        assertTrue(page(login) instanceof LoginFragment);
        assertFalse(UserManager.isLoggedIn());
        // The server refuses the old token from now on.
        assertNull(run.server.store().session(token));
    }

    static void tap(Activity activity, int id) {
        AppRun.tap(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        AppRun.idle();
    }

    static void tab(MainActivity main, int index) {
        ViewGroup tabs = main.findViewById(android.R.id.tabs);
        AppRun.tap(tabs.getChildAt(index));
        AppRun.idle();
    }

    /** The company name in the work tab's title. */
    static String workTitle(MainActivity main) {
        return ((TextView) work(main).findViewById(R.id.tv_selected)).getText().toString();
    }

    static View work(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkHomeFragment) {
                return fragment.getView();
            }
        }
        return null;
    }
}
