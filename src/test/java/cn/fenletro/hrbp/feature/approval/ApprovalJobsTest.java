/*
 * Covers the approval screens: the user's own applications and the approvals panel, with their
 * filters and searches, and the actions a detail page asks for (approve, refuse, comment,
 * withdraw, edit, resubmit, urge, open an attachment). Each test logs in against a fresh server,
 * opens a list panel, opens a row's detail page, and makes that web page call a native action. The
 * test then works the dialog or activity that appears and checks both what the page receives and
 * what the server's store now holds. Actions that need an auditor pass through the auditor choice
 * page before the result goes back.
 */
package cn.fenletro.hrbp.feature.approval;

import static cn.fenletro.hrbp.AppRun.*;
import static cn.fenletro.hrbp.feature.apply.ApplyRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.apply.ApplyCommitFragment;
import cn.fenletro.hrbp.feature.apply.list.AppliedListFragment;
import cn.fenletro.hrbp.feature.apply.list.ApplyingListFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovalCcListFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovingListFragment;
import cn.fenletro.hrbp.ui.base.ImagePreviewActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * My applications and the approvals lists with their filter and search; approving,
 * refusing (a reason is required), withdrawing (a reason is required), editing one's own
 * application, and opening its attachments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApprovalJobsTest {

    /**
     * Per-test app and server, created in setUp and stopped in tearDown, so store changes made by
     * one test do not reach another.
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

    @Test
    public void myApplicationsWithTheFilterAndSearch() throws Exception {
        MainActivity main = run.loginAs("13800000002", "123456");
        // The panel holds the pending and finished tabs as fragments of one activity, and both
        // load their rows from the server.
        Activity list = openPanel(run, main, "我的申请");
        View pending = fragment(list, ApplyingListFragment.class).getView();
        View finished = fragment(list, AppliedListFragment.class).getView();
        assertTrue(waitShown(pending, "李娜的请假单", true));
        assertTrue(waitShown(finished, "李娜的加班单", true));
        // Screenshots go to the temp folder under applications, as shot builds the path.
        AppRun.capture(list, shot("my_applies.png"));

        // The finished tab filtered to approved ones: the refused overtime goes.
        tapText(list, "已结束");
        tap(finished.findViewById(R.id.ll_filter));
        View filter = dialogWindow();
        assertTrue(waitShown(filter, "审批通过", true));
        tapText(filter, "审批通过");
        tap(filter.findViewById(R.id.btn_confirm));
        assertTrue(waitShown(finished, "李娜的加班单", false));

        tapText(list, "未结束");
        tap(pending.findViewById(R.id.tv_search));
        Activity search = run.follow(list);
        ((EditText) search.findViewById(R.id.edt_search)).setText("请假");
        tap(search.findViewById(R.id.tv_cancel));
        assertTrue(waitShown(search.getWindow().getDecorView(), "李娜的请假单", true));
        tapText(search, "李娜的请假单");
        Activity detail = run.follow(search);
        assertTrue(page(detail) instanceof ApprovalDetailFragment);
        String init = web(detail).getLastCallToPage("init").getData();
        // The detail page's init data gives the application id as a string and names the list it
        // came from as my_pending.
        assertTrue(init, init.contains("\"apply_id\":\"1\"") && init.contains("my_pending"));
    }

    @Test
    public void approvalsToHandleAndCopiedToMeWithSearch() throws Exception {
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity list = openPanel(run, main, "审批抄送");
        // Row labels are the applicant's name and the title separated by two spaces, a bar and two
        // more spaces, and must be matched exactly.
        assertTrue(waitShown(fragment(list, ApprovingListFragment.class).getView(), "王强  |  王强的用章申请", true));

        tapText(list, "抄送我");
        View copied = fragment(list, ApprovalCcListFragment.class).getView();
        assertTrue(waitShown(copied, "王强  |  王强的外出单", true));
        AppRun.capture(list, shot("copied_to_me.png"));
        tap(copied.findViewById(R.id.tv_search));
        Activity search = run.follow(list);
        ((EditText) search.findViewById(R.id.edt_search)).setText("外出");
        tap(search.findViewById(R.id.tv_cancel));
        assertTrue(waitShown(search.getWindow().getDecorView(), "王强  |  王强的外出单", true));
        tapText(search, "王强  |  王强的外出单");
        Activity detail = run.follow(search);
        assertTrue(page(detail) instanceof ApprovalDetailFragment);
        String init = web(detail).getLastCallToPage("init").getData();
        // Opened from the copied-to-me list, the detail's init names carbon_copy as its source and
        // carries application 2.
        assertTrue(init, init.contains("\"apply_id\":\"2\"") && init.contains("carbon_copy"));
    }

    @Test
    public void theAuditorApprovesAndTheListsChange() throws Exception {
        // Logs in as the auditor of application 1, so it shows in that user's waiting list.
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity list = openPanel(run, main, "审批抄送");
        View approving = fragment(list, ApprovingListFragment.class).getView();
        Activity detail = openRow(list, approving, "李娜  |  李娜的请假单");

        pageCalls(detail, "agree", "{\"apply_id\":1}");
        View dialog = dialogWindow();
        ((EditText) dialog.findViewById(R.id.edt_reason)).setText("同意，注意交接");
        tap(dialog.findViewById(R.id.btn_confirm));
        AppRun.pause();
        assertTrue(toastShows("审批成功"));

        // The server keeps a records array per application; the newest entry is last and must be
        // the agree action with the remark typed above.
        JsonObject apply = run.server.store().byId("approval_applies", 1);
        assertEquals("active", apply.get("status").getAsString());
        JsonArray records = apply.getAsJsonArray("records");
        JsonObject last = records.get(records.size() - 1).getAsJsonObject();
        assertEquals("agree", last.get("action").getAsString());
        assertEquals("同意，注意交接", last.get("comment").getAsString());
        // The page takes the decision in and answers.
        pageAnswers(detail, "agreeReason", "{}");
        // The approver's waiting list drops it and the handled list shows it.
        assertTrue(waitShown(approving, "李娜  |  李娜的请假单", false));
        // The handled tab is another fragment in the same panel, so it can be read without leaving
        // the list.
        assertTrue(waitShown(fragment(list, cn.fenletro.hrbp.feature.approval.list.ApprovedListFragment.class).getView(), "李娜  |  李娜的请假单", true));
    }

    @Test
    public void refusingNeedsAReasonWhichGoesToThePage() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity list = openPanel(run, main, "审批抄送");
        Activity detail = openRow(list, fragment(list, ApprovingListFragment.class).getView(), "李娜  |  李娜的请假单");

        pageCalls(detail, "refuse", "{\"apply_id\":1}");
        Activity refuse = run.follow(detail);
        AppRun.capture(refuse, shot("refuse.png"));
        // With the reason empty, the title bar's confirm shows a toast and the refuse page stays
        // open.
        tapTitleRight(refuse);
        assertEquals("请填写驳回理由", ShadowToast.getTextOfLatestToast());
        assertFalse(refuse.isFinishing());

        ((EditText) refuse.findViewById(R.id.edt_reason)).setText("时间冲突");
        tapTitleRight(refuse);
        assertTrue(refuse.isFinishing());
        // The refuse page's result is what triggers the page's refuseReason call, which carries
        // the text and the default refuseTo of proposer.
        returnResult(refuse, detail);
        String reason = web(detail).getLastCallToPage("refuseReason").getData();
        assertEquals("{\"text\":\"时间冲突\",\"refuseTo\":\"proposer\"}", reason);

        // The page sends the refusal with the reason it was given.
        JsonObject body = new JsonObject();
        // The page's own request to the server is not made here, so the test posts the same fields
        // itself; code 0 means accepted, and a refusal sent back to the proposer leaves the
        // application in editing.
        body.addProperty("apply_id", 1);
        body.addProperty("action", "refuse");
        body.addProperty("refuse_to", "proposer");
        body.addProperty("comment", "时间冲突");
        assertEquals(0, pagePost(run, "/approval_form_apply_approve", body).get("code").getAsInt());
        assertEquals("editing", run.server.store().byId("approval_applies", 1).get("status").getAsString());
    }

    @Test
    public void aCommentGoesToThePage() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity list = openPanel(run, main, "审批抄送");
        Activity detail = openRow(list, fragment(list, ApprovingListFragment.class).getView(), "李娜  |  李娜的请假单");
        pageCalls(detail, "comment", "{\"apply_id\":1}");
        View dialog = dialogWindow();
        ((EditText) dialog.findViewById(R.id.edt_reason)).setText("请补充材料");
        tap(dialog.findViewById(R.id.btn_confirm));
        AppRun.pause();
        // The remark comes to the page as plain text, not JSON.
        assertEquals("请补充材料", web(detail).getLastCallToPage("commentReason").getData());

        // Re-created without the page's listener, the dialog would take a reason that goes nowhere.
        pageCalls(detail, "comment", "{\"apply_id\":1}");
        assertNotNull(dialogWindow());
        // Recreating the detail activity must dismiss the open comment dialog instead of leaving
        // one whose confirm has no listener.
        run.recreate(detail);
        AppRun.settle();
        assertNull(dialogWindow());
    }

    @Test
    public void withdrawingNeedsAReasonThenAwaitsTheAuditor() throws Exception {
        MainActivity main = run.loginAs("13800000003", "123456");
        Activity list = openPanel(run, main, "我的申请");
        tapText(list, "已结束");
        // Application 2 is in this user's finished list, and only a finished one is withdrawn
        // here.
        Activity detail = openRow(list, fragment(list, AppliedListFragment.class).getView(), "王强的外出单");
        // The table size is taken first, so a withdrawal with no reason can be shown to add no
        // row.
        int before = run.server.store().table("approval_applies").size();

        // Without a reason the server refuses it.
        withdraw(detail, "");
        // The empty reason still goes through the auditor choice; it is the server that refuses,
        // and the app shows its message.
        assertTrue(toastShows("请填写撤销理由"));
        assertEquals(before, run.server.store().table("approval_applies").size());

        withdraw(detail, "客户改期");
        assertTrue(toastShows("撤销申请已提交"));
        // A withdrawal is stored as a new application appended last, linked to the withdrawn one
        // by former_apply_id and routed to auditor 101, the one chosen in withdraw.
        List<JsonObject> applies = run.server.store().where("approval_applies", a -> true);
        JsonObject withdrawal = applies.get(applies.size() - 1);
        assertEquals(2, withdrawal.get("former_apply_id").getAsInt());
        assertEquals("客户改期", withdrawal.get("cancel_reason").getAsString());
        assertEquals("pending", withdrawal.get("status").getAsString());
        assertEquals(101, withdrawal.get("auditor_id").getAsInt());
        // After the withdrawal is submitted, the detail finishes and a new detail opens on the
        // withdrawal's id.
        Activity shown = run.follow(detail);
        assertTrue(web(shown).getLastCallToPage("init").getData().contains("\"apply_id\":\"" + withdrawal.get("id").getAsInt() + "\""));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void editingMyPendingApplicationResubmitsIt() throws Exception {
        MainActivity main = run.loginAs("13800000003", "123456");
        Activity list = openPanel(run, main, "我的申请");
        Activity detail = openRow(list, fragment(list, ApplyingListFragment.class).getView(), "王强的用章申请");

        // The edit call carries apply_id 5, so the form opened next edits that application instead
        // of starting a new one.
        pageCalls(detail, "edit", "{\"title\":\"用章申请\",\"form_id\":6,\"apply_id\":5,\"fieldList\":{\"seal\":\"合同专用章\"}}");
        Activity form = run.follow(detail);
        assertTrue(page(form) instanceof ApplyCommitFragment);
        String init = web(form).getLastCallToPage("init").getData();
        assertTrue(init, init.contains("\"apply_id\":5") && init.contains("合同专用章"));
        tapTitleRight(form);
        // The page answers submit with the new field values; this opens the auditor choice page.
        pageAnswers(form, "submit", "{\"form_id\":6,\"filled\":{\"seal\":\"公章\",\"file\":\"技术服务合同\",\"reason\":\"改用公章\"}}");
        Activity choose = waitForPage(form);
        pickAuditor(choose, "李娜");
        returnResult(choose, form);
        assertTrue(toastShows("提交成功"));

        JsonObject apply = run.server.store().byId("approval_applies", 5);
        // The same id now holds the new value, is pending again, and has an edit entry among its
        // records.
        assertEquals("公章", apply.getAsJsonObject("filled").get("seal").getAsString());
        assertEquals("pending", apply.get("status").getAsString());
        JsonArray records = apply.getAsJsonArray("records");
        assertTrue(records.toString().contains("\"edit\""));
        assertTrue(form.isFinishing());
    }

    @Test
    public void aRefusedApplicationIsResubmittedAsANewOne() throws Exception {
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity list = openPanel(run, main, "我的申请");
        tapText(list, "已结束");
        Activity detail = openRow(list, fragment(list, AppliedListFragment.class).getView(), "李娜的加班单");
        // Counted first, so the assertions below can show that resubmitting adds exactly one
        // application.
        int before = run.server.store().table("approval_applies").size();

        // recommit carries no apply_id, so the form starts a new application, and its init has no
        // apply_id at all.
        pageCalls(detail, "recommit", "{\"title\":\"加班单\",\"form_id\":4,\"fieldList\":{\"date\":\"2026-11-28\"}}");
        Activity form = run.follow(detail);
        assertTrue(page(form) instanceof ApplyCommitFragment);
        assertFalse(web(form).getLastCallToPage("init").getData().contains("apply_id"));
        tapTitleRight(form);
        pageAnswers(form, "submit", "{\"form_id\":4,\"filled\":{\"date\":\"2026-11-28\",\"start_time\":\"2026-11-28 18:00\","
                + "\"end_time\":\"2026-11-28 20:00\",\"reason\":\"版本上线\"}}");
        Activity choose = waitForPage(form);
        pickAuditor(choose, "张伟");
        returnResult(choose, form);
        assertTrue(toastShows("提交成功"));

        assertEquals(before + 1, run.server.store().table("approval_applies").size());
        // The refused application keeps its reject status; the newest row is the new pending one
        // on the same form 4.
        assertEquals("reject", run.server.store().byId("approval_applies", 4).get("status").getAsString());
        List<JsonObject> applies = run.server.store().where("approval_applies", a -> true);
        JsonObject again = applies.get(applies.size() - 1);
        assertEquals(4, again.get("form_id").getAsInt());
        assertEquals("pending", again.get("status").getAsString());
    }

    @Test
    public void urgingIsConfirmedBeforeThePageIsTold() throws Exception {
        MainActivity main = run.loginAs("13800000003", "123456");
        Activity list = openPanel(run, main, "我的申请");
        Activity detail = openRow(list, fragment(list, ApplyingListFragment.class).getView(), "王强的用章申请");
        pageCalls(detail, "applyUrge", "{}");
        // Nothing reaches the page before the confirmation dialog is answered.
        assertNull(web(detail).getLastCallToPage("applyUrgeReason"));
        tapText(dialogWindow(), "确认催办");
        // The page call happens after the tap and may not be immediate, so the wait runs first and
        // the assertion below makes a missing call fail.
        AppRun.waitFor(() -> web(detail).getLastCallToPage("applyUrgeReason") != null, 3000);
        assertNotNull(web(detail).getLastCallToPage("applyUrgeReason"));
    }

    @Test
    public void anImageOpensInThePreviewAnotherFileDownloads() throws Exception {
        // Serves the files named by the addresses below, so the download page can fetch the text
        // file.
        AppRun.serveDownloads();
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity list = openPanel(run, main, "我的申请");
        Activity detail = openRow(list, fragment(list, ApplyingListFragment.class).getView(), "李娜的请假单");

        // An image name opens the preview activity with one image URL, built from the server's
        // base URL plus the address.
        pageCalls(detail, "openFile", "{\"name\":\"whiteboard.png\",\"size\":6224,\"address\":\"/files/office/whiteboard.png\"}");
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(run.server.baseUrl() + "/files/office/whiteboard.png",
                preview.getStringArrayListExtra("bundle_key_images").get(0));

        // Any other file opens the download page, which shows "下载完成" once the file is saved.
        pageCalls(detail, "openFile", "{\"name\":\"api-doc.txt\",\"size\":257,\"address\":\"/files/office/api-doc.txt\"}");
        Activity download = run.follow(detail);
        assertTrue(waitShown(download.getWindow().getDecorView(), "下载完成", true));
        AppRun.capture(download, shot("download.png"));
        // Once downloaded it opens in another app.
        Intent view = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }

    // ---- steps ----

    private static File shot(String name) {
        // Builds a screenshot path in the temp folder's applications directory; the name may
        // contain no further folders.
        return new File(System.getProperty("java.io.tmpdir"), "applications/" + name);
    }

    /**
     * Waits for the row because the tab loads from the server, clears started activities so the
     * follow lands on the detail this tap opens, and checks that the detail page really opened.
     */
    private Activity openRow(Activity list, View tab, String row) {
        assertTrue(waitShown(tab, row, true));
        forgetStarted(list);
        tapText(tab, row);
        Activity detail = run.follow(list);
        AppRun.settle();
        assertTrue(page(detail) instanceof ApprovalDetailFragment);
        return detail;
    }

    /** The applicant withdraws with the reason, choosing 张伟 to approve the withdrawal. */
    private void withdraw(Activity detail, String reason) {
        // Cleared so that waitForPage below returns the auditor choice page opened by this
        // withdrawal.
        forgetStarted(detail);
        // Always withdraws application 2 on form 3; the empty-reason case in the test still
        // reaches the auditor choice, and the server rejects it later.
        pageCalls(detail, "revocation", "{\"apply_id\":2,\"form_id\":3}");
        View dialog = dialogWindow();
        ((EditText) dialog.findViewById(R.id.edt_reason)).setText(reason);
        tap(dialog.findViewById(R.id.btn_confirm));
        // The pause lets the dialog close and the next page start before it is looked for.
        AppRun.pause();
        Activity choose = waitForPage(detail);
        pickAuditor(choose, "张伟");
        returnResult(choose, detail);
    }

    private Activity waitForPage(Activity from) {
        Activity next = run.next(from);
        AppRun.settle();
        return next;
    }
}
