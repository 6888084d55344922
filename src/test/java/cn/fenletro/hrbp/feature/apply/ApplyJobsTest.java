/*
 * Tests the quick-create menu of MainActivity end to end. Each test logs in a seeded account,
 * opens the menu from iv_new, taps a tile and follows the activity it started. It then plays the
 * hybrid form page through ApplyRun by answering the app's submit call with a form JSON, and
 * checks the toasts, the server's approval_applies table and the page that opens next. Submitting
 * may pass through AuditorSelectFragment, whose result is handed back with returnResult before
 * anything is stored.
 */
package cn.fenletro.hrbp.feature.apply;

import static cn.fenletro.hrbp.AppRun.*;
import static cn.fenletro.hrbp.feature.apply.ApplyRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.approval.AuditorSelectFragment;
import cn.fenletro.hrbp.feature.home.ScannerActivity;
import cn.fenletro.hrbp.feature.mail.MailContainerActivity;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The "+" quick-create menu, applying for leave from it, and a new application from
 * the category list; the auditor choice that submitting rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyJobsTest {

    /**
     * The page's answer to the leave form's submit call: form_id 1 is the form that the leave
     * tile's init call names, and filled holds the field values the page would have collected.
     */
    private static final String LEAVE = "{\"form_id\":1,\"filled\":{\"leave_type\":\"事假\","
            + "\"start_time\":\"2026-12-21 09:00\",\"end_time\":\"2026-12-21 18:00\",\"reason\":\"家中有事\"}}";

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
    public void eachButtonOfTheQuickCreateMenuOpensItsPage() {
        MainActivity main = run.loginAs("13800000001", "123456");
        // The permissions are granted before any tile is tapped, so tiles that check them find
        // them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity menu = openMenu(main);
        assertTrue(AppRun.visibleTexts(menu).containsAll(List.of("邮件", "会议", "请假", "出差", "加班", "补卡", "外出", "其他", "扫一扫", "日志")));
        tap(menu.findViewById(R.id.ll_mail));
        // getNextStartedActivity removes the intent it returns from Robolectric's list, so each
        // call yields the next start; openMenu empties the list first.
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(MailContainerActivity.class.getName(), mail.getComponent().getClassName());
        assertTrue(mail.getBooleanExtra("mail_add", false));
        assertTrue(menu.isFinishing());

        // Each tile needs a fresh menu because tapping one finishes the menu.
        assertEquals(SimpleBackPage.MEETING_LIST.getCode(), pageOpenedBy(openMenu(main), R.id.ll_meeting));
        assertEquals(SimpleBackPage.APPLY_NEW.getCode(), pageOpenedBy(openMenu(main), R.id.ll_other));

        menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_scanner));
        assertEquals(ScannerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());

        menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_log));
        // Unlike reading the intent, follow actually opens the started activity, so its texts can
        // be read.
        Activity report = run.follow(menu);
        assertTrue(String.join(" ", AppRun.visibleTexts(report)).contains("NewReport"));

        // The preset tiles open their server form.
        menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_travel));
        Intent form = shadowOf(menu).getNextStartedActivity();
        // A preset tile does not open a page of its own: it opens APPLY_COMMIT with the form's
        // title and server id (2 here) as extras.
        assertEquals(SimpleBackPage.APPLY_COMMIT.getCode(), form.getIntExtra(LsSimpleBackActivity.KEY_PAGE, 0));
        assertEquals("出差单", form.getStringExtra(ApplyCommitFragment.KEY_TITLE));
        assertEquals(2, form.getIntExtra(ApplyCommitFragment.KEY_FORM_ID, 0));
    }

    @Test
    public void aDisabledFormShowsTheMessageAndStays() {
        // 远航贸易 has switched its overtime form off.
        MainActivity main = run.loginAs("13800000004", "123456");
        Activity menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_overtime));
        // The server's refusal shows as a toast, the menu stays open and no activity is started.
        assertEquals("请假单已停用，请联系流程管理员", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void applyForLeaveChoosesTheAuditorAndOpensTheApplication() throws Exception {
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_leave));
        Activity form = run.follow(menu);
        assertTrue(page(form) instanceof ApplyCommitFragment);
        assertEquals("请假单", ((android.widget.TextView) form.findViewById(R.id.titlebar_tv_title)).getText().toString());
        // The app's init call to the page names form_id 1, so the page loads the leave form.
        assertTrue(web(form).getLastCallToPage("init").getData().contains("\"form_id\":1"));

        // Tapping the title bar's right button makes the app call the page's submit handler, which
        // pageAnswers then answers with LEAVE.
        tapTitleRight(form);
        pageAnswers(form, "submit", LEAVE);
        // This account has someone to approve, so the app opens the auditor page for a result
        // instead of storing the apply at once.
        Activity choose = waitForPage(form);
        assertTrue(page(choose) instanceof AuditorSelectFragment);
        AppRun.capture(choose, new File(System.getProperty("java.io.tmpdir"), "applications/auditor_select.png"));
        pickAuditor(choose, "张伟");
        // The form submits only after returnResult delivers the chosen auditor back to it.
        returnResult(choose, form);

        assertTrue(toastShows("提交成功"));
        JsonObject apply = newestApply();
        // The newest row records proposer 102, the logged-in account, with the chosen auditor 101
        // and status pending.
        assertEquals(102, apply.get("proposer_id").getAsInt());
        assertEquals("pending", apply.get("status").getAsString());
        assertEquals(101, apply.get("auditor_id").getAsInt());
        assertEquals("事假", apply.getAsJsonObject("filled").get("leave_type").getAsString());
        Activity detail = run.follow(form);
        assertTrue(page(detail) instanceof ApprovalDetailFragment);
        String init = web(detail).getLastCallToPage("init").getData();
        // The detail page's init data must carry the new id as a quoted string and the my_pending
        // list name; init is the failure message so a mismatch shows what was sent.
        assertTrue(init, init.contains("\"apply_id\":\"" + apply.get("id").getAsInt() + "\"") && init.contains("my_pending"));
        // The form finishes once the detail page has been opened.
        assertTrue(form.isFinishing());
    }

    @Test
    public void withNoOneToChooseTheApplicationIsSubmittedAtOnce() throws Exception {
        // 张伟 leads 人力资源部 and is the form's own auditor: no one is left to approve.
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_leave));
        Activity form = run.follow(menu);
        tapTitleRight(form);
        pageAnswers(form, "submit", LEAVE);
        assertTrue(toastShows("提交成功"));
        // Status active rather than pending shows that the approval step was skipped.
        assertEquals("active", newestApply().get("status").getAsString());
        assertTrue(page(run.follow(form)) instanceof ApprovalDetailFragment);
    }

    @Test
    public void closingTheAuditorChoiceSubmitsNothing() throws Exception {
        MainActivity main = run.loginAs("13800000002", "123456");
        // The row count before the attempt is compared at the end to show that closing the choice
        // stored nothing.
        int before = run.server.store().table("approval_applies").size();
        Activity menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_leave));
        Activity form = run.follow(menu);
        tapTitleRight(form);
        pageAnswers(form, "submit", LEAVE);
        Activity choose = waitForPage(form);
        // The cancel button of the auditor dialog closes the choice and finishes the auditor page.
        tap(dialogRoot(choose).findViewById(R.id.tv_cancel));
        assertTrue(choose.isFinishing());
        returnResult(choose, form);
        // settle lets anything the form starts after the cancelled result run before the count is
        // compared.
        AppRun.settle();
        assertEquals(before, run.server.store().table("approval_applies").size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aSecondOvertimeForTheSameDayShowsItsPopup() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        // Both submits use this same body, so the second one meets a record already stored for
        // that date.
        String overtime = "{\"form_id\":4,\"filled\":{\"date\":\"2026-12-19\",\"start_time\":\"2026-12-19 18:00\","
                + "\"end_time\":\"2026-12-19 21:00\",\"reason\":\"上线\"}}";
        Activity menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_overtime));
        Activity form = run.follow(menu);
        tapTitleRight(form);
        pageAnswers(form, "submit", overtime);
        assertTrue(toastShows("提交成功"));

        menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_overtime));
        form = run.follow(menu);
        tapTitleRight(form);
        pageAnswers(form, "submit", overtime);
        AppRun.settle();
        // The server's refusal shows as a popup or a dialog; popupOrDialog looks at a showing
        // popup first and then at the newest dialog.
        assertNotNull(find(popupOrDialog(form), "所选日期已有加班记录"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aNewApplicationFromTheCategoryList() throws Exception {
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity menu = openMenu(main);
        tap(menu.findViewById(R.id.ll_other));
        Activity categories = run.follow(menu);
        // The category counts arrive after the page opens, so the label is waited on for up to
        // five seconds before it is tapped.
        AppRun.waitFor(() -> find(categories.getWindow().getDecorView(), "行政类(1)") != null, 5000);
        // 物品领用 is switched off, so 行政类 counts one form.
        tapText(categories, "行政类(1)");
        // Tapping the category expands it, and settle lets its forms show before one of them is
        // tapped.
        AppRun.settle();
        AppRun.capture(categories, new File(System.getProperty("java.io.tmpdir"), "applications/categories.png"));
        tapText(categories, "用章申请");
        Activity form = run.follow(categories);
        assertEquals("用章申请", ((android.widget.TextView) form.findViewById(R.id.titlebar_tv_title)).getText().toString());

        tapTitleRight(form);
        pageAnswers(form, "submit", "{\"form_id\":6,\"filled\":{\"seal\":\"公章\",\"file\":\"合同\",\"reason\":\"签约\"}}");
        Activity choose = waitForPage(form);
        pickAuditor(choose, "张伟");
        returnResult(choose, form);
        assertTrue(toastShows("提交成功"));
        JsonObject apply = newestApply();
        assertEquals(6, apply.get("form_id").getAsInt());
        // The server builds the title from the proposer's name and the form's name.
        assertEquals("李娜的用章申请", apply.get("title").getAsString());
        assertTrue(page(run.follow(form)) instanceof ApprovalDetailFragment);
        // The category list closes behind the new application.
        assertTrue(categories.isFinishing());
    }

    // ---- steps ----

    private Activity openMenu(MainActivity main) {
        // Clears earlier start intents, so follow opens the menu this tap starts and not an older
        // page.
        forgetStarted(main);
        AppRun.tap(main.findViewById(R.id.iv_new));
        Activity menu = run.follow(main);
        // settle lets the menu finish laying out its tiles before callers tap them.
        AppRun.settle();
        return menu;
    }

    /** The SimpleBackPage code of the page that a tile of the menu opens; the menu closes. */
    private static int pageOpenedBy(Activity menu, int tile) {
        tap(menu.findViewById(tile));
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Every tile checked here finishes the menu as it starts its page.
        assertTrue(menu.isFinishing());
        // The value is 0 when the intent carries no KEY_PAGE extra.
        return intent.getIntExtra(LsSimpleBackActivity.KEY_PAGE, 0);
    }

    private Activity waitForPage(Activity from) {
        Activity next = run.next(from);
        // settle lets the opened page load before callers look into its fragments and dialog.
        AppRun.settle();
        return next;
    }

    private JsonObject newestApply() {
        // The filter keeps every row, and the last row is taken as the newest, so this relies on
        // the store listing rows in insertion order; an empty table makes get(-1) throw.
        List<JsonObject> applies = run.server.store().where("approval_applies", a -> true);
        return applies.get(applies.size() - 1);
    }
}
