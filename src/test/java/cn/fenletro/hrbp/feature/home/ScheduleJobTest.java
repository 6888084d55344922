/*
 * Walks the schedule assistant day by day. It checks today's two meetings, then a day two days
 * ahead whose interview opens a resume and its recruiting log, then tomorrow's meeting, which
 * opens its detail. Days are picked by tapping the day-of-month number worked out from
 * LocalDate.now(), and MeetingRun.shows checks that a text is displayed.
 */
package cn.fenletro.hrbp.feature.home;

import static cn.fenletro.hrbp.feature.meeting.MeetingRun.shows;
import static cn.fenletro.hrbp.AppRun.tap;
import static cn.fenletro.hrbp.AppRun.tapText;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.meeting.MeetingRun;

import java.io.File;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The schedule assistant: meetings and interviews by day, from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleJobTest {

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
    public void scheduleByDay() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        tap(main.findViewById(R.id.btn_schedule_more));
        // btn_schedule_more opens the schedule page, which starts on today.
        Activity schedule = run.next(main);
        shows(schedule, "10:00-11:00    研发部周会");
        shows(schedule, "15:00-16:30    考勤接口评审");
        AppRun.capture(schedule, new File("target/schedule/today.png"));

        // The day after tomorrow: an interview that 张伟 holds.
        tapText(schedule, String.valueOf(LocalDate.now().plusDays(2).getDayOfMonth()));
        shows(schedule, "14:00-15:00    面试：赵敏");
        // After another day is chosen, the list shows only that day's entries, so today's meeting
        // is gone.
        assertFalse(AppRun.visibleTexts(schedule).contains("10:00-11:00    研发部周会"));
        AppRun.capture(schedule, new File("target/schedule/interview.png"));
        // The interview opens the candidate's resume, with its 招聘动态 from the server.
        AppRun.serveDownloads();
        tapText(schedule, "14:00-15:00    面试：赵敏");
        Activity resume = run.next(schedule);
        tapText(resume, "招聘动态");
        shows(resume, "李娜 安排了面试");
        // Back to the schedule page to pick the next day.
        run.back();

        // Tomorrow: a meeting, which opens its detail.
        tapText(schedule, String.valueOf(LocalDate.now().plusDays(1).getDayOfMonth()));
        shows(schedule, "14:00-15:00    招聘需求沟通");
        tapText(schedule, "14:00-15:00    招聘需求沟通");
        Activity detail = run.next(schedule);
        // The meeting's detail page shows the text of its topic.
        shows(detail, "确认下季度研发岗位招聘需求");
    }
}
