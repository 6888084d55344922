/*
 * Robolectric tests that log 张伟 in against the test server and run the range check and the
 * clock-in button. Between runs they change where the phone stands, which WiFi it sees, whether
 * GPS and WiFi are on, and the stored rule. setUp places the phone at the office before the app
 * starts and grants location; tearDown stops the app before clearing the position. Outcomes are
 * read from SignResult values, toasts, popup texts, started intents and the server's
 * attendance_cards. The refusal tests end by checking that no punch was stored.
 */
package cn.fenletro.hrbp.feature.card.utils;

import static cn.fenletro.hrbp.feature.card.AttendanceRun.OFFICE_LATITUDE;
import static cn.fenletro.hrbp.feature.card.AttendanceRun.OFFICE_LONGITUDE;
import static cn.fenletro.hrbp.feature.card.AttendanceRun.popupTexts;
import static cn.fenletro.hrbp.feature.card.AttendanceRun.punches;
import static cn.fenletro.hrbp.feature.card.AttendanceRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.SignResult;
import cn.fenletro.hrbp.feature.card.AttendanceRun;

import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules that clocking in rests on, as the app applies them to the stand-in server's rule of
 * 芬乐科技 (places with a range in metres, listed WiFi access points), and the messages of each
 * refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardRulesTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // Set before the app starts, so the office position is already in place when the app first
        // reads a position.
        AttendanceRun.standAt(OFFICE_LATITUDE, OFFICE_LONGITUDE);
        run = AppRun.withServer();
        // Marks the first-use guides as seen for this phone number before any login.
        run.guidesSeen("13800000001");
        AttendanceRun.allowLocation();
    }

    @After
    public void tearDown() {
        run.stop();
        // leave runs last, so the position properties do not reach the next test class in the same
        // JVM.
        AttendanceRun.leave();
    }

    /** Runs one range check of the rule (as the work tab does before a punch) and returns its result. */
    private static SignResult check(SignUtils[] holder, Activity activity) {
        List<SignResult> results = new ArrayList<>();
        // Each call makes a fresh SignUtils and stores it in the caller's holder, so the caller
        // keeps a reference to it. Its callback adds each result to the list.
        holder[0] = new SignUtils(results::add);
        holder[0].startSign(false, activity);
        // The waitFor result is ignored. If no result arrives within 5000 ms, results.get(0)
        // throws IndexOutOfBoundsException and the test fails there.
        AppRun.waitFor(() -> !results.isEmpty(), 5000);
        return results.get(0);
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void aPunchIsInRangeWithinAPlacesRadiusOrOnAListedWifi() {
        MainActivity main = run.loginAs("13800000001", "123456");
        SignUtils[] signUtils = new SignUtils[1];

        // 芬乐科技大厦 takes 300 m: about 245 m north is in, about 322 m is not.
        AttendanceRun.standAt(OFFICE_LATITUDE + 0.0022, OFFICE_LONGITUDE);
        SignResult near = check(signUtils, main);
        assertFalse(near.isUnable());
        // Mode 1 with the place's name is the in-range-by-place outcome; the WiFi cases below give
        // mode 2 with a BSSID.
        assertEquals(SignUtils.TYPE_LOCATION_AND_WIFI, near.getType());
        assertEquals(1, near.getMode());
        assertEquals("芬乐科技大厦", near.getResult());
        // The phone stays here, out of every place's range, for the WiFi checks that follow.
        AttendanceRun.standAt(OFFICE_LATITUDE + 0.0029, OFFICE_LONGITUDE);
        assertTrue(check(signUtils, main).isUnable());

        // Out of every range, the rule (GPS or WiFi) falls back to the WiFi: the joined one if
        // listed (the device writes its BSSID in capitals), else one in the scan.
        AttendanceRun.joinWifi("A4:56:02:1B:3C:7D", "\"Fenletro-Office\"");
        SignResult joined = check(signUtils, main);
        assertFalse(joined.isUnable());
        assertEquals(2, joined.getMode());
        // The BSSID joined in capitals is expected back in lower case.
        assertEquals("a4:56:02:1b:3c:7d", joined.getResult());
        // Cafe stays joined for the rest of the test, so the next check can come in range only
        // through the scan result.
        AttendanceRun.joinWifi("00:11:22:33:44:55", "\"Cafe\"");
        assertTrue(check(signUtils, main).isUnable());
        ScanResult lab = new ScanResult();
        // The BSSID is written with a one-digit octet, and the assertion below expects it padded
        // to 02.
        lab.BSSID = "a4:56:2:1b:3c:7e";
        lab.SSID = "Fenletro-Lab";
        shadowOf(wifi()).setScanResults(Arrays.asList(lab));
        SignResult scanned = check(signUtils, main);
        assertFalse(scanned.isUnable());
        assertEquals("a4:56:02:1b:3c:7e", scanned.getResult());

        // A rule of places only does not take the WiFi.
        run.server.store().byId("attendance_groups", 1).addProperty("office_type", 1);
        SignResult placesOnly = check(signUtils, main);
        assertTrue(placesOnly.isUnable());
        assertEquals(SignUtils.TYPE_LOCATION, placesOnly.getType());
    }

    @Test
    public void outOfRangeGpsOffAndWifiOffEachSayTheirMessage() {
        // By the 245 m per 0.0022 degrees scale above, 0.01 degrees is about 1.1 km north, far
        // outside 300 m. It is set before login so the first tip already reports it.
        AttendanceRun.standAt(OFFICE_LATITUDE + 0.01, OFFICE_LONGITUDE);
        MainActivity main = run.loginAs("13800000001", "123456");
        AppRun.waitFor(() -> text(main, R.id.tv_sign_tip).startsWith("当前"), 5000);
        assertEquals("当前不在考勤范围内，", text(main, R.id.tv_sign_tip));

        // Out of range with GPS and WiFi on, a tap is refused by a toast only.
        AppRun.tap(main.findViewById(R.id.wv_sign_bg));
        assertTrue(AppRun.waitFor(() -> "不在考勤范围内".equals(ShadowToast.getTextOfLatestToast()), 5000));

        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the popup names both GPS and WiFi even though WiFi is still on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppRun.tap(main.findViewById(R.id.wv_sign_bg));
        assertTrue(AppRun.waitFor(() -> popupTexts().contains("请打开GPS和WiFi"), 5000));
        AppRun.tapText(AttendanceRun.popup().getContentView(), "打开GPS");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is back on, so only WiFi is off and the popup names WiFi alone.
        wifi().setWifiEnabled(false);
        AppRun.tap(main.findViewById(R.id.wv_sign_bg));
        assertTrue(AppRun.waitFor(() -> popupTexts().contains("请打开WiFi"), 5000));
        AppRun.tapText(AttendanceRun.popup().getContentView(), "打开WiFi");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // None of the three refusals stored a punch for employee 101.
        assertEquals(0, punches(run, 101).size());
    }

    @Test
    public void aMissingRuleAndAPunchOutOfTheRulesHoursAreRefused() {
        JsonObject rule = run.server.store().byId("attendance_groups", 1);
        // The rule is removed from the store before login, so the app never loads one.
        run.server.store().delete("attendance_groups", rule);
        MainActivity main = run.loginAs("13800000001", "123456");
        AppRun.settle();
        AppRun.tap(main.findViewById(R.id.wv_sign_bg));
        assertTrue(AppRun.waitFor(() -> popupTexts().contains("企业未设置考勤规则"), 5000));
        assertTrue(popupTexts().contains("请联系管理员去完成考勤规则的设置。"));
        // Dismissed so that popupTexts, which reads only a showing popup, cannot match this
        // popup's texts later.
        AttendanceRun.popup().dismiss();

        // The rule is back; the card page loads it, then the company moves its hours away from
        // now: the server refuses the punch with code 4.
        run.server.store().insert("attendance_groups", rule);
        AppRun.tap(main.findViewById(R.id.ll_time));
        Activity cardPage = run.follow(main);
        AppRun.waitFor(() -> text(cardPage, R.id.tv_sign_tip).startsWith("已进入考勤范围"), 5000);
        // The hours are put in the other half of the day, so now never falls inside them. At 10:15
        // the window is 23:00–23:30; at 15:00 it is 00:30–01:00.
        boolean morning = LocalTime.now().getHour() < 12;
        rule.addProperty("work_start", morning ? "23:00" : "00:30");
        rule.addProperty("work_end", morning ? "23:30" : "01:00");
        rule.addProperty("effect_start_time", 0);
        rule.addProperty("effect_end_time", 0);
        // All seven work_days keep the day of the week from being the reason for the refusal.
        rule.add("work_days", new com.google.gson.Gson().toJsonTree(new int[]{1, 2, 3, 4, 5, 6, 7}));
        // This page loaded the rule before the hours changed, so the punch reaches the server. The
        // server's refusal shows as one text with a line break.
        AppRun.tap(cardPage.findViewById(R.id.btn_card));
        assertTrue(AppRun.waitFor(() -> popupTexts().contains("无效打卡\n请在规定时间内打卡"), 5000));
        AttendanceRun.popup().dismiss();

        // Once the page knows those hours, the app itself refuses, with the same words.
        cardPage.finish();
        AppRun.tap(main.findViewById(R.id.ll_time));
        Activity again = run.follow(main);
        AppRun.waitFor(() -> text(again, R.id.tv_sign_tip).startsWith("已进入考勤范围"), 5000);
        AppRun.settle();
        AppRun.tap(again.findViewById(R.id.btn_card));
        // The app's own refusal shows two separate texts, the second ending in a full stop, unlike
        // the server's single text.
        assertTrue(AppRun.waitFor(() -> popupTexts().contains("无效打卡"), 5000));
        assertTrue(popupTexts().contains("请在规定时间内打卡。"));
        assertEquals(0, punches(run, 101).size());
    }
}
