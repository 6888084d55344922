/*
 * Tests of the personal archive reached from the Me tab: a safe-code dialog is passed on the
 * number keyboard, then the family, work and education sections are visited. An education record
 * is edited, with its major chosen from a searchable picker, saved, and the archive committed for
 * HR review. Results are checked both on screen and in the server's store. openArchives treats the
 * commit button's text as the sign that the archive has loaded. Each sub-page is left with
 * run.back followed by returnResult, so that its parent receives the result and refreshes.
 */
package cn.fenletro.hrbp.feature.set.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.set.MeRun;
import cn.fenletro.hrbp.widget.NumberKeyboardView;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The personal HR archive behind the safe code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchivesJobsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Me tab → 我的档案 → the safe code typed on the number keyboard → the archive's main page. */
    private Activity openArchives(MainActivity main, String safeCode) {
        MeRun.openMeTab(main);
        AppRun.tap(main.findViewById(R.id.ll_archives));
        // Waits for the safe-code dialog tagged "dialog". The settle lets its keyboard lay out so
        // that typeDigits can work out key positions from its size.
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null, 5000);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        AppRun.settle();
        MeRun.typeDigits((NumberKeyboardView) dialog.getDialog().findViewById(R.id.am_nkv_keyboard), safeCode);
        // Typing the full code opens the archive with no confirm tap.
        Activity archives = run.next(main);
        TextView commit = archives.findViewById(R.id.btn_commit);
        // The button shows "提交人事审核" once the archive has loaded and has not yet been committed.
        assertTrue(AppRun.waitFor(() -> "提交人事审核".equals(commit.getText().toString()), 8000));
        return archives;
    }

    /** A finger drawn up the view by dy px and held there before it lifts, so that nothing flings. */
    private static void dragUp(View view, int dy) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // The finger starts at the view's horizontal centre, one pixel above its bottom edge, in
        // window coordinates.
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() - 1;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Events go to the root view so that normal dispatch routes them to the scrolling parent.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 50 ms apart cover dy in tenths; for example, with dy = 500 the finger rises 50
        // px per step.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        // A final move at the same spot 500 ms after the last one brings the velocity at lift to
        // about zero, so the scroll stops where the finger ends.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    private JsonObject record(int id) {
        // Returns the stored archive_records row with this id.
        return run.server.store().byId("archive_records", id);
    }

    @Test
    public void archiveBehindTheSafeCode_editedAndCommitted() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity archives = openArchives(main, "123456");
        AppRun.capture(archives, new File("target/settings/archives.png"));
        assertTrue(AppRun.visibleTexts(archives).contains("复旦大学"));

        // Family and work: their lists and a record's details; the family section is scrolled up to.
        View home = archives.findViewById(R.id.ll_home);
        // getBottom is the row's offset within its parent, so dragging the grandparent up by that
        // much brings the family row into view before the tap.
        dragUp((View) home.getParent().getParent(), home.getBottom());
        AppRun.tap(home);
        Activity family = run.follow(archives);
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(family).stream().anyMatch(t -> t.startsWith("张晓梅")), 8000));
        run.back();
        // Delivers the family page's result to the archive page after the back.
        AppRun.returnResult(family, archives);
        AppRun.tap(archives.findViewById(R.id.ll_work));
        Activity work = run.follow(archives);
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(work).contains("上海华信软件有限公司"), 8000));
        ListView workList = work.findViewById(R.id.list_view);
        // Taps adapter position 0; the child index is adjusted by the first visible position.
        AppRun.tap(workList.getChildAt(0 - workList.getFirstVisiblePosition()));
        Activity workDetail = run.follow(work);
        AppRun.settle();
        assertTrue(AppRun.visibleTexts(workDetail).contains("负责薪酬绩效与员工关系"));
        run.back();
        AppRun.returnResult(workDetail, work);
        run.back();
        AppRun.returnResult(work, archives);

        // Education: the latest record gets another school and, from the picker, a major.
        AppRun.tap(archives.findViewById(R.id.ll_edu));
        Activity education = run.follow(archives);
        // Each education row starts with the school name followed by two spaces.
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(education).stream().anyMatch(t -> t.startsWith("复旦大学  ")), 8000));
        ListView list = education.findViewById(R.id.list_view);
        AppRun.tap(list.getChildAt(0 - list.getFirstVisiblePosition()));
        Activity detail = run.follow(education);
        AppRun.waitFor(() -> AppRun.find(detail.getWindow().getDecorView(), "复旦大学") != null, 5000);
        EditText school = (EditText) AppRun.find(detail.getWindow().getDecorView(), "复旦大学");
        school.requestFocus();
        school.setText("复旦大学管理学院");
        // Tapping the current major's text opens the major picker.
        AppRun.tapText(detail, "工商管理");
        Activity picker = run.follow(detail);
        // The search field belongs to the picker's fragment view. The IME_ACTION_SEARCH editor
        // action submits it as the keyboard's search key would.
        EditText search = AppRun.page(picker).getView().findViewById(R.id.edt_search);
        search.setText("人力");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView options = picker.findViewById(R.id.lv_select);
        // Polls until the filtered options come down to exactly one.
        assertTrue(AppRun.waitFor(() -> options.getAdapter().getCount() == 1, 8000));
        AppRun.capture(picker, new File("target/settings/archives_picker.png"));
        AppRun.tap(options.getChildAt(0 - options.getFirstVisiblePosition()));
        AppRun.returnResult(picker, detail);
        assertTrue(AppRun.visibleTexts(detail).contains("人力资源管理"));
        AppRun.capture(detail, new File("target/settings/archives_detail.png"));
        MeRun.tapTitleRight(detail);
        assertTrue(MeRun.toastShows("保存成功"));
        assertEquals("复旦大学管理学院", record(2).getAsJsonObject("values").get("school").getAsString());
        // The major is stored as its option id "7", not as its name.
        assertEquals("7", record(2).getAsJsonObject("values").get("major").getAsString());
        AppRun.returnResult(detail, education);
        // The education list must refresh after the result comes back and show the renamed school.
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(education).stream().anyMatch(t -> t.startsWith("复旦大学管理学院")), 8000));
        run.back();
        AppRun.returnResult(education, archives);

        // The change goes to HR: the page then says it is under review.
        AppRun.tap(archives.findViewById(R.id.btn_commit));
        TextView commit = archives.findViewById(R.id.btn_commit);
        // Once the commit reaches the server, the button's text changes and the button is
        // disabled.
        assertTrue(AppRun.waitFor(() -> "人事审核中，暂不得修改".equals(commit.getText().toString()), 8000));
        assertFalse(commit.isEnabled());
        // The archive_states row for employee 101 must now have is_commit set to 1.
        JsonObject state = run.server.store().first("archive_states", s -> s.get("employee_id").getAsInt() == 101);
        assertEquals(1, state.get("is_commit").getAsInt());
    }
}
