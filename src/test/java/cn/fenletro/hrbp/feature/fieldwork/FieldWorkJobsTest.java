/*
 * Runs field-work sign-in and statistics through the UI under Robolectric with native graphics,
 * then checks what the test server stored. AttendanceRun.standAt fakes the position, and the
 * hrbp.location.pois system property lists the nearby places; the card page starts on the first of
 * them. Every screen change goes through tapAndFollow, and results come back through
 * AppRun.returnResult, so the navigation steps must run in order. Expected figures are counted
 * from the server's legwork_signs table at run time, so rows already stored and the day of the run
 * do not change what passes.
 */
package cn.fenletro.hrbp.feature.fieldwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.card.AttendanceRun;
import cn.fenletro.hrbp.feature.fieldwork.card.FieldWorkSignFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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
 * Field work (外勤), from the work tab's panel against the stand-in server: the
 * field sign-in with a picked place, a customer and a photo, and the statistics with their
 * drill-downs, whose figures come from the signs stored on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldWorkJobsTest {

    /**
     * AppRun.capture writes its screenshots under this directory, which is relative to the working
     * directory.
     */
    private static final File SHOTS = new File("target/fieldwork");
    /**
     * Computed once when the class loads, in the default time zone. The tests compare it with the
     * date field of stored signs.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
        run.guidesSeen("13800000001");
        run.guidesSeen("13800000004");
        // Location access and the camera permission are granted before any test, so the card page
        // can get a fix and the sign page can take a photo.
        AttendanceRun.allowLocation();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        run.stop();
        AttendanceRun.leave();
        // The POI list is set per test, so clearing it keeps one test's places from reaching the
        // next.
        System.clearProperty("hrbp.location.pois");
    }

    /** Place picked nearby, old customer from the history, a photo, then sign (远航贸易 asks for place and photo). */
    @Test
    public void signAtAPickedPlaceWithAnOldCustomerAndAPhoto() throws Exception {
        AttendanceRun.standAt(30.2741, 120.1551);
        System.setProperty("hrbp.location.pois", "杭州青禾食品有限公司,西湖文化广场");
        // Counted before signing, so the later check is relative to whatever employee 202 already
        // has stored.
        int before = signsOf(202).size();
        Activity card = openFieldWork(run.loginAs("13800000004", "123456"));
        // The card opens on the first place in the property list.
        assertEquals("杭州青禾食品有限公司", AttendanceRun.text(card, R.id.tv_location));

        // Tapping the location row opens the place adjuster. After the second place is picked and
        // confirmed, returnResult hands the choice back and the card shows it.
        Activity adjust = tapAndFollow(card, () -> click(card, R.id.ll_location));
        assertTrue(AppRun.waitFor(() -> AppRun.find(adjust.getWindow().getDecorView(), "西湖文化广场") != null, 15000));
        AppRun.tapText(adjust, "西湖文化广场");
        AppRun.tapText(adjust, "确定");
        AppRun.returnResult(adjust, card);
        assertEquals("西湖文化广场", AttendanceRun.text(card, R.id.tv_location));

        // The customer type is chosen on the card before btn_card opens the sign page, which takes
        // over both this choice and the picked place.
        click(card, R.id.btn_customers_old);
        Activity sign = tapAndFollow(card, () -> click(card, R.id.btn_card));
        assertTrue(((LsSimpleBackActivity) sign).getFragment() instanceof FieldWorkSignFragment);
        assertEquals("西湖文化广场", AttendanceRun.text(sign, R.id.tv_location));
        assertTrue(((RadioButton) sign.findViewById(R.id.btn_customers_old)).isChecked());

        // 选择 opens the visit history. Tapping a row and returning its result fills the sign page's
        // customer name.
        Activity history = tapAndFollow(sign, () -> AppRun.tapText(sign, "选择"));
        assertTrue(AppRun.waitFor(() -> AppRun.find(history.getWindow().getDecorView(), "滨江物流园") != null, 15000));
        AppRun.capture(history, new File(SHOTS, "history.png"));
        AppRun.tapRow(history, "滨江物流园");
        AppRun.returnResult(history, sign);
        assertEquals("滨江物流园", AttendanceRun.text(sign, R.id.edt_customer_name));

        takePhoto(sign);
        AppRun.capture(sign, new File(SHOTS, "sign.png"));
        AppRun.tapText(sign, "提交");
        // Submitting finishes the sign page. Only after its result is returned does the card show
        // the success text.
        assertTrue(AppRun.waitFor(sign::isFinishing, 15000));
        AppRun.returnResult(sign, card);
        assertEquals("签到成功", AttendanceRun.text(card, R.id.tv_card_time));
        AppRun.capture(card, new File(SHOTS, "signed.png"));

        List<JsonObject> signs = signsOf(202);
        assertEquals(before + 1, signs.size());
        // The new sign is the last row of 202's signs. It holds today's date, the picked place,
        // the history customer, type 0 and a photo URL under the server's /files/ path whose name
        // contains legwork_202_.
        JsonObject mine = signs.get(signs.size() - 1);
        assertEquals(TODAY, mine.get("date").getAsString());
        assertEquals("西湖文化广场", mine.get("place").getAsString());
        assertEquals("滨江物流园", mine.get("name").getAsString());
        assertEquals(0, mine.get("type").getAsInt());
        String photo = mine.get("photos").getAsString();
        assertTrue(photo, photo.startsWith(run.server.baseUrl() + "/files/") && photo.contains("/legwork_202_"));
    }

    /**
     * The sign-in's checks: no customer type on the card, then on the sign page no customer name, no
     * photo, and a new customer whose name the history already holds; nothing is stored.
     */
    @Test
    public void signChecksShowTheCodesOwnMessages() throws Exception {
        AttendanceRun.standAt(30.2741, 120.1551);
        System.setProperty("hrbp.location.pois", "杭州青禾食品有限公司");
        int before = signsOf(202).size();
        Activity card = openFieldWork(run.loginAs("13800000004", "123456"));

        click(card, R.id.btn_card);
        // With no customer type chosen, the card only shows a toast and starts nothing, which a
        // null peekNextStartedActivity confirms.
        assertEquals("请选择客户类别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(card).peekNextStartedActivity());

        click(card, R.id.btn_customers_new);
        Activity sign = tapAndFollow(card, () -> click(card, R.id.btn_card));
        // The checks fire one at a time: a missing name stops the first submit, and a missing
        // photo stops the second, each with its own toast.
        AppRun.tapText(sign, "提交");
        assertEquals("请填写客户名称", ShadowToast.getTextOfLatestToast());
        ((EditText) sign.findViewById(R.id.edt_customer_name)).setText("杭州青禾食品有限公司");
        AppRun.tapText(sign, "提交");
        assertEquals("请拍照上传外勤图片", ShadowToast.getTextOfLatestToast());

        takePhoto(sign);
        AppRun.tapText(sign, "提交");
        // The server refuses a new customer whose name is already in the history. The refusal
        // shows in a window titled 提交失败, the sign page stays open, and the stored count is
        // unchanged.
        assertTrue(AppRun.waitFor(() -> !AppRun.windowTexts("提交失败").isEmpty(), 15000));
        assertTrue(AppRun.windowTexts("提交失败").contains("该客户名称已存在历史拜访记录中，请将客户类别更改为老客户"));
        assertTrue(!sign.isFinishing());
        assertEquals(before, signsOf(202).size());
    }

    /**
     * A quick sign (the group asks for neither place nor photo), then the team's day figures
     * with their drill-downs (rank of departments and employees, an employee's records, the people
     * out by department and a department's next level), and one's own week and month.
     */
    @Test
    public void statisticsCountTheStoredSignsAndDrillDown() throws Exception {
        AttendanceRun.standAt(31.2304, 121.4737);
        System.setProperty("hrbp.location.pois", "上海华信科技有限公司");
        run.server.store().byId("legwork_groups", 1).addProperty("is_place", 0);
        // One more sign of 张伟 in the last full week, so that his week has a day out whatever today is.
        Calendar saturday = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday, so subtracting it lands on the
        // Saturday before the current week. On a Wednesday (4) it goes back 4 days; on a Saturday
        // (7) it goes back a full 7 days.
        saturday.add(Calendar.DAY_OF_YEAR, -saturday.get(Calendar.DAY_OF_WEEK));
        // Employee 101 gets an extra sign at 11:00 on that Saturday.
        addSign(101, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(saturday.getTime()), "上海博物馆");
        MainActivity main = run.loginAs("13800000001", "123456");

        Activity first = openFieldWork(main);
        click(first, R.id.btn_customers_new);
        click(first, R.id.btn_card);
        assertTrue(AppRun.waitFor(() -> "签到成功".equals(AttendanceRun.text(first, R.id.tv_card_time)), 15000));
        assertNull(shadowOf(first).peekNextStartedActivity());
        // Exactly one sign of employee 101 is dated today, so the quick sign was stored once.
        assertEquals(1, run.server.store().where("legwork_signs",
                s -> s.get("employee_id").getAsInt() == 101 && TODAY.equals(s.get("date").getAsString())).size());
        // Going back to the main screen lets the panel be opened again for the statistics.
        run.back();

        Activity page = openFieldWork(main);
        click(page, R.id.ll_statistics);
        // The clock is advanced 1000 ms and the queued work settled before the page's title and
        // figures are read.
        AttendanceRun.clockRuns(1000);
        AppRun.settle();
        assertEquals("团队外勤统计", AttendanceRun.text(page, R.id.titlebar_tv_title));
        // One sign today, of a new customer, by one person gives 1 visit, 1 new customer and 1
        // person out.
        assertShows(page, TODAY, Arrays.asList("拜访次数", "1", "次", "拜访新客户数", "1个", "外勤人数", "1人"));
        AppRun.capture(page, new File(SHOTS, "team_day.png"));

        Activity rank = tapAndFollow(page, () -> AppRun.tapRow(page, "拜访次数"));
        AppRun.waitFor(() -> AppRun.find(rank.getWindow().getDecorView(), "张伟") != null, 15000);
        // The department ranking comes first. Anchoring on the last department's 0次 then reads the
        // employee rows that follow it.
        assertShows(rank, "员工排行", Arrays.asList("部门排行", "人力资源部", "1次", "研发部", "0次"));
        assertShows(rank, "0次", Arrays.asList("张伟", "人力资源部", "1次"));
        AppRun.tapText(rank, "员工排行");
        // The employee tab is selected before the employee's row is tapped to open that employee's
        // records.
        Activity records = tapAndFollow(rank, () -> AppRun.tapRow(rank, "张伟"));
        AppRun.waitFor(() -> AppRun.find(records.getWindow().getDecorView(), "上海华信科技有限公司") != null, 15000);
        // The records page's first two visible texts are its title and the place of today's only
        // visit.
        assertEquals(Arrays.asList("张伟的拜访详情", "上海华信科技有限公司"), AppRun.visibleTexts(records).subList(0, 2));
        run.back();
        // Two backs leave the records page and then the ranking page, back to the team statistics.
        run.back();

        Activity people = tapAndFollow(page, () -> AppRun.tapRow(page, "外勤人数"));
        AppRun.waitFor(() -> AppRun.find(people.getWindow().getDecorView(), "人力资源部") != null, 15000);
        // The whole visible list is compared, so the page may show no extra rows.
        assertEquals(Arrays.asList("团队外勤人数", "部门排行", "人力资源部", "1人", "研发部", "0人"), AppRun.visibleTexts(people));
        Activity next = tapAndFollow(people, () -> AppRun.tapRow(people, "人力资源部"));
        AppRun.waitFor(() -> AppRun.find(next.getWindow().getDecorView(), "张伟") != null, 15000);
        assertTrue(AppRun.visibleTexts(next).toString(), AppRun.visibleTexts(next).contains("张伟"));
        run.back();
        run.back();

        // 我的 opens one's own statistics as a new activity, which starts on the day view.
        Activity own = tapAndFollow(page, () -> AppRun.tapText(page, "我的"));
        AppRun.waitFor(() -> AppRun.visibleTexts(own).contains("外勤天数"), 15000);
        AppRun.capture(own, new File(SHOTS, "own.png"));
        assertShows(own, TODAY, Arrays.asList("拜访次数", "1", "次"));
        // The week label reads "yyyy-MM-dd 至 MM-dd". Its first ten characters are the start date,
        // and its end must be the Saturday of the extra sign, compared by its MM-dd part.
        String week = weekShown(own);
        String weekStart = week.substring(0, 10);
        String weekEnd = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(saturday.getTime());
        assertTrue(week, week.endsWith(weekEnd.substring(5)));
        Set<String> daysOut = new HashSet<>();
        int visits = 0;
        // Counts 101's visits and distinct days within the shown week by comparing strings, which
        // works because yyyy-MM-dd sorts like the dates. For example, two signs on one day give
        // visits 2 and one day out.
        for (JsonObject s : signsOf(101)) {
            String date = s.get("date").getAsString();
            if (date.compareTo(weekStart) >= 0 && date.compareTo(weekEnd) <= 0) {
                daysOut.add(date);
                visits++;
            }
        }
        assertShows(own, week, Arrays.asList("拜访次数", String.valueOf(visits), "次"));
        // after(own, week, 7) takes the seven texts after the week label, and the sixth and
        // seventh are the days-out label and its count.
        assertEquals(Arrays.asList("外勤天数", daysOut.size() + "天"), after(own, week, 7).subList(5, 7));
        Calendar lastMonth = Calendar.getInstance();
        // Calendar.add rolls the year back when needed, so a run in January gives December of the
        // year before.
        lastMonth.add(Calendar.MONTH, -1);
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(lastMonth.getTime());
        int monthVisits = 0;
        for (JsonObject s : signsOf(101)) {
            monthVisits += s.get("date").getAsString().startsWith(month) ? 1 : 0;
        }
        AppRun.tapText(own, "月");
        // The 月 tab is expected to show the previous month, with a visit count equal to all of
        // 101's signs in that month.
        assertShows(own, month, Arrays.asList("拜访次数", String.valueOf(monthVisits), "次"));

        // Switching back to 周 first makes the calendar open on the week, whose period must equal
        // the label read above.
        AppRun.tapText(own, "周");
        Activity calendar = tapAndFollow(own, () -> AppRun.tapRow(own, "外勤天数"));
        assertEquals("外勤天数", AttendanceRun.text(calendar, R.id.titlebar_tv_title));
        assertEquals(week, AttendanceRun.text(calendar, R.id.tv_time));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps 外勤签到 on the work tab and waits for the first location fix on the card page. */
    private Activity openFieldWork(Activity main) {
        Activity card = tapAndFollow(main, () -> AppRun.tapText(main, "外勤签到"));
        // The clock moves 1500 ms for the fix, and idle then runs whatever that posted before the
        // caller reads the page.
        AttendanceRun.clockRuns(1500);
        AppRun.idle();
        return card;
    }

    /**
     * Runs the tap, takes the activity that run.next reports as started from 'from', and idles so
     * its views are ready; every screen change in this class goes through here.
     */
    private Activity tapAndFollow(Activity from, Runnable tap) {
        tap.run();
        Activity next = run.next(from);
        AppRun.idle();
        return next;
    }

    /**
     * Looks the view up by id on the activity's own window before tapping it.
     */
    private static void click(Activity activity, int id) {
        AppRun.tap(activity.findViewById(id));
    }

    /** Opens the camera page from the sign page, takes the picture and waits until the sign page shows it. */
    private void takePhoto(Activity sign) {
        // btn_add opens the camera and btn_take shoots and finishes it. Returning its result to
        // the sign page makes rl_img visible.
        Activity camera = tapAndFollow(sign, () -> click(sign, R.id.btn_add));
        click(camera, R.id.btn_take);
        assertTrue(AppRun.waitFor(camera::isFinishing, 15000));
        AppRun.returnResult(camera, sign);
        assertTrue(AppRun.waitFor(() -> sign.findViewById(R.id.rl_img).getVisibility() == View.VISIBLE, 15000));
    }

    /** Waits until the texts shown after the anchor are the expected ones, then checks them. */
    private static void assertShows(Activity activity, String anchor, List<String> expected) {
        AppRun.waitFor(() -> {
            List<String> texts = AppRun.visibleTexts(activity);
            int at = texts.indexOf(anchor);
            // The bounds check at + n < size makes sure subList(at+1, at+1+n) fits. For example,
            // an anchor at index 2 with 3 expected texts needs at least 6 texts.
            return at >= 0 && at + expected.size() < texts.size()
                    && texts.subList(at + 1, at + 1 + expected.size()).equals(expected);
        }, 15000);
        // The wait's result is not asserted; if it timed out, this assertEquals fails and shows
        // the texts actually read.
        assertEquals(expected, after(activity, anchor, expected.size()));
    }

    /** The n texts shown after the first one equal to anchor. */
    private static List<String> after(Activity activity, String anchor, int n) {
        List<String> texts = AppRun.visibleTexts(activity);
        int at = texts.indexOf(anchor);
        // Unlike assertShows, this does not wait. It fails at once, naming the anchor and all the
        // texts, when the anchor or enough texts after it are missing.
        assertTrue(anchor + " not in " + texts, at >= 0 && at + n < texts.size());
        return texts.subList(at + 1, at + 1 + n);
    }

    /** The week tab's period as the page shows it ("yyyy-MM-dd 至 MM-dd"). */
    private static String weekShown(Activity activity) {
        for (String text : AppRun.visibleTexts(activity)) {
            // Returns the first visible text that matches the pattern, in the order visibleTexts
            // gives.
            if (text.matches("\\d{4}-\\d{2}-\\d{2} 至 \\d{2}-\\d{2}")) {
                return text;
            }
        }
        throw new AssertionError("no week shown");
    }

    private List<JsonObject> signsOf(int employeeId) {
        // Reads the server's store directly, so the result includes rows that were there before
        // the test as well as signs made during it.
        return run.server.store().where("legwork_signs", s -> s.get("employee_id").getAsInt() == employeeId);
    }

    private void addSign(int employeeId, String date, String place) throws Exception {
        JsonObject sign = new JsonObject();
        sign.addProperty("tenant_id", 1001);
        sign.addProperty("employee_id", employeeId);
        sign.addProperty("date", date);
        sign.addProperty("sign_time", date + " 11:00:00");
        // The sign's time is 11:00 on that date, parsed in the default time zone and divided by
        // 1000 to get epoch seconds.
        sign.addProperty("stamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date + " 11:00:00").getTime() / 1000);
        sign.addProperty("place", place);
        sign.addProperty("latitude", 31.2284);
        sign.addProperty("longitude", 121.4757);
        sign.addProperty("type", 0);
        sign.addProperty("name", place);
        run.server.store().insert("legwork_signs", sign);
    }
}
