/*
 * Drives the security settings through AppRun: setting a first safe code on the number keyboard,
 * changing the safe code and the login password, recovering a forgotten safe code by SMS, and the
 * clock reminder and do-not-disturb page. Each test logs in, walks from the Me tab into the page
 * by taps and activity follows, then checks both the UI and the server store's safe_codes, users
 * and push_disturb rows. The page-opening helpers and safeCodeOf are shared by the tests; setUp
 * gives each test its own run and tearDown stops it. One test replaces a server route so that
 * sending the SMS code fails.
 */
package cn.fenletro.hrbp.feature.set.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.set.MeRun;
import cn.fenletro.hrbp.widget.NumberKeyboardView;

import com.google.gson.JsonObject;

import standin.server.ApiException;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The safe code and the login password; clock reminders and do-not-disturb. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafeJobsTest {

    /**
     * Fresh for each test; its server store backs the safeCodeOf lookups.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Me tab → 设置. */
    private Activity openSettings(MainActivity main) {
        MeRun.openMeTab(main);
        AppRun.tap(main.findViewById(R.id.ll_set));
        return run.follow(main);
    }

    private String safeCodeOf(int employeeId) {
        // Takes the first safe_codes row whose employee_id matches; null when the employee has
        // none.
        JsonObject row = run.server.store().first("safe_codes", r -> r.get("employee_id").getAsInt() == employeeId);
        return row == null ? null : row.get("safe_password").getAsString();
    }

    @Test
    public void setTheSafeCodeForTheFirstTime() throws Exception {
        // This account is employee 102, as the safe-code check at the end of the test reads.
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity settings = openSettings(main);
        AppRun.tap(settings.findViewById(R.id.ll_safe_set));
        Activity safe = run.follow(settings);
        // The tip shows once the security page has loaded its state; after the code is set it is
        // hidden again, as the last assertion checks.
        assertTrue(AppRun.waitFor(() -> safe.findViewById(R.id.tv_tip).isShown(), 8000));
        AppRun.tap(safe.findViewById(R.id.ll_safe_set));
        Activity set = run.follow(safe);
        NumberKeyboardView keyboard = set.findViewById(R.id.am_nkv_keyboard);
        // Six digits complete the first entry and switch the tip to ask for the code a second
        // time.
        MeRun.typeDigits(keyboard, "246810");
        assertEquals("再次输入", ((TextView) set.findViewById(R.id.tv_tip)).getText().toString());
        // A second entry that differs from the first shows the mismatch message.
        MeRun.typeDigits(keyboard, "246811");
        assertTrue(set.findViewById(R.id.tv_msg).isShown());
        // '<0' is then typed; after the dialog is confirmed the stored code is the first entry,
        // 246810.
        MeRun.typeDigits(keyboard, "<0");
        AppRun.capture(set, new File("target/settings/safe_code_set.png"));
        // Confirming the dialog saves the code and finishes the set page.
        assertTrue(AppRun.clickText("知道了"));
        assertEquals("246810", safeCodeOf(102));
        assertTrue(set.isFinishing());
        assertTrue(AppRun.waitFor(() -> !safe.findViewById(R.id.tv_tip).isShown(), 8000));
    }

    @Test
    public void changeTheSafeCodeAndTheLoginPassword_wrongOldOnesShowTheServersMessage() {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity settings = openSettings(main);
        AppRun.tap(settings.findViewById(R.id.ll_safe_set));
        Activity safe = run.follow(settings);
        // Lets the security page load before its rows are tapped.
        AppRun.settle();

        AppRun.tap(safe.findViewById(R.id.ll_safe_set));
        Activity safeCode = run.follow(safe);
        ((EditText) safeCode.findViewById(R.id.edt_code_old)).setText("111111");
        ((EditText) safeCode.findViewById(R.id.edt_code_new)).setText("654321");
        ((EditText) safeCode.findViewById(R.id.edt_code_twice)).setText("654321");
        AppRun.tap(safeCode.findViewById(R.id.btn_commit));
        TextView oldTip = safeCode.findViewById(R.id.tv_tip1);
        // A wrong old code is reported by the server and shown in the tip under the old field, not
        // as a toast.
        assertTrue(AppRun.waitFor(() -> oldTip.isShown() && "原安全码错误".equals(oldTip.getText().toString()), 8000));
        ((EditText) safeCode.findViewById(R.id.edt_code_old)).setText("123456");
        AppRun.tap(safeCode.findViewById(R.id.btn_commit));
        assertTrue(MeRun.toastShows("修改成功"));
        // The save is asynchronous, so employee 101's safe_codes row is polled until it holds the
        // new code.
        assertTrue(AppRun.waitFor(() -> "654321".equals(safeCodeOf(101)), 8000));

        AppRun.tap(safe.findViewById(R.id.ll_login_set));
        Activity password = run.follow(safe);
        ((EditText) password.findViewById(R.id.edt_code_old)).setText("000000");
        ((EditText) password.findViewById(R.id.edt_code_new)).setText("abc12345");
        ((EditText) password.findViewById(R.id.edt_code_twice)).setText("abc12345");
        AppRun.tap(password.findViewById(R.id.btn_commit));
        TextView tip = password.findViewById(R.id.tv_tip1);
        assertTrue(AppRun.waitFor(() -> tip.isShown() && "原密码错误".equals(tip.getText().toString()), 8000));
        ((EditText) password.findViewById(R.id.edt_code_old)).setText("123456");
        AppRun.tap(password.findViewById(R.id.btn_commit));
        // The new password is read straight from the password field of users row 1, the account
        // just logged in.
        assertTrue(AppRun.waitFor(() -> "abc12345".equals(run.server.store().byId("users", 1).get("password").getAsString()), 8000));
    }

    /** Me tab → 档案 → the safe code dialog's 忘记安全码. */
    private Activity openForgetPage(MainActivity main) {
        MeRun.openMeTab(main);
        AppRun.tap(main.findViewById(R.id.ll_archives));
        // The safe-code dialog is a fragment tagged dialog; waiting up to 5 s lets it attach
        // before the lookup below.
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null, 5000);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        AppRun.tap(dialog.getDialog().findViewById(R.id.btn_forget_code));
        Activity forget = run.follow(main);
        return forget;
    }

    @Test
    public void forgotTheSafeCode_smsCodeThenANewOne() {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity forget = openForgetPage(main);
        AppRun.tap(forget.findViewById(R.id.btn_get_code));
        assertTrue(AppRun.waitFor(() -> run.server.store().smsCode("13800000001") != null, 8000));
        ((EditText) forget.findViewById(R.id.edt_security_code)).setText(run.server.store().smsCode("13800000001"));
        Activity reset = run.next(forget);
        ((EditText) reset.findViewById(R.id.edt_code_new)).setText("135790");
        ((EditText) reset.findViewById(R.id.edt_code_twice)).setText("135791");
        AppRun.tap(reset.findViewById(R.id.btn_confirm));
        // Entries that differ are refused by the page itself with a toast.
        assertEquals("两次密码输入不一致", MeRun.toast());
        ((EditText) reset.findViewById(R.id.edt_code_twice)).setText("135790");
        AppRun.tap(reset.findViewById(R.id.btn_confirm));
        // The reset page finishes on success, and the store then holds the new code for employee
        // 101.
        assertTrue(AppRun.waitFor(reset::isFinishing, 8000));
        assertEquals("135790", safeCodeOf(101));
    }

    /** The SMS service refuses the code and the user goes back at once. */
    @Test
    public void forgotTheSafeCode_aRefusedCodeThenBack() {
        // Every send now fails with code 1 and this message, which the app shows as a toast.
        run.server.route("/app_employee_sms_code_send", call -> {
            throw new ApiException(1, "发送过于频繁");
        });
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity forget = openForgetPage(main);
        AppRun.tap(forget.findViewById(R.id.btn_get_code));
        assertTrue(MeRun.toastShows("发送过于频繁"));
        run.back();
        // Nothing is asserted after the looper is run on: the test passes as long as the delayed
        // button reset, running against the destroyed page, does not throw.
        assertTrue(forget.isDestroyed());
        // The button's reset, due 2.5 s after the refusal, finds the page gone.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void clockRemindersAndDoNotDisturb_setEditDeleteReadBack() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity settings = openSettings(main);
        AppRun.tap(settings.findViewById(R.id.ll_notification_set));
        Activity page = run.follow(settings);
        TextView before = page.findViewById(R.id.tv_go);
        TextView after = page.findViewById(R.id.tv_after);
        View messages = page.findViewById(R.id.toggle_msg);
        // The starting values come from the server: five minutes before work, one minute after,
        // and message notifications on.
        assertTrue(AppRun.waitFor(() -> "上班前5分钟".equals(before.getText().toString()), 8000));
        assertEquals("下班后1分钟", after.getText().toString());
        assertTrue(AppRun.waitFor(messages::isSelected, 8000));
        AppRun.capture(page, new File("target/settings/notification_set.png"));

        // Edit: five minutes become ten before work.
        AppRun.tap(page.findViewById(R.id.ll_go));
        // MeRun.pick chooses an option by index; here 1 gives ten minutes, -1 turns the reminder
        // off and 2 gives five minutes.
        MeRun.pick(1);
        assertTrue(AppRun.waitFor(() -> "上班前10分钟".equals(before.getText().toString()), 8000));
        // Delete: the reminder after work is turned off.
        AppRun.tap(page.findViewById(R.id.ll_after));
        MeRun.pick(-1);
        assertTrue(AppRun.waitFor(() -> "关闭提醒".equals(after.getText().toString()), 8000));
        // Set: a new one after work.
        AppRun.tap(page.findViewById(R.id.ll_after));
        MeRun.pick(2);
        assertTrue(AppRun.waitFor(() -> "下班后5分钟".equals(after.getText().toString()), 8000));
        // Do not disturb: message notifications off.
        AppRun.tap(messages);
        assertTrue(AppRun.waitFor(() -> !messages.isSelected(), 8000));

        // Read back: the page opened again shows what the server kept.
        run.back();
        AppRun.tap(settings.findViewById(R.id.ll_notification_set));
        Activity again = run.follow(settings);
        assertTrue(AppRun.waitFor(() -> "上班前10分钟".equals(((TextView) again.findViewById(R.id.tv_go)).getText().toString()), 8000));
        assertEquals("下班后5分钟", ((TextView) again.findViewById(R.id.tv_after)).getText().toString());
        assertTrue(AppRun.waitFor(() -> !again.findViewById(R.id.toggle_msg).isSelected(), 8000));
        // Only the message toggle was changed, so the sign toggle is still on.
        assertTrue(again.findViewById(R.id.toggle_sign).isSelected());
        JsonObject disturb = run.server.store().first("push_disturb", r -> r.get("employee_id").getAsInt() == 101);
        // Turning message notifications off is stored as enabled 0 in employee 101's push_disturb
        // row.
        assertEquals(0, disturb.get("enabled").getAsInt());
    }
}
