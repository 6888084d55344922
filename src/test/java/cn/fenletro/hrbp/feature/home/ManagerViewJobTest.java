package cn.fenletro.hrbp.feature.home;

import static cn.fenletro.hrbp.feature.card.AttendanceRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.card.AttendanceRun;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manager view of the work tab, for 张伟 who oversees 芬乐科技. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ManagerViewJobTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
        run.guidesSeen("13800000001");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void theTeamsExceptionsOfTheDayOpenTheirDetail() throws Exception {
        // Every day is a work day that began at 00:00, so whatever the hour of the run, 张伟 and
        // 王强 have not clocked in yet and 李娜 clocked in late a minute ago.
        JsonObject rule = run.server.store().byId("attendance_groups", 1);
        rule.addProperty("work_start", "00:00");
        rule.add("work_days", new Gson().toJsonTree(new int[]{1, 2, 3, 4, 5, 6, 7}));
        JsonObject late = new JsonObject();
        late.addProperty("tenant_id", 1001);
        late.addProperty("employee_id", 102);
        late.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        late.addProperty("stamp", System.currentTimeMillis() / 1000 - 60);
        run.server.store().insert("attendance_cards", late);

        MainActivity main = run.loginAs("13800000001", "123456");
        // The greeting's band (rl_bg) under the clock-in button tells the team's day; its close button closes it.
        AppRun.tap(main.findViewById(R.id.rl_bg));
        String speech = String.join("", AttendanceRun.popupTexts());
        assertTrue(speech, speech.contains("张伟") && speech.contains("团队今日已有1/3人打卡。")
                && speech.contains("专注每一天，成就每个人。"));
        PopupWindow greeting = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRun.tap(greeting.getContentView().findViewById(R.id.btn_close));
        assertFalse(greeting.isShowing());
        AppRun.tap(main.findViewById(R.id.btn_change));
        AttendanceRun.clockRuns(2000);
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.ll_driver).isShown()
                && text(main, R.id.tv_late).equals("1"), 5000));
        assertEquals("2", text(main, R.id.tv_absenteeism));
        assertEquals("0", text(main, R.id.tv_leave_early));

        AppRun.tap(main.findViewById(R.id.ll_late));
        Activity detail = run.next(main);
        assertTrue(((LsSimpleBackActivity) detail).getFragment() instanceof WebViewFragment);
        BridgeWebView web = AttendanceRun.find(detail.getWindow().getDecorView(), BridgeWebView.class);
        assertEquals("https://hybrid.example/#/home_detail", web.getLoadedUrls().get(0));
        JSONObject init = new JSONObject(web.getLastCallToPage("init").getData());
        assertEquals("迟到人数", init.getString("title"));
        JSONArray rows = init.getJSONArray("data");
        assertEquals(1, rows.length());
        assertEquals("李娜", rows.getJSONObject(0).getString("name"));
        assertEquals("迟到", rows.getJSONObject(0).getString("status"));
        detail.finish();

        // 张伟 oversees the company and its departments: a tab each, the company's selected. The
        // second tab's counts are those of 人力资源部 (张伟 alone), sent as its organize_id.
        ViewGroup tabs = main.findViewById(R.id.ll_organization);
        TextView company = (TextView) tabs.getChildAt(0);
        TextView second = (TextView) tabs.getChildAt(2);
        assertEquals("芬乐科技有限公司 人力资源部 研发部",
                company.getText() + " " + second.getText() + " " + ((TextView) tabs.getChildAt(4)).getText());
        assertTrue(company.isSelected());
        AppRun.tap(second);
        assertTrue(AppRun.waitFor(() -> text(main, R.id.tv_late).equals("0")
                && text(main, R.id.tv_absenteeism).equals("1"), 5000));
        assertTrue(second.isSelected() && !company.isSelected());
    }

    @Test
    public void aGreetingPictureOnAnotherHostGetsNoSession() throws Exception {
        List<String> cookies = new CopyOnWriteArrayList<>();
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", exchange -> {
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        other.start();
        try {
            run.server.store().byId("welcome_messages", 1).addProperty("header",
                    "http://localhost:" + other.getAddress().getPort() + "/header.png");
            run.loginAs("13800000001", "123456");
            assertTrue(AppRun.waitFor(() -> !cookies.isEmpty(), 5000));
            assertFalse(cookies.toString(), cookies.toString().contains("token="));
        } finally {
            other.stop(0);
        }
    }
}
