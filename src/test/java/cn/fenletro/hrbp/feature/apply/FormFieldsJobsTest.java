/*
 * Checks that the leave application form gets its fields from the app's native pickers and hands
 * each result back to its page as JSON. Each test logs in against a fresh server, opens the leave
 * form from the main screen's new-item menu, makes the page call a picker, works the dialog or
 * activity that opens, and then reads what the page was answered. Pickers that are separate
 * activities go through the same order each time: clear the form's started activities, make the
 * page call, follow into the new activity, tap, then pass its result back to the form. Upload
 * checks also look for each returned file in the server's store.
 */
package cn.fenletro.hrbp.feature.apply;

import static cn.fenletro.hrbp.AppRun.*;
import static cn.fenletro.hrbp.feature.apply.ApplyRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.calendarlistview.BaseDayData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A form's fields filled from the native pickers the page calls (date, year-month,
 * department, attachments uploaded to the server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormFieldsJobsTest {

    /**
     * Per-test app and server, built fresh in setUp and stopped in tearDown, so no store changes
     * carry from one test to the next.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        // Stopping the run also closes its server; tests that changed the store leave nothing
        // behind.
        run.stop();
        // The photo test points the image selector at its own folder through this system property,
        // and the property would outlive the test unless it is cleared here.
        System.clearProperty(MultiImageSelectorActivity.PROPERTY_IMAGES_DIR);
    }

    @Test
    public void aChoiceDatesAndTheDepartmentComeFromNativePickers() throws Exception {
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity form = openLeaveForm(main);

        // The call preselects option value 2, so confirming without touching anything must answer
        // with that option's value and label.
        String[] seal = pageCallsForAnswer(form, "alertSelect", "{\"options\":[{\"value\":\"1\",\"label\":\"公章\"},"
                + "{\"value\":\"2\",\"label\":\"合同章\"}],\"value\":{\"value\":\"2\"}}");
        tap(popupOrDialog(form).findViewById(R.id.btn_confirm));
        assertEquals("{\"value\":\"2\",\"label\":\"合同章\"}", seal[0]);

        // The page sends "value", but the answer carries the same text under "date" and echoes the
        // type unchanged, as the assertion below shows.
        String[] date = pageCallsForAnswer(form, "alertPickerDate", "{\"type\":2,\"value\":\"2026-12-21\"}");
        View picker = dialogWindow();
        assertNotNull(picker);
        // The open date dialog is saved as an image under the temp folder so it can be looked at
        // after the run.
        captureView(picker, new File(System.getProperty("java.io.tmpdir"), "applications/date_picker.png"));
        tap(picker.findViewById(R.id.btn_confirm));
        assertEquals("{\"type\":2,\"date\":\"2026-12-21\"}", date[0]);

        String[] month = pageCallsForAnswer(form, "alertPickerYearMonth", "{\"value\":\"2026-11\"}");
        tapText(popupOrDialog(form), "完成");
        assertEquals("{\"date\":\"2026-11\"}", month[0]);

        // Cleared before the call so that run.follow(form) below finds the organisation page this
        // call opens, not an activity started earlier.
        forgetStarted(form);
        pageCalls(form, "selectOrganize", "{}");
        Activity organize = run.follow(form);
        // The department list loads from the server, so the test waits for the row to appear
        // before tapping it.
        assertTrue(waitShown(organize.getWindow().getDecorView(), "研发部", true));
        tapText(organize, "研发部");
        // The title bar's right button confirms the choice and finishes the picker; only then is
        // its result returned to the form.
        tapTitleRight(organize);
        assertTrue(organize.isFinishing());
        returnResult(organize, form);
        // The department comes back through the page's selectOrganizeCallback rather than through
        // the slot array, so the last call to the page is read instead.
        String department = web(form).getLastCallToPage("selectOrganizeCallback").getData();
        assertTrue(department, department.contains("\"name\":\"研发部\""));
    }

    @Test
    public void pickedPhotosAndAFileAreUploadedAndHandedToThePage() throws Exception {
        // Writes two 1600x1200 solid-colour JPEGs to DCIM/Camera and a small UTF-8 text file to
        // the storage root, which gives the image and file pickers something to list.
        File storage = android.os.Environment.getExternalStorageDirectory();
        File camera = new File(storage, "DCIM/Camera");
        camera.mkdirs();
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg"}) {
            Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(70, 130, 180));
            try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Points the image selector at the camera folder just filled, so its grid shows exactly
        // these two photos after the camera cell.
        System.setProperty(MultiImageSelectorActivity.PROPERTY_IMAGES_DIR, camera.getPath());
        Files.write(new File(storage, "合同草稿.txt").toPath(), "第一条 双方约定".getBytes(StandardCharsets.UTF_8));
        // Camera and storage permissions are granted beforehand so neither picker stops at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity form = openLeaveForm(main);

        // Two photos from the image picker (its first cell is the camera).
        String[] photos = pageCallsForAnswer(form, "uploadFile", "{\"total_size\":0,\"token\":\"t-1\"}");
        forgetStarted(form);
        tapText(popupOrDialog(form), "照片");
        Activity picker = run.follow(form);
        AppRun.settle();
        ViewGroup grid = cn.fenletro.hrbp.feature.set.MeRun.findGrid(picker.getWindow().getDecorView());
        // Cells 1 and 2 are the two photos, because cell 0 opens the camera.
        tap(grid.getChildAt(1));
        tap(grid.getChildAt(2));
        // The done button's text shows the count, which after two picks is "完成(2/9)", so the tap
        // also proves both picks were taken.
        tapText(picker, "完成(2/9)");
        returnResult(picker, form);
        // The upload finishes off the main thread; the answer slot stays null until the page is
        // answered, so the test polls for up to ten seconds.
        assertTrue(AppRun.waitFor(() -> photos[0] != null, 10000));
        // uploaded checks the token and the count of two and returns the names joined by one
        // space, so the pattern needs exactly two names ending in .jpg.
        assertTrue(uploaded(photos[0], "t-1", 2).matches("\\S+\\.jpg \\S+\\.jpg"));

        String[] upload = pageCallsForAnswer(form, "uploadFile", "{\"total_size\":0,\"token\":\"t-2\"}");
        forgetStarted(form);
        tapText(popupOrDialog(form), "文件");
        Activity files = run.follow(form);
        // The file manager opens on another tab; the all-files tab and then phone storage are
        // tapped to reach the root, where the text file was written.
        tap(files.findViewById(cwj.androidfilemanage.R.id.filemanage_tab_all));
        tap(files.findViewById(cwj.androidfilemanage.R.id.rl_mobile_memory));
        tapText(files, "合同草稿.txt");
        // The send button also shows the count, "发送(1)", after the one file is ticked.
        tapText(files, "发送(1)");
        returnResult(files, form);
        assertTrue(AppRun.waitFor(() -> upload[0] != null, 10000));
        // With a single file, the joined names are just that file's name.
        assertEquals("合同草稿.txt", uploaded(upload[0], "t-2", 1));
    }

    @Test
    public void cycleDatesComeFromTheCalendarPage() throws Exception {
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity form = openLeaveForm(main);
        forgetStarted(form);
        String[] range = pageCallsForAnswer(form, "alertPickerDateCircle", "{\"is_start\":true}");
        Activity circle = run.follow(form);
        AppRun.settle();
        // The calendar opens on this month, whose past days cannot be picked.
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Today's day is the earliest pick allowed in this month. The end is the month's last day,
        // so if today is that last day both picks are the same day.
        BaseDayData start = tapDay(circle.findViewById(R.id.calendar_start), today.get(java.util.Calendar.DAY_OF_MONTH));
        // The pauses let the calendar handle the start pick before the end is tapped, and handle
        // the end pick before the finish check.
        AppRun.pause();
        BaseDayData end = tapDay(circle.findViewById(R.id.calendar_end), today.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        AppRun.pause();
        // Picking the end day finishes the calendar page by itself, with no confirm button.
        assertTrue(circle.isFinishing());
        returnResult(circle, form);
        // The expected JSON is built from the days the calendar actually reported under the taps,
        // not from the Calendar above, so the two always refer to the same cells.
        assertEquals("{\"start\":\"" + ymd(start) + "\",\"end\":\"" + ymd(end) + "\"}", range[0]);
    }

    @Test
    public void relatedFormsAndCopiedPeopleArePicked() throws Exception {
        // Logs in as a different user than the tests above, one whose own submitted applications
        // fill the related-form list.
        MainActivity main = run.loginAs("13800000003", "123456");
        Activity form = openLeaveForm(main);

        forgetStarted(form);
        String[] related = pageCallsForAnswer(form, "alertRelativeForm", "[]");
        tapText(popupOrDialog(form), "我发起的");
        Activity mine = run.follow(form);
        assertTrue(waitShown(mine.getWindow().getDecorView(), "王强的外出单", true));
        // The checkbox belongs to the same row as the title text, so rowPart climbs from the text
        // to that row and takes its checkbox.
        tap(rowPart(find(mine.getWindow().getDecorView(), "王强的外出单"), R.id.cb_select));
        // The selected-count label must read one item before the selection is confirmed.
        assertNotNull(find(mine.getWindow().getDecorView(), "已选1个"));
        tap(mine.findViewById(R.id.btn_selected));
        returnResult(mine, form);
        // The result of this wait is not asserted; the assertion below reports the slot's content,
        // or null, if the answer never came.
        AppRun.waitFor(() -> related[0] != null, 3000);
        // The answer is a JSON array whose first entry has id 2 and a number starting with "SP".
        assertTrue(related[0], related[0] != null && related[0].startsWith("[{\"id\":2,\"number\":\"SP"));

        forgetStarted(form);
        String[] copied = pageCallsForAnswer(form, "alertCarbonCopy", "{}");
        Activity people = run.follow(form);
        assertTrue(waitShown(people.getWindow().getDecorView(), "研发部", true));
        // Ticking the department row picks its members, so the answer must name a member of that
        // department.
        tap(rowPart(find(people.getWindow().getDecorView(), "研发部"), R.id.rl_select));
        tapTitleRight(people);
        returnResult(people, form);
        assertTrue(copied[0], copied[0] != null && copied[0].contains("\"name\":\"李娜\""));
    }

    @Test
    public void theRelatedFormPickersFilterNarrowsItsList() throws Exception {
        MainActivity main = run.loginAs("13800000003", "123456");
        Activity form = openLeaveForm(main);
        forgetStarted(form);
        pageCallsForAnswer(form, "alertRelativeForm", "[]");
        tapText(popupOrDialog(form), "我发起的");
        Activity mine = run.follow(form);
        View rows = mine.getWindow().getDecorView();
        assertTrue(waitShown(rows, "王强的外出单", true));

        // Opens the filter dialog over the list; choosing a category and confirming reloads the
        // list.
        tap(mine.findViewById(R.id.ll_filter));
        View filter = dialogWindow();
        assertTrue(waitShown(filter, "行政类", true));
        tapText(filter, "行政类");
        tap(filter.findViewById(R.id.btn_confirm));
        // The row is now expected to disappear, which shows the filter narrowed the list and did
        // not just reload it.
        assertTrue(waitShown(rows, "王强的外出单", false));
    }

    // ---- steps ----

    /** The names of the n files in the page's answer (with its token), each one the server keeps for 李娜. */
    private String uploaded(String answer, String token, int n) {
        // answer is the JSON the page was given, with a "token" echoed from the page's call and a
        // "file" array of uploaded entries.
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        assertEquals(token, json.get("token").getAsString());
        // A count other than n fails here and puts the whole answer in the message.
        assertEquals(answer, n, json.getAsJsonArray("file").size());
        String names = "";
        for (com.google.gson.JsonElement item : json.getAsJsonArray("file")) {
            JsonObject file = item.getAsJsonObject();
            // Each entry must match a stored approval_files row for employee 102 whose address
            // equals the entry's id and whose name equals its name; Gson elements compare by
            // content.
            assertNotNull(answer, run.server.store().first("approval_files", f -> f.get("employee_id").getAsInt() == 102
                    && f.get("address").equals(file.get("id")) && f.get("name").equals(file.get("name"))));
            // Names are joined with a leading space each, and the trim below removes the first, so
            // two files give "a.jpg b.jpg".
            names += " " + file.get("name").getAsString();
        }
        return names.trim();
    }


    /**
     * Goes from the main screen through the new-item menu to the leave form; each step settles so
     * the next activity and its page have loaded before anything is tapped.
     */
    private Activity openLeaveForm(MainActivity main) {
        // Cleared first so that following main lands on the menu opened by this tap.
        forgetStarted(main);
        AppRun.tap(main.findViewById(R.id.iv_new));
        Activity menu = run.follow(main);
        AppRun.settle();
        tap(menu.findViewById(R.id.ll_leave));
        Activity form = run.follow(menu);
        AppRun.settle();
        return form;
    }

    /** The part (by id) of the list row that shows the view. */
    private static View rowPart(View shown, int id) {
        View row = shown;
        // Walks up from the shown view until an ancestor contains a view with that id, which is
        // normally the row itself; at the root with no match the result is null.
        while (row.getParent() instanceof View && row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /** Taps that day of the first month the calendar shows, where the calendar draws it. */
    private static BaseDayData tapDay(View calendar, int dayOfMonth) throws Exception {
        // Only the first month view is searched, so days after the first month shown cannot be
        // reached.
        View month = firstMonth(calendar);
        // The month view's getDayAt maps a point to the day drawn there, and reflection lets the
        // test find the day's screen position without knowing the view's layout.
        java.lang.reflect.Method dayAt = month.getClass().getMethod("getDayAt", float.class, float.class);
        dayAt.setAccessible(true);
        // Scans the view on a 4-pixel grid, top row first; the first point that maps to the wanted
        // day is where the touch lands, for example about 180 probes across each row of a
        // 720-pixel-wide view.
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                BaseDayData day = (BaseDayData) dayAt.invoke(month, (float) x, (float) y);
                if (day != null && day.getDayOfMonth() == dayOfMonth) {
                    AppRun.pause();
                    long now = android.os.SystemClock.uptimeMillis();
                    // A down and an up 50 ms apart at the same point make a tap that the month
                    // view handles as a pick.
                    month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    AppRun.idle();
                    return day;
                }
            }
        }
        // Thrown when no probed point maps to the day, for instance when that day is not in the
        // first month shown.
        throw new AssertionError("the calendar does not show day " + dayOfMonth);
    }

    /**
     * Depth-first search, in child order, for the first view whose simple class name is
     * CalendarMonthView; null if there is none.
     */
    private static View firstMonth(View view) {
        if (view.getClass().getSimpleName().equals("CalendarMonthView")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View month = firstMonth(((ViewGroup) view).getChildAt(i));
                if (month != null) {
                    return month;
                }
            }
        }
        return null;
    }

    private static String ymd(BaseDayData day) {
        // The month is zero-based as in java.util.Calendar, so month 0, day 5 gives "-01-05" after
        // the year.
        return String.format(java.util.Locale.ROOT, "%d-%02d-%02d", day.getYear(), day.getMonth() + 1, day.getDayOfMonth());
    }
}
