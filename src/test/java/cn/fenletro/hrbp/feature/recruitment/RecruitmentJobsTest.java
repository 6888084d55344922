/*
 * Tests of the recruitment page, each with a fresh server. The first test moves through the
 * pipeline stages, opens a recommended candidate's resume, and waits for the resume file and
 * timeline to show. It then submits an evaluation and a message through their dialogs and checks
 * both against the server's store. The second test empties the resumes table before login so that
 * a stage shows its empty view, restores the rows, and taps the empty view to reload. resumeField
 * reads stored values straight from the store rather than from the screen.
 */
package cn.fenletro.hrbp.feature.recruitment;

import static cn.fenletro.hrbp.AppRun.*;
import static cn.fenletro.hrbp.feature.apply.ApplyRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The recruitment pipeline by stage, a resume's detail and timeline, and its evaluation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecruitmentJobsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Taps the list row of the candidate on the recruitment page. */
    private static void tapCandidate(Activity page, String name) {
        // Waits for the name first. find returns the text view, and the loop climbs to the row
        // container with id rel_recruitment_item so the tap reaches the row's click handling. This
        // assumes the text sits inside such a row.
        assertTrue(waitShown(page.getWindow().getDecorView(), name, true));
        View row = find(page.getWindow().getDecorView(), name);
        while (row.getId() != R.id.rel_recruitment_item) {
            row = (View) row.getParent();
        }
        tap(row);
    }

    @Test
    public void evaluateARecommendedResumeFromThePipeline() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        // Enabled before the resume opens, because the resume file is fetched there.
        AppRun.serveDownloads();
        Activity page = openPanel(run, main, "我的招聘");
        // The pipeline by stage: the interview stage lists its candidate too.
        tapText(page, "待面试");
        // The interview stage is checked only for listing its candidate; the test then returns to
        // the new-recommendation stage.
        assertTrue(waitShown(page.getWindow().getDecorView(), "赵敏", true));
        tapText(page, "新推荐");
        tapCandidate(page, "陈杰");
        Activity resume = run.follow(page);
        View screen = resume.getWindow().getDecorView();
        // The resume's title joins the candidate's name and job with a middle dot.
        assertTrue(waitShown(screen, "陈杰·Java开发工程师", true));
        // The résumé file is downloaded and shown.
        assertTrue(AppRun.waitWithClock(() -> visibleTexts(resume).stream().anyMatch(t -> t.startsWith("resume_chenjie.pdf")), 8000));
        // 招聘动态: the resume's states from the server.
        tapText(screen, "招聘动态");
        assertTrue(waitShown(screen, "李娜 推荐简历给张伟", true));

        tap(resume.findViewById(R.id.fl_evaluation));
        View dialog = dialogWindow();
        tapText(dialog, "良好");
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("沟通清楚，基础扎实");
        tap(dialog.findViewById(R.id.btn_submit));
        // The evaluation reaches the store asynchronously, so resume 1's resume_evaluate is polled
        // for up to 8000 ms. The remark on the same row is checked only after that.
        assertTrue(AppRun.waitFor(() -> "良好".equals(resumeField(1, "resume_evaluate")), 8000));
        assertEquals("沟通清楚，基础扎实", resumeField(1, "resume_remark"));
        // waitShown with false waits until "简历评价" is no longer shown, meaning the evaluation
        // dialog has closed after submit.
        assertTrue(waitShown(screen, "简历评价", false));

        // A message: an empty one cannot be sent; a written one joins the timeline.
        tap(resume.findViewById(R.id.fl_message));
        View message = dialogWindow();
        assertEquals("请输入留言内容", ((EditText) message.findViewById(R.id.edit_text)).getHint().toString());
        // Submit starts disabled while the text is empty and turns enabled once text is set, so an
        // empty message never reaches the server.
        assertFalse(message.findViewById(R.id.btn_submit).isEnabled());
        ((EditText) message.findViewById(R.id.edit_text)).setText("请周三上午来面试");
        assertTrue(message.findViewById(R.id.btn_submit).isEnabled());
        tap(message.findViewById(R.id.btn_submit));
        // The sent message must be stored as a resume_events row for resume 1, with type "message"
        // and the text as its remark.
        assertNotNull(run.server.store().first("resume_events", e -> e.get("resume_id").getAsInt() == 1
                && "message".equals(e.get("type").getAsString()) && "请周三上午来面试".equals(e.get("remark").getAsString())));
    }

    /** A stage that shows no candidates loads again on a tap on its empty view. */
    @Test
    public void anEmptyStageLoadsAgainOnATap() throws Exception {
        // table returns the server's live array, so removing its elements empties the served
        // table. deepCopy keeps the rows so they can be put back.
        JsonArray resumes = run.server.store().table("resumes");
        JsonArray kept = resumes.deepCopy();
        // Index 0 is removed until nothing is left, because JsonArray has no clear method to call
        // here.
        while (resumes.size() > 0) {
            resumes.remove(0);
        }
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity page = openPanel(run, main, "我的招聘");
        // The empty text comes from the app's string resource, so the check follows whatever that
        // resource says.
        String empty = page.getString(R.string.list_empty);
        assertTrue(waitShown(page.getWindow().getDecorView(), empty, true));

        // The rows go back into the same live array, so the next request is served them without
        // the page being told.
        resumes.addAll(kept);
        tapText(page, empty);
        assertTrue(waitShown(page.getWindow().getDecorView(), "陈杰", true));
    }

    /** A field of the resume as the server keeps it ("" when unset). */
    private String resumeField(int id, String key) {
        JsonObject row = run.server.store().byId("resumes", id);
        // A missing key gives "", so an evaluation that was never saved compares as unequal
        // instead of throwing.
        return row.has(key) ? row.get(key).getAsString() : "";
    }
}
