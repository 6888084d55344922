/*
 * Drives the message tab, its category pages and the app's link handling under Robolectric,
 * checking what the screens show against the rows in the server's store. Tests use MessageRun to
 * open the tab and its rows and to read counts and badges. Opening items, the safe-code dialog and
 * the settings switches then change the store, and the tests read those changes back. Each test
 * has its own AppRun with a server from setUp to tearDown, so reading or muting in one test leaves
 * the other tests' counts as seeded. Link tests call LinkUtils.openLink directly and inspect the
 * started Intents without launching them.
 */
package cn.fenletro.hrbp.feature.message;

import static cn.fenletro.hrbp.AppRun.page;
import static cn.fenletro.hrbp.feature.message.MessageRun.openItem;
import static cn.fenletro.hrbp.feature.message.MessageRun.openRow;
import static cn.fenletro.hrbp.feature.message.MessageRun.rowCount;
import static cn.fenletro.hrbp.AppRun.shows;
import static cn.fenletro.hrbp.feature.message.MessageRun.tabBadge;
import static cn.fenletro.hrbp.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.card.AttendanceCardViewPage;
import cn.fenletro.hrbp.feature.mail.MailContainerActivity;
import cn.fenletro.hrbp.feature.mail.MailDetailFragment;
import cn.fenletro.hrbp.feature.meeting.MeetingDetailFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherDetailFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherListFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherSetFragment;
import cn.fenletro.hrbp.feature.message.notification.SalaryListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListViewPageFragment;
import cn.fenletro.hrbp.feature.recruitment.ResumePageFragment;
import cn.fenletro.hrbp.feature.set.safe.SafeCodeInputDialog;
import cn.fenletro.hrbp.react.ReactNativeActivity;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.LinkUtils;
import cn.fenletro.hrbp.widget.NumberKeyboardView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The message tab with the IM off and pushes that open a page, each from
 * the start against the stand-in server. 张伟 has four unread work notices (an approval, an
 * attendance notice, a meeting and a recommended resume) and one unread salary slip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // A new app and server for each test, so the seeded unread counts asserted below hold at
        // the start of every test.
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The counts, a category's list, each item's page, and what reading them changes. */
    @Test
    public void readNotificationsByCategory() throws Exception {
        AppRun.serveDownloads();
        MainActivity main = MessageRun.openMessageTab(run);
        AppRun.capture(main, new File("target/messages/messages.png"));
        assertEquals("4", rowCount(main, "工作通知"));
        assertEquals("1", rowCount(main, "工资条"));
        // An empty string means the row shows no count at all, not a zero.
        assertEquals("", rowCount(main, "活动公告"));
        // The tab badge adds the rows up: four work notices and one slip make 5.
        assertEquals("5", tabBadge(main));

        Activity work = openRow(run, main, "工作通知");
        assertTrue(page(work) instanceof WorkListViewPageFragment);
        AppRun.capture(work, new File("target/messages/work_notices.png"));

        // openItem taps an item on the work list and returns the page it opens. Each run.back
        // returns to that same list, so the items are opened one after another from it.
        Activity meeting = openItem(run, work, "研发部周会");
        assertTrue(page(meeting) instanceof MeetingDetailFragment);
        assertTrue(AppRun.waitFor(() -> shows(meeting, "本周进度与下周计划"), 5000));
        run.back();
        Activity resume = openItem(run, work, "简历推荐");
        assertTrue(page(resume) instanceof ResumePageFragment);
        assertTrue(AppRun.waitFor(() -> shows(resume, "陈杰"), 5000));
        run.back();
        Activity attendance = openItem(run, work, "考勤异常提醒");
        assertTrue(page(attendance) instanceof AttendanceCardViewPage);
        run.back();
        Activity approval = openItem(run, work, "李娜的请假单");
        assertTrue(page(approval) instanceof ApprovalDetailFragment);
        // The approval page gets the leave id carried by the notice; the 0 default would mean the
        // extra is missing.
        assertEquals(1, approval.getIntent().getIntExtra(ApprovalDetailFragment.VACATE_ID, 0));
        run.back();

        // Opening the four notices has marked each of their rows read in the store.
        for (int id : new int[] {6, 23, 24, 25}) {
            assertEquals(1, run.server.store().byId("notifications", id).get("is_read").getAsInt());
        }
        AppRun.tapText(work, "未读");
        // Tapping 未读 moves the pager to its second page, index 1, which lists only unread notices
        // and now shows its empty message.
        assertEquals(1, ((android.support.v4.view.ViewPager) work.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(AppRun.waitFor(() -> shows(work, "太棒了，没有未读消息啦！"), 5000));

        run.back();
        // Back on the tab, the work row's count disappears once the row has refreshed.
        assertTrue(AppRun.waitFor(() -> rowCount(main, "工作通知").isEmpty(), 5000));
        // The tab's badge follows when the work tab refreshes.
        MessageRun.openTab(main, 0);
        // Only the unread slip remains, so the badge goes from 5 to 1.
        assertTrue(AppRun.waitFor(() -> tabBadge(main).equals("1"), 5000));
    }

    /** A slip's amounts open only after the safe code; a wrong code shows its message. */
    @Test
    public void salarySlipOpensWithTheSafeCode() throws Exception {
        MainActivity main = MessageRun.openMessageTab(run);
        Activity slips = openRow(run, main, "工资条");
        assertTrue(page(slips) instanceof SalaryListFragment);
        assertTrue(AppRun.waitFor(() -> shows(slips, "2026年11月工资条"), 5000));
        // The slip is listed, but its amount stays hidden until the safe code is entered.
        assertFalse(shows(slips, "￥15325.00"));

        tap(slips.findViewById(R.id.iv_status));
        // The safe-code dialog is found by the tag it was shown with. Its keyboard is then driven
        // through its listener rather than by touches.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) slips).getSupportFragmentManager().findFragmentByTag("dialog");
        NumberKeyboardView keyboard = dialog.getDialog().findViewById(R.id.am_nkv_keyboard);
        type(keyboard, "111111");
        // MessageRun.toast gives the latest toast text. A wrong code keeps the dialog open and the
        // amount hidden.
        assertTrue(AppRun.waitFor(() -> "安全码错误，请重新输入".equals(MessageRun.toast()), 5000));
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(shows(slips, "￥15325.00"));

        // Six deletes clear the six digits typed before, so the next code starts from empty.
        for (int i = 0; i < 6; i++) {
            keyboard.getOnNumberClickListener().onDeleteClick();
        }
        type(keyboard, "123456");
        assertTrue(AppRun.waitFor(() -> shows(slips, "￥15325.00"), 5000));
        assertTrue(shows(slips, "18400.00"));
        // After the right code, the dialog is gone: either it no longer holds a Dialog, or its
        // Dialog is no longer showing.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
        // Unfolded, the slip shows each line.
        tap(slips.findViewById(R.id.iv_fold));
        assertTrue(AppRun.waitFor(() -> shows(slips, "基本工资") && shows(slips, "15000.00"), 5000));
        AppRun.capture(slips, new File("target/messages/salary_open.png"));
    }

    /** A category's do-not-disturb is saved, read back, and marks the category's row. */
    @Test
    public void doNotDisturbPerCategory() throws Exception {
        MainActivity main = MessageRun.openMessageTab(run);
        Activity slips = openRow(run, main, "工资条");
        tap(slips.findViewById(R.id.titlebar_iv_right));
        // The title bar's right icon opens the category's settings, and run.follow returns the
        // page that this starts.
        Activity settings = run.follow(slips);
        assertTrue(page(settings) instanceof OtherSetFragment);
        assertTrue(AppRun.waitFor(() -> shows(settings, "消息免打扰"), 5000));
        // Row 0 of the settings list holds the category's do-not-disturb switch, whose selected
        // state is its on/off state.
        TextView toggle = ((ListView) settings.findViewById(R.id.lv_set)).getChildAt(0).findViewById(R.id.toggle_msg);
        assertFalse(toggle.isSelected());

        tap(toggle);
        assertTrue(AppRun.waitFor(() -> "保存成功".equals(MessageRun.toast()), 5000));
        // The saved setting is found by its class_type, and it must hold result 1 once the switch
        // is turned on.
        JsonObject saved = run.server.store().first("notification_settings", s -> s.get("class_type").getAsInt() == 10001);
        assertEquals(1, saved.get("result").getAsInt());
        // The page reads the setting back from the server.
        assertTrue(AppRun.waitFor(() -> ((ListView) settings.findViewById(R.id.lv_set)).getChildAt(0)
                .findViewById(R.id.toggle_msg).isSelected(), 5000));
        AppRun.capture(settings, new File("target/messages/no_disturbing.png"));

        // Two backs leave the settings page and then the slip list. The slip row then shows its
        // mute icon, while the work row shows none.
        run.back();
        run.back();
        assertTrue(AppRun.waitFor(() -> MessageRun.row(main, "工资条").findViewById(R.id.iv_notification).isShown(), 5000));
        assertFalse(MessageRun.row(main, "工作通知").findViewById(R.id.iv_notification).isShown());
    }

    /** A tapped push opens the main screen and then the page that its link names. */
    @Test
    public void pushOpensTheLinkedPage() throws Exception {
        run.guidesSeen("13800000001");
        run.loginAs("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();

        // The push's extras carry a link as JSON. Opening the push starts the main screen first,
        // and the linked page is reached from there.
        JPushInterface.deliverNotificationOpened(app, "会议提醒", "研发部周会 10:00 大会议室",
                "{\"url\":\"lsapp://contents/10012?id=1\"}");
        AppRun.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Launching the main screen with the push's Intent is what opens the linked page, and the
        // returned Activity is that page.
        Activity page = run.launch(MainActivity.class, opened);
        assertTrue(page(page) instanceof MeetingDetailFragment);
        assertTrue(AppRun.waitFor(() -> shows(page, "研发部周会") && shows(page, "大会议室"), 5000));
        AppRun.capture(page, new File("target/messages/push_meeting.png"));
    }

    /** "全部已读" marks every work notice read: the unread page empties, the counts drop. */
    @Test
    public void allReadClearsTheWorkCounts() throws Exception {
        MainActivity main = MessageRun.openMessageTab(run);
        Activity work = openRow(run, main, "工作通知");
        tap(work.findViewById(R.id.btn_read_all));
        assertTrue(AppRun.clickText("确定"));
        // After confirming, this employee must have no unread notices left in the store with a
        // class_type of 10006 or above.
        assertTrue(AppRun.waitFor(() -> run.server.store().where("notifications", n -> n.get("employee_id").getAsInt() == 101
                && n.get("class_type").getAsInt() >= 10006 && n.get("is_read").getAsInt() == 0).isEmpty(), 5000));
        AppRun.tapText(work, "未读");
        assertTrue(AppRun.waitFor(() -> shows(work, "太棒了，没有未读消息啦！"), 5000));

        // Nothing is left unread: the button says so instead of asking.
        android.support.v4.app.Fragment pager = (android.support.v4.app.Fragment) page(work);
        // Waits, without asserting, until no work list still reports unread items, so the next tap
        // takes the path where nothing is left.
        AppRun.waitFor(() -> pager.getChildFragmentManager().getFragments().stream().noneMatch(f ->
                f instanceof cn.fenletro.hrbp.feature.message.notification.WorkListFragment
                        && ((cn.fenletro.hrbp.feature.message.notification.WorkListFragment) f).hasUnread()), 5000);
        tap(work.findViewById(R.id.btn_read_all));
        // With nothing unread, the button only shows a toast and asks nothing.
        assertTrue(AppRun.waitFor(() -> "已全部已读".equals(MessageRun.toast()), 3000));

        run.back();
        assertTrue(AppRun.waitFor(() -> rowCount(main, "工作通知").isEmpty(), 5000));
        // Only work notices were marked read, so the slip's count stays at 1 and the badge drops
        // to 1.
        assertEquals("1", rowCount(main, "工资条"));
        MessageRun.openTab(main, 0);
        assertTrue(AppRun.waitFor(() -> tabBadge(main).equals("1"), 5000));
    }

    /**
     * The work notices' do-not-disturb mutes all four work classes in the tab's badge (the row
     * still counts them); a class whose own switch is then turned off counts again.
     */
    @Test
    public void doNotDisturbOfWorkNoticesLeavesThemOutOfTheBadge() throws Exception {
        MainActivity main = MessageRun.openMessageTab(run);
        Activity work = openRow(run, main, "工作通知");
        tap(work.findViewById(R.id.titlebar_iv_right));
        Activity settings = run.follow(work);
        ListView rows = settings.findViewById(R.id.lv_set);
        // While off, the work settings have a single row: the category switch.
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() == 1 && shows(settings, "消息免打扰"), 5000));

        // Turning it on adds one switch per work class below it, four more rows, and all of them
        // start on.
        tap(rows.getChildAt(0).findViewById(R.id.toggle_msg));
        // On, the switch shows one more switch a work class, each on.
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() == 5 && shows(settings, "会议通知免打扰"), 5000));
        for (int i = 0; i < 5; i++) {
            assertTrue(rows.getChildAt(i).findViewById(R.id.toggle_msg).isSelected());
        }
        // find returns the label's text view, and its parent row holds that class's switch.
        tap(((View) AppRun.find(rows, "会议通知免打扰").getParent()).findViewById(R.id.toggle_msg));
        assertTrue(AppRun.waitFor(() -> !((View) AppRun.find(rows, "会议通知免打扰").getParent())
                .findViewById(R.id.toggle_msg).isSelected(), 5000));

        run.back();
        run.back();
        assertTrue(AppRun.waitFor(() -> MessageRun.row(main, "工作通知").findViewById(R.id.iv_notification).isShown(), 5000));
        // Muting leaves the row's count at 4; only the tab badge leaves muted classes out.
        assertEquals("4", rowCount(main, "工作通知"));
        // The meeting notice and the salary slip count; the other three work notices are muted.
        MessageRun.openTab(main, 0);
        assertTrue(AppRun.waitFor(() -> tabBadge(main).equals("2"), 5000));
    }

    /** Each link type that the app maps opens its page with the link's values. */
    @Test
    public void linksOpenThePageOfTheirType() throws Exception {
        run.guidesSeen("13800000001");
        MainActivity main = run.loginAs("13800000001", "123456");

        // An lsapp link gives its target as the number after contents/ and its values as query
        // parameters. These land in the Intent's extras under the page's own keys.
        Intent approval = open(main, "lsapp://contents/10002?id=1&relation_id=6&type=4");
        assertPage(SimpleBackPage.APPROVAL_DETAIL, approval);
        assertEquals(1, approval.getIntExtra(ApprovalDetailFragment.VACATE_ID, 0));
        assertEquals(6, approval.getIntExtra(ApprovalDetailFragment.MESSAGE_ID, 0));
        assertEquals(4, approval.getIntExtra(ApprovalDetailFragment.TYPE, 0));
        // A second link type opens the same approval page; only the id is checked here.
        assertEquals(2, open(main, "lsapp://contents/10008?id=2&relation_id=3&type=4").getIntExtra(ApprovalDetailFragment.VACATE_ID, 0));
        Intent notice = open(main, "lsapp://contents/10003?id=5");
        assertPage(SimpleBackPage.OTHER_DETAIL, notice);
        assertEquals(3, notice.getIntExtra(OtherDetailFragment.EXTRA_TYPE, 0));
        assertEquals(5, notice.getIntExtra(OtherDetailFragment.EXTRA_ID, 0));
        assertPage(SimpleBackPage.SALARY_LIST, open(main, "lsapp://contents/10004"));
        // Several list link types open the same list page, each with a different EXTRA_TYPE.
        assertEquals(10000, open(main, "lsapp://contents/10009").getIntExtra(OtherListFragment.EXTRA_TYPE, 0));
        assertEquals(10004, open(main, "lsapp://contents/10005").getIntExtra(OtherListFragment.EXTRA_TYPE, 0));
        assertEquals(10003, open(main, "lsapp://contents/10015").getIntExtra(OtherListFragment.EXTRA_TYPE, 0));
        Intent meeting = open(main, "lsapp://contents/10012?id=1");
        assertPage(SimpleBackPage.MEETING_DETAIL, meeting);
        assertEquals(1, meeting.getIntExtra(MeetingDetailFragment.EXTRA_ID, 0));
        Intent mail = open(main, "lsapp://contents/10013?id=3");
        assertPage(SimpleBackPage.MAIL_DETAIL, mail);
        assertEquals(3, mail.getIntExtra(MailDetailFragment.KEY_ID, 0));
        Intent cancelled = open(main, "lsapp://contents/10014");
        assertPage(SimpleBackPage.NOTIFICATION_WORK_LIST, cancelled);
        assertEquals(10008, cancelled.getIntExtra(WorkListViewPageFragment.TYPE_KEY, 0));
        // The mail link starts its own Activity rather than a page hosted by LsSimpleBackActivity.
        assertEquals(MailContainerActivity.class.getName(), open(main, "lsapp://contents/10016").getComponent().getClassName());
        Intent resume = open(main, "lsapp://contents/10017?id=1");
        assertPage(SimpleBackPage.RESUME_PAGE, resume);
        assertEquals("1", resume.getStringExtra("resume_id"));

        // For html and react links, the text after the question mark is passed on whole as JSON.
        // For html links, the path is joined to the hybrid base address to form the url extra.
        Intent web = open(main, "html://contents/approval/apply?{\"form_id\":3}");
        assertPage(SimpleBackPage.WEB_VIEW, web);
        assertEquals("https://hybrid.example/approval/apply", web.getStringExtra("url"));
        assertEquals("{\"form_id\":3}", web.getStringExtra(LinkUtils.REQUEST_DATA));
        Intent react = open(main, "react://contents/WorkReport?{\"id\":2}");
        assertEquals(ReactNativeActivity.class.getName(), react.getComponent().getClassName());
        assertEquals("WorkReport", react.getStringExtra("module_name"));
        // A plain web link is split at the question mark: the address without the query goes into
        // url, and the query string into data.
        Intent page = open(main, "https://www.example.com/help?from=push");
        assertPage(SimpleBackPage.COMMON_WEB_PAGE, page);
        assertEquals("https://www.example.com/help", page.getStringExtra("url"));
        assertEquals("from=push", page.getStringExtra("data"));

        // Sign-in and attendance links are taken but open nothing; other schemes are not taken.
        assertTrue(LinkUtils.openLink(main, "lsapp://contents/10007"));
        assertTrue(LinkUtils.openLink(main, "lsapp://contents/10010"));
        assertFalse(LinkUtils.openLink(main, "mailto:hr@company.example"));
        AppRun.idle();
        // Every open above took its Intent off the started queue, so null here shows that none of
        // the last three links started anything.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // The archives link asks for the safe code first.
        assertTrue(LinkUtils.openLink(main, "lsapp://contents/10001"));
        AppRun.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SafeCodeInputDialog);
    }

    /**
     * Fails with the link as its message both when openLink declines the link and when nothing was
     * started. Reading the next started Intent also removes it from Robolectric's queue.
     */
    private static Intent open(Activity from, String link) {
        assertTrue(link, LinkUtils.openLink(from, link));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(link, next != null);
        return next;
    }

    /**
     * Pages hosted by LsSimpleBackActivity are told apart by the code in KEY_PAGE; the 0 default
     * means no code was given.
     */
    private static void assertPage(SimpleBackPage page, Intent intent) {
        assertEquals(LsSimpleBackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(page.getCode(), intent.getIntExtra(LsSimpleBackActivity.KEY_PAGE, 0));
    }

    /**
     * Sends each digit as its own key press, in order.
     */
    private static void type(NumberKeyboardView keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            keyboard.getOnNumberClickListener().onNumberClick(String.valueOf(digit));
        }
    }
}
