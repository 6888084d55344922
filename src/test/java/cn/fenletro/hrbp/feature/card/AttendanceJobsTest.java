/*
 * Drives the attendance card flows under Robolectric. Before each test, setUp places the device at
 * the office coordinates, builds an AppRun with a server, marks guides seen for the account that
 * logs in, and allows location; tearDown stops the run and calls AttendanceRun.leave. Each test
 * changes store rows it depends on (attendance_groups 1, approval_forms 5) before logging in or
 * before the page call that reads them. It then taps views on the work tab, the card page or the
 * activities that follow, and checks the punches stored for employee 101, the texts shown and the
 * intents started. It also checks side effects in the chat SDK's conversations and the share API's
 * recorded shares.
 */
package cn.fenletro.hrbp.feature.card;

import static cn.fenletro.hrbp.feature.card.AttendanceRun.clock;
import static cn.fenletro.hrbp.feature.card.AttendanceRun.punches;
import static cn.fenletro.hrbp.feature.card.AttendanceRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.apply.ApplyCommitFragment;
import cn.fenletro.hrbp.feature.card.dialog.SignAdjustActivity;
import cn.fenletro.hrbp.feature.card.dialog.SignSuccessActivity;
import cn.fenletro.hrbp.feature.card.dialog.SignWifiActivity;
import cn.fenletro.hrbp.feature.contact.select.single.ContactSingleSelectFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The attendance card (work tab), run as 张伟 (13800000001) of 芬乐科技 against the
 * stand-in server: clock in and out, fix the range or the WiFi before clocking, share the card,
 * and my attendance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttendanceJobsTest {

    /**
     * An optional late or early prefix, each with two trailing spaces, because whether a punch
     * counts as late or early depends on the hour the test runs.
     */
    private static final String OUT_REGEX = "(迟到  |早退  )?";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // The position is set before the run is built, so the office coordinates are already in
        // place when the app starts.
        AttendanceRun.standAt(AttendanceRun.OFFICE_LATITUDE, AttendanceRun.OFFICE_LONGITUDE);
        run = AppRun.withServer();
        run.guidesSeen("13800000001");
        AttendanceRun.allowLocation();
    }

    @After
    public void tearDown() {
        run.stop();
        // Undoes the position and location setup after the run has stopped.
        AttendanceRun.leave();
    }

    private MainActivity login() {
        MainActivity main = run.loginAs("13800000001", "123456");
        // Waits up to 5000 ms for the sign tip to report either in range or a "当前" status. The
        // wait is not asserted, so a tip that never settles only fails later checks.
        AppRun.waitFor(() -> text(main, R.id.tv_sign_tip).startsWith("已进入考勤范围") || text(main, R.id.tv_sign_tip).startsWith("当前"), 5000);
        return main;
    }

    /**
     * Taps the view with this id and returns the next activity started from that screen.
     */
    private Activity tapAndFollow(Activity from, int id) {
        AppRun.tap(from.findViewById(id));
        return run.next(from);
    }

    /** Clock in with the work tab's button, clock out on the attendance card page. */
    @Test
    public void clockInFromTheWorkTabAndOutFromTheCardPage() {
        // The rule's day starts at 00:00 here, so that a second punch is never "before work start"
        // (which the app refuses) whatever the hour of the run; 李娜 punched first today.
        run.server.store().byId("attendance_groups", 1).addProperty("work_start", "00:00");
        // Adds a punch by employee 102 in tenant 1001, dated today in the device's default time
        // zone and stamped 60 seconds ago in epoch seconds. This user's punch is therefore the
        // company's second today.
        JsonObject colleague = new JsonObject();
        colleague.addProperty("tenant_id", 1001);
        colleague.addProperty("employee_id", 102);
        colleague.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        colleague.addProperty("stamp", System.currentTimeMillis() / 1000 - 60);
        run.server.store().insert("attendance_cards", colleague);
        MainActivity main = login();

        // wv_sign_bg is the punch button on the work tab, and a successful punch opens
        // SignSuccessActivity.
        Activity success = tapAndFollow(main, R.id.wv_sign_bg);
        assertTrue(success instanceof SignSuccessActivity);
        List<JsonObject> mine = punches(run, 101);
        assertEquals(1, mine.size());
        // A location punch is stored with type "1" and the site's name. The WiFi test below
        // expects type "2" with the BSSID.
        assertEquals("1", mine.get(0).get("type").getAsString());
        assertEquals("芬乐科技大厦", mine.get(0).get("name").getAsString());
        // Second of the company today; six work days in a row with the five of the seed.
        assertEquals(clock(mine.get(0)), text(success, R.id.tv_sign_time));
        // The tip holds either the rank or the streak after the optional prefix; it is passed as
        // the message so a mismatch prints it.
        assertTrue(text(success, R.id.tv_sign_tip), text(success, R.id.tv_sign_tip).matches(OUT_REGEX + "(第2名|连续签退6天)"));
        AppRun.tap(success.findViewById(R.id.btn_close));
        // After the success page closes, the work tab's first-time field must show the same clock
        // text that clock() derives from the stored punch.
        assertTrue(AppRun.waitFor(() -> text(main, R.id.tv_first_time).contains(clock(mine.get(0))), 5000));

        // ll_time opens the attendance card page inside an LsSimpleBackActivity, whose fragment is
        // checked next.
        Activity cardPage = tapAndFollow(main, R.id.ll_time);
        assertTrue(((LsSimpleBackActivity) cardPage).getFragment() instanceof AttendanceCardViewPage);
        AppRun.waitFor(() -> text(cardPage, R.id.tv_sign_tip).startsWith("已进入考勤范围"), 5000);
        // The card page's button makes the second punch, which the 00:00 work start allows at any
        // hour.
        Activity out = tapAndFollow(cardPage, R.id.btn_card);
        List<JsonObject> both = punches(run, 101);
        assertEquals(2, both.size());
        assertTrue(text(out, R.id.tv_sign_tip), text(out, R.id.tv_sign_tip).matches(OUT_REGEX + "连续签退6天"));
        out.finish();
        // Once the success page finishes, the card page shows the second punch as the last time
        // and keeps the first punch as the first time.
        assertTrue(AppRun.waitFor(() -> text(cardPage, R.id.tv_last_time).contains(clock(both.get(1))), 5000));
        assertTrue(text(cardPage, R.id.tv_first_time).contains(clock(both.get(0))));
    }

    /** Out of range, the map page shows the range; walking into it, clock in from there. */
    @Test
    public void theMapPageShowsTheRangeThenClocksIn() {
        // About 0.008 degrees of latitude north of the office, roughly 0.008 × 111 km ≈ 889 m,
        // which puts the device out of range.
        AttendanceRun.standAt(AttendanceRun.OFFICE_LATITUDE + 0.008, AttendanceRun.OFFICE_LONGITUDE);
        MainActivity main = login();
        assertEquals("查看考勤范围", text(main, R.id.tv_sign_check));

        Activity map = tapAndFollow(main, R.id.tv_sign_check);
        assertTrue(map instanceof SignAdjustActivity);
        // Advances the clock by 1000 ms so the location update reaches the map page before its
        // texts are read.
        AttendanceRun.clockRuns(1000);
        assertEquals("我的位置：不在考勤范围内", text(map, R.id.tv_range_tip));
        assertEquals("距最近的考勤地点889米", text(map, R.id.tv_distance));

        // Moving back to the office and advancing time again turns the same page's tip to in range
        // and names the site.
        AttendanceRun.standAt(AttendanceRun.OFFICE_LATITUDE, AttendanceRun.OFFICE_LONGITUDE);
        AttendanceRun.clockRuns(1100);
        assertEquals("我的位置：已在考勤范围内", text(map, R.id.tv_range_tip));
        assertEquals("考勤地点：芬乐科技大厦", text(map, R.id.tv_distance));
        AppRun.tap(map.findViewById(R.id.btn_sign));
        // btn_sign finishes the map with a result. Returning that result to the main activity
        // makes it punch and open the success page.
        assertTrue(map.isFinishing());
        AppRun.returnResult(map, main);

        assertTrue(run.next(main) instanceof SignSuccessActivity);
        assertEquals(1, punches(run, 101).size());
    }

    /** A WiFi rule without its WiFi: the hint lists the WiFi, leads to the settings; joined, clock in. */
    @Test
    public void theWifiHintThenClocksInOnTheListedWifi() {
        // office_type 2 switches the rule from location to WiFi. It is set before login so the
        // work tab shows the WiFi check.
        run.server.store().byId("attendance_groups", 1).addProperty("office_type", 2);
        MainActivity main = login();
        assertEquals("查看考勤WiFi", text(main, R.id.tv_sign_check));

        Activity hint = tapAndFollow(main, R.id.tv_sign_check);
        assertTrue(hint instanceof SignWifiActivity);
        List<String> texts = AppRun.visibleTexts(hint);
        // Both listed networks show their BSSID with the last byte masked, and neither is
        // connected.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Fenletro-Office", "a4:56:02:1b:3c:**",
                "Fenletro-Lab", "a4:56:02:1b:3c:**", "未连接", "未连接到以上Wi-Fi", "去连接")));
        AppRun.tap(hint.findViewById(R.id.btn_set));
        // btn_set opens the system WiFi settings and closes the hint.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(hint).getNextStartedActivity().getAction());
        assertTrue(hint.isFinishing());

        // Joins with an upper-case BSSID and a quoted SSID, and the stored punch name is the
        // lower-case BSSID.
        AttendanceRun.joinWifi("A4:56:02:1B:3C:7E", "\"Fenletro-Lab\"");
        assertTrue(tapAndFollow(main, R.id.wv_sign_bg) instanceof SignSuccessActivity);
        List<JsonObject> mine = punches(run, 101);
        assertEquals(1, mine.size());
        assertEquals("2", mine.get(0).get("type").getAsString());
        assertEquals("a4:56:02:1b:3c:7e", mine.get(0).get("name").getAsString());
    }

    /** Send the card's image to a colleague: pick 李娜, confirm, the image is in her conversation. */
    @Test
    public void sendTheCardToAColleague() throws Exception {
        MainActivity main = login();
        Activity success = tapAndFollow(main, R.id.wv_sign_bg);
        AppRun.tap(success.findViewById(R.id.ll_share_colleague));
        AttendanceRun.clockRuns(600);
        // The share button starts the contact picker from the success page and then finishes that
        // page; this waits until the start is recorded.
        assertTrue(AppRun.waitFor(() -> shadowOf(success).peekNextStartedActivity() != null, 3000));
        assertTrue(success.isFinishing());
        Activity select = run.follow(success);
        assertTrue(((LsSimpleBackActivity) select).getFragment() instanceof ContactSingleSelectFragment);
        ListView contacts = select.findViewById(R.id.lv_contact);
        AppRun.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 1, 5000);
        // Scans the whole adapter for the contact named 李娜, and the last match wins.
        int row = -1;
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object item = contacts.getAdapter().getItem(i);
            if (item instanceof ContactList.Contact && "李娜".equals(((ContactList.Contact) item).getName())) {
                row = i;
            }
        }
        // Scrolls the row into view and advances the clock so the list lays it out before it is
        // searched for.
        contacts.setSelection(row);
        AttendanceRun.clockRuns(100);
        View lina = AppRun.find(contacts, "李娜");
        // Climbs from the matched text view up to the list's direct child, the row view that takes
        // the tap.
        while (lina.getParent() != contacts) {
            lina = (View) lina.getParent();
        }
        AppRun.tap(lina);
        AttendanceRun.clockRuns(600);
        // Tapping the row opens a popup that names the chosen colleague, and its btn_send button
        // sends the card.
        assertTrue(AttendanceRun.popupTexts().toString(), AttendanceRun.popupTexts().contains("李娜"));
        AppRun.tap(AttendanceRun.popup().getContentView().findViewById(R.id.btn_send));
        AppRun.waitFor(() -> select.isFinishing(), 3000);

        // The colleague's conversation id is "hrbp_" plus employee id 102. Its last message must
        // be an image whose local file starts with "legwork_" and is not empty.
        EMConversation chat = EMClient.getInstance().chatManager().getConversation("hrbp_102");
        assertNotNull(chat);
        EMMessage sent = chat.getLastMessage();
        assertEquals(EMMessage.Type.IMAGE, sent.getType());
        File image = new File(((EMImageMessageBody) sent.getBody()).getLocalUrl());
        assertTrue(image.getName(), image.getName().startsWith("legwork_") && image.length() > 0);
        assertTrue(select.isFinishing());
    }

    /** Share the card to WeChat moments through the share stand-in; the saved image goes with it. */
    @Test
    public void shareTheCardToMoments() {
        MainActivity main = login();
        Activity success = tapAndFollow(main, R.id.wv_sign_bg);
        // Records the number of shares before tapping, so the new share is the entry at that
        // index.
        int shared = UMShareAPI.getShared().size();
        AppRun.tap(success.findViewById(R.id.ll_share_friend));
        AttendanceRun.clockRuns(600);
        AppRun.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000);

        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(shared + 1, UMShareAPI.getShared().size());
        UMShareAPI.Shared share = UMShareAPI.getShared().get(shared);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.platform);
        assertNotNull(share.media);
        assertTrue(success.isFinishing());
    }

    /** My attendance: the page gets the token; its "choose" lists the preset forms and opens the chosen one. */
    @Test
    public void myAttendanceOpensTheChosenForm() throws Exception {
        MainActivity main = login();
        // "考勤打卡" on the work tab opens the attendance page, whose statistics entry loads the web
        // page for my attendance.
        AppRun.tapText(main, "考勤打卡");
        Activity page = run.next(main);
        AppRun.tap(page.findViewById(R.id.ll_statistics));
        AppRun.settle();
        BridgeWebView web = AttendanceRun.find(page.getWindow().getDecorView(), BridgeWebView.class);
        assertEquals("https://hybrid.company.example/#/attendance_mine", web.getLoadedUrls().get(0));
        // The page's init carries employee id 101 and a token that the store holds as a live
        // session.
        JSONObject init = new JSONObject(web.getLastCallToPage("init").getData());
        assertEquals(101, init.getInt("employee_id"));
        assertNotNull(run.server.store().session(init.getString("token")));

        // The page asks to mend a record of its list; first with the 补签单 switched off.
        run.server.store().byId("approval_forms", 5).addProperty("enabled", 0);
        // Plays the page's "choose" call for a record date, which opens a popup listing the preset
        // forms.
        web.callNativeHandler("choose", "{\"date\":\"2020-01-02\"}", null);
        assertTrue(AppRun.waitFor(() -> AttendanceRun.popup() != null && AttendanceRun.popup().isShowing(), 5000));
        PopupWindow picker = AttendanceRun.popup();
        // The popup's choices are read through its private "values" field, since they are not
        // shown as separate views.
        Field values = picker.getClass().getDeclaredField("values");
        values.setAccessible(true);
        List<?> shown = (List<?>) values.get(picker);
        // The disabled form is listed first with a suffix, and the set holds exactly the five
        // preset forms.
        assertEquals("补签单（停用）", shown.get(0));
        assertEquals(new HashSet<>(Arrays.asList("补签单（停用）", "请假单", "出差单", "外出单", "加班单")), new HashSet<>(shown));
        // Confirming the default first choice while it is disabled gives a toast and starts
        // nothing.
        AppRun.tap(picker.getContentView().findViewById(R.id.btn_confirm));
        assertEquals("补签单已被停用，请联系流程管理员", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).peekNextStartedActivity());

        run.server.store().byId("approval_forms", 5).addProperty("enabled", 1);
        web.callNativeHandler("choose", "{\"date\":\"2020-01-02\"}", null);
        // Waits for a new popup instance, not the earlier one, before confirming again.
        assertTrue(AppRun.waitFor(() -> AttendanceRun.popup() != picker && AttendanceRun.popup().isShowing(), 5000));
        AppRun.tap(AttendanceRun.popup().getContentView().findViewById(R.id.btn_confirm));
        Intent opened = shadowOf(page).getNextStartedActivity();
        // With the form enabled, the started intent carries its title, form id 5 and the page's
        // data string unchanged.
        assertEquals("补签单", opened.getStringExtra(ApplyCommitFragment.KEY_TITLE));
        assertEquals(5, opened.getIntExtra(ApplyCommitFragment.KEY_FORM_ID, 0));
        assertEquals("{\"date\":\"2020-01-02\"}", opened.getStringExtra(ApplyCommitFragment.KEY_DATA));
    }
}
