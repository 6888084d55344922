/*
 * Drives the meeting screens end to end under Robolectric. Each test logs in through MeetingRun,
 * then moves by taps across the list, time, calendar, create, picker and detail pages. It checks
 * both what the screen shows and the meeting rows in the server's store. Every test gets its own
 * AppRun with a server in setUp and stops it in tearDown, so rows booked or inserted in one test
 * never reach another. Screenshots go under MeetingRun.SHOTS.
 */
package cn.fenletro.hrbp.feature.meeting;

import static cn.fenletro.hrbp.feature.meeting.MeetingRun.SHOTS;
import static cn.fenletro.hrbp.AppRun.returnResult;
import static cn.fenletro.hrbp.feature.meeting.MeetingRun.shows;
import static cn.fenletro.hrbp.AppRun.tap;
import static cn.fenletro.hrbp.AppRun.tapText;
import static cn.fenletro.hrbp.feature.meeting.MeetingRun.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** My meetings, booking a room, a meeting's detail, edit and cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingJobsTest {

    /**
     * Computed once, when the class loads, in ISO form yyyy-MM-dd. The time page shows that same
     * form, and tapDay matches it against each day's date text.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own app and server, so the fixed ids used below, meeting 3 and room
        // 1, refer to the seeded rows.
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this even after a failed test, so a failure never leaves its server running
        // into the next test.
        run.stop();
    }

    /** The meetings I book or join, from the work panel; another company's stay out. */
    @Test
    public void myMeetings() throws Exception {
        Activity list = MeetingRun.openPanel(run, "13800000001", "我的会议");
        shows(list, "招聘需求沟通");
        AppRun.capture(list, new File(SHOTS, "my-meetings.png"));
        shows(list, "小会议室A");
        // visibleTexts gives every text on screen; the other company's meeting title must not be
        // among them.
        assertFalse(AppRun.visibleTexts(list).contains("销售晨会"));
    }

    /** A room for tomorrow from the calendar, its first free slot, a subject, the booker and a colleague as participants. */
    @Test
    public void bookARoom() throws Exception {
        Activity list = MeetingRun.openPanel(run, "13800000001", "我的会议");
        Activity time = openTimePage(list, TOMORROW);
        // With nothing booked that day, the slider lands on the first half-hour slot, 00:00 to
        // 00:30, which tv_time shows in its AM form.
        assertEquals("AM 00:00 - AM 00:30", text(time, R.id.tv_time));
        AppRun.capture(time, new File(SHOTS, "time.png"));

        tap(time.findViewById(R.id.btn_next));
        Activity create = run.next(time);
        // The create page repeats the picked date and slot, joined by two spaces, along with the
        // room the time page held.
        shows(create, TOMORROW + "  00:00-00:30");
        shows(create, "大会议室");
        // Saving before a subject is typed must be refused with this toast.
        tap(create.findViewById(R.id.titlebar_tv_right));
        assertTrue(toasted("会议主题不能为空！"));

        ((EditText) create.findViewById(R.id.edt_title)).setText("排班规则评审");
        // The booker is the first participant of a new meeting; 李娜 is added from 研发部.
        shows(create, "张伟");
        // Participants are picked two pages deep: the picker lists departments, and a department
        // page lists people. On each page the title bar's right button confirms, and returnResult
        // hands the result back to the page that opened it, innermost first.
        tapText(create, "添加");
        Activity picker = run.next(create);
        tapText(picker, "研发部");
        Activity department = run.next(picker);
        tapText(department, "李娜");
        tap(department.findViewById(R.id.titlebar_tv_right));
        returnResult(department, picker);
        tap(picker.findViewById(R.id.titlebar_tv_right));
        returnResult(picker, create);
        shows(create, "李娜");
        AppRun.capture(create, new File(SHOTS, "create.png"));
        tap(create.findViewById(R.id.titlebar_tv_right));
        assertTrue(toasted("预订成功"));

        // The saved row is found by its new subject. Its date, start time, room 1 and participant
        // ids must match what the create page sent, with the ids in pick order and the booker
        // first.
        JsonObject meeting = run.server.store().first("meetings", m -> m.get("title").getAsString().equals("排班规则评审"));
        assertEquals(TOMORROW, meeting.get("date").getAsString());
        assertEquals("00:00", meeting.get("start_at").getAsString());
        assertEquals(1, meeting.get("room_id").getAsInt());
        assertEquals("[101,102]", meeting.get("join_ids").toString());
        // The list page, still open underneath, must show the new meeting without being reopened.
        shows(list, "排班规则评审");
    }

    /** The detail, an adjusted subject, then cancelling it. */
    @Test
    public void detailAdjustAndCancel() throws Exception {
        Activity list = MeetingRun.openPanel(run, "13800000001", "我的会议");
        tapText(list, "招聘需求沟通");
        Activity detail = run.next(list);
        shows(detail, "确认下季度研发岗位招聘需求");
        AppRun.capture(detail, new File(SHOTS, "detail.png"));

        // The adjust page starts filled with the meeting's values, including its room; only the
        // subject is changed.
        tapText(detail, "调整");
        Activity adjust = run.next(detail);
        shows(adjust, "小会议室A");
        ((EditText) adjust.findViewById(R.id.edt_title)).setText("招聘需求沟通（改）");
        tap(adjust.findViewById(R.id.titlebar_tv_right));
        assertTrue(toasted("调整成功"));
        // Meeting 3 is the seeded row behind the subject tapped above. The edit must reach the
        // store, and the detail page must show it too.
        assertEquals("招聘需求沟通（改）", run.server.store().byId("meetings", 3).get("title").getAsString());
        shows(detail, "招聘需求沟通（改）");

        tap(detail.findViewById(R.id.btn_cancel));
        // Cancelling asks for confirmation first, and the server marks the row cancelled only
        // after it is given.
        assertTrue(AppRun.clickText("确认取消"));
        assertTrue(toasted("会议已取消"));
        assertTrue(run.server.store().byId("meetings", 3).get("cancelled").getAsBoolean());
        // waitFor polls for up to 5000 ms until the list no longer shows the cancelled meeting.
        assertTrue(AppRun.waitFor(() -> !AppRun.visibleTexts(list).contains("招聘需求沟通（改）"), 5000));
    }

    /** A booked slot is taken on the time page; once cancelled it is free again. */
    @Test
    public void bookedSlotIsTakenAndCancelledSlotIsFree() throws Exception {
        Activity list = MeetingRun.openPanel(run, "13800000001", "我的会议");
        Activity time = openTimePage(list, TOMORROW);
        tap(time.findViewById(R.id.btn_next));
        Activity create = run.next(time);
        ((EditText) create.findViewById(R.id.edt_title)).setText("占位会议");
        tap(create.findViewById(R.id.titlebar_tv_right));
        assertTrue(toasted("预订成功"));

        Activity again = openTimePage(list, TOMORROW);
        // A taken slot is labelled with its subject and the organizer's name in parentheses.
        shows(again, "占位会议(张伟)");
        // With 00:00 to 00:30 booked, the first free slot moves on by one half hour, so tv_time
        // reads AM 00:30 - AM 01:00.
        assertEquals("AM 00:30 - AM 01:00", text(again, R.id.tv_time));
        AppRun.capture(again, new File(SHOTS, "slot-taken.png"));

        tapText(again, "占位会议(张伟)");
        Activity detail = run.next(again);
        shows(detail, "占位会议");
        tap(detail.findViewById(R.id.btn_cancel));
        assertTrue(AppRun.clickText("确认取消"));
        assertTrue(toasted("会议已取消"));
        // The pauses give the time page time to reload the day after the cancel and then to move
        // its slider again.
        AppRun.pause();
        assertTrue(AppRun.waitFor(() -> !AppRun.visibleTexts(again).contains("占位会议(张伟)"), 5000));
        AppRun.pause();
        // With the booking cancelled, the first free slot is back at 00:00 to 00:30.
        assertEquals("AM 00:00 - AM 00:30", text(again, R.id.tv_time));
    }

    /** Each check before booking shows the code's own message. */
    @Test
    public void bookingChecks() throws Exception {
        // No participants: the booker taps himself off the list.
        Activity list = MeetingRun.openPanel(run, "13800000001", "我的会议");
        Activity time = openTimePage(list, TOMORROW);
        tap(time.findViewById(R.id.btn_next));
        Activity create = run.next(time);
        ((EditText) create.findViewById(R.id.edt_title)).setText("无人会议");
        // Tapping the booker's own entry removes the only participant, which leaves the list
        // empty.
        tapText(create, "张伟");
        tap(create.findViewById(R.id.titlebar_tv_right));
        assertTrue(toasted("请选择参会人员！"));
        // first returns null when no row matches, so this shows the refused booking never reached
        // the store.
        assertEquals(null, run.server.store().first("meetings", m -> m.get("title").getAsString().equals("无人会议")));

        // No free slot: the room is booked all day tomorrow.
        JsonObject allDay = new JsonObject();
        allDay.addProperty("tenant_id", 1001);
        allDay.addProperty("room_id", 1);
        allDay.addProperty("title", "全天培训");
        allDay.addProperty("date", TOMORROW);
        allDay.addProperty("start_at", "00:00");
        // Running from 00:00 to 24:00 covers every half-hour slot of the day, so the time page has
        // no slot free.
        allDay.addProperty("end_at", "24:00");
        allDay.addProperty("organizer_id", 102);
        allDay.add("join_ids", new com.google.gson.JsonArray());
        // The row is inserted straight into the store, and the time page picks it up when it loads
        // the day.
        run.server.store().insert("meetings", allDay);
        Activity full = openTimePage(list, TOMORROW);
        shows(full, "全天培训(李娜)");
        tap(full.findViewById(R.id.btn_next));
        // The time page itself refuses Next when no slot is free.
        assertTrue(toasted("当前会议室无可选时间段!"));

        // No room at all.
        run.server.store().table("meeting_rooms").remove(0);
        run.server.store().table("meeting_rooms").remove(0);
        run.server.store().table("meeting_rooms").remove(0);
        tap(list.findViewById(R.id.titlebar_tv_right));
        // The next page is only opened, not used; the toast alone shows the refusal.
        run.next(list);
        assertTrue(toasted("当日无可用会议室"));
    }

    // ---- helpers ----

    /** From my meetings: 预订, then the date picked on the calendar page; the slot shown is placed. */
    private Activity openTimePage(Activity list, String date) throws Exception {
        tap(list.findViewById(R.id.titlebar_tv_right));
        Activity time = run.next(list);
        // Waits up to 3000 ms for the slider to show before the date is changed. The result is not
        // asserted.
        AppRun.waitFor(() -> time.findViewById(R.id.ll_slider).isShown(), 3000);
        tap(time.findViewById(R.id.ll_choose_time));
        Activity calendar = run.next(time);
        MeetingRun.tapDay(calendar, date);
        // Tapping a day finishes the calendar page at once, and returnResult then delivers the
        // picked date to the time page.
        assertTrue(calendar.isFinishing());
        returnResult(calendar, time);
        shows(time, date);
        // The slider goes to the day's first free slot half a second after the rooms arrive.
        AppRun.settle();
        // settle and the two pauses cover the half-second delay before the slider moves, so
        // callers can read tv_time straight away.
        AppRun.pause();
        AppRun.pause();
        return time;
    }

    /**
     * The id must belong to a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
