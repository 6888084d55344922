package cn.fenletro.hrbp.react;

import static cn.fenletro.hrbp.AppRun.*;
import static cn.fenletro.hrbp.feature.apply.ApplyRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.ExitActivity;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The work log list (React Native page and its PluginModule), writing a report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportJobsTest {

    /**
     * Per-test app and server handle; setUp replaces it before every test, so nothing carries over
     * through this field.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        // The voice test sets this property, and system properties outlive a single test in the
        // same JVM, so clearing it keeps the spoken text from reaching a later test.
        System.clearProperty("hrbp.speech.text");
        run.stop();
    }

    /** The app's module as the React Native page reaches it. */
    private static PluginModule plugin() {
        // Looked up on every call through the current React context rather than cached, so it
        // follows whichever context is live once pages have opened.
        return AppContext.getInstance().getReactInstanceManager().getCurrentReactContext().getNativeModule(PluginModule.class);
    }

    /** The props that the page's component got. */
    private static Bundle props(Activity page) {
        // Searches the whole window, because the root view sits somewhere below the decor view;
        // the assert turns a missing root into a clear failure instead of a null dereference on
        // the next line.
        ReactRootView root = findRoot(page.getWindow().getDecorView());
        assertNotNull(root);
        // The component's own props sit under the "data" key of the app properties, not at the top
        // level.
        return root.getAppProperties().getBundle("data");
    }

    /**
     * Depth-first, children in index order; returns the first ReactRootView it meets, or null when
     * the subtree has none, so a window holding two roots yields the earlier one.
     */
    private static ReactRootView findRoot(android.view.View view) {
        if (view instanceof ReactRootView) {
            return (ReactRootView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ReactRootView found = findRoot(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theWorkLogListOpensWithTheLeaderFlagAndItsModuleWorks() throws Exception {
        // The seeded user whose props below are expected to carry employee_id 101 and the leader
        // flag "1".
        MainActivity main = run.loginAs("13800000001", "123456");
        AppRun.waitFor(() -> find(main.getWindow().getDecorView(), "我的日志") != null, 5000);
        forgetStarted(main);
        tapText(main, "我的日志");
        // The page opens once the server has said whether the user leads a department.
        Activity logs = run.next(main);
        assertTrue(logs instanceof ReactNativeActivity);
        Bundle data = props(logs);
        assertEquals("ReportList", data.getString("module"));
        assertEquals("1", data.getString("isOrganizeLeader"));
        assertEquals("101", String.valueOf(data.get("employee_id")));
        assertEquals("张伟", data.getString("employeeName"));
        assertEquals(UserManager.getToken(), data.getString("token"));
        // The rendered text is expected to include the module name, which shows the root view
        // actually rendered instead of only holding props.
        assertTrue(String.join(" ", AppRun.visibleTexts(logs)).contains("ReportList"));

        // What the page asks of the app through PluginModule.
        PluginModule plugin = plugin();
        // Called directly on the module, as the JS side would through the bridge;
        // Arguments.makeNativeMap turns the Java map into the ReadableMap the method takes.
        plugin.navigationTitle(Arguments.makeNativeMap(Map.of("title", "我的日志", "showTitle", true)));
        TextView title = logs.findViewById(R.id.titlebar_tv_title);
        // The title is applied asynchronously, so the test polls for both the text and visibility
        // instead of reading them at once.
        assertTrue(AppRun.waitFor(() -> "我的日志".equals(title.getText().toString()) && title.isShown(), 5000));
        plugin.showNativeToast("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        plugin.saveLocalDataWithKeyAndValue("report_draft", "周报草稿");
        // Mode 0 is Context.MODE_PRIVATE; the draft is expected in the "login_cache" preferences
        // file under the same key the page passed.
        assertEquals("周报草稿", logs.getSharedPreferences("login_cache", 0).getString("report_draft", null));
        // One-element array so the callback lambdas can write a result: a successful pick stores
        // the first callback argument, a failure stores the marker "error".
        String[] chosen = new String[1];
        plugin.showSelect(Arguments.makeNativeMap(Map.of("1", "日报", "2", "周报")), "汇报类型",
                args -> chosen[0] = String.valueOf(args[0]), args -> chosen[0] = "error");
        AppRun.idle();
        // Confirming without moving the picker is expected to choose the first entry, key "1".
        assertTrue(AppRun.clickText("确定"));
        assertEquals("1", chosen[0]);

        forgetStarted(logs);
        plugin.seeContactDetail("102");
        // The contact is expected to open LsSimpleBackActivity's employee-info page, identified by
        // its page-code extra, with the id passed through as a string.
        Intent contact = shadowOf(logs).getNextStartedActivity();
        assertEquals(SimpleBackPage.EMPLOYEE_INFO.getCode(), contact.getIntExtra(LsSimpleBackActivity.KEY_PAGE, 0));
        assertEquals("102", contact.getStringExtra("id"));

        plugin.navigatePage("react://contents/NewReport");
        Activity report = run.follow(logs);
        assertEquals("NewReport", props(report).getString("module"));

        // An image picked for the page reaches it as a file URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Object[] picked = new Object[1];
        plugin.pickImage(1, promise(picked));
        AppRun.idle();
        Intent pick = shadowOf(report).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> images = new ArrayList<>(List.of("/sdcard/DCIM/report.jpg"));
        // The selector's result is delivered by hand through the shadow, as if the user had picked
        // one file; the "select_result" extra holds plain paths.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", images));
        AppRun.idle();
        assertEquals("[file:///sdcard/DCIM/report.jpg]", String.valueOf(picked[0]));

        // A month chosen on the page's date picker: it opens on the previous month.
        Object[] month = new Object[1];
        // Mode 0 is expected to open a month picker; confirming with 完成 without scrolling keeps
        // the month it starts on.
        plugin.selectDate(0, promise(month));
        AppRun.idle();
        assertTrue(AppRun.clickText("完成"));
        // Builds the expected yyyy-MM of the month before today in the system zone:
        // LocalDate.minusMonths(1), then a java.util.Date for SimpleDateFormat. On any day in
        // January this gives December of the previous year.
        String previous = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.CHINA).format(
                new java.util.Date(java.time.LocalDate.now().minusMonths(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()));
        // Only checks that the resolved value contains selectDateStr=<month>, and passes the value
        // itself as the failure message.
        assertTrue(String.valueOf(month[0]), String.valueOf(month[0]).contains("selectDateStr=" + previous));

        // backPage takes a JSON string, and the page that called it is expected to finish.
        plugin.backPage("{\"result_code\":1,\"saved\":\"1\"}");
        assertTrue(report.isFinishing());
        plugin.notifyLoginExit("");
        // ExitActivity is expected to be started from the application context, which is why the
        // application's shadow is read here and not the page's.
        assertEquals(ExitActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Minimal Promise that keeps the last outcome in slot 0: either the resolved value, or the
     * reject code and message joined by a space.
     */
    private static Promise promise(Object[] into) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                into[0] = value;
            }

            @Override
            public void reject(String code, String message) {
                into[0] = code + " " + message;
            }
        };
    }

    @Test
    public void writeAReportOnTheHybridPageWithVoiceInput() throws Exception {
        // The text expected to come back as the recognized speech; tearDown clears it.
        System.setProperty("hrbp.speech.text", "完成考勤模块测试");
        // This user is expected to be employee 102, the id the saved report is looked up by below.
        MainActivity main = run.loginAs("13800000002", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        forgetStarted(main);
        AppRun.tap(main.findViewById(R.id.iv_new));
        Activity menu = run.follow(main);
        // The new button opens a menu activity; settle lets its layout finish before the log entry
        // is tapped.
        AppRun.settle();
        tap(menu.findViewById(R.id.ll_log));
        Activity newReport = run.follow(menu);
        assertEquals("NewReport", props(newReport).getString("module"));
        // The React Native page opens the hybrid report page.
        plugin().navigatePage("html://contents/#/report_add?{\"webview_type\":\"17\",\"native_title\":\"写日报\",\"template_id\":\"1\"}");
        Activity page = run.follow(newReport);
        assertEquals("写日报", ((TextView) page.findViewById(R.id.titlebar_tv_title)).getText().toString());

        // Voice input: the page shows its speech bar, the user taps it and speaks.
        pageCalls(page, "showSpeechView", "{\"token\":\"t1\",\"speech\":true,\"height\":120}");
        tap(page.findViewById(R.id.sendMsgLayout));
        // Recognition and the callback into the page are asynchronous, so the test waits for
        // getSpeechValue to reach the page before checking its data.
        assertTrue(AppRun.waitFor(() -> web(page).getLastCallToPage("getSpeechValue") != null, 5000));
        assertTrue(web(page).getLastCallToPage("getSpeechValue").getData().contains("完成考勤模块测试"));

        // Tapping the title's right button is expected to start submission, which the page's
        // answer to "submit" then completes.
        tapTitleRight(page);
        // Today's report (the seed holds yesterday's).
        String today = java.time.LocalDate.now().toString();
        pageAnswers(page, "submit", "{\"template_id\":\"1\",\"interval\":\"" + today + "\",\"filled\":{\"today\":\"完成考勤模块测试\"}}");
        // The page is expected to finish only after the server accepts the report, hence the
        // longer 8 s wait.
        assertTrue(AppRun.waitFor(page::isFinishing, 8000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = run.server.store().first("reports", r -> r.get("employee_id").getAsInt() == 102
                && today.equals(r.get("interval").getAsString()));
        assertNotNull(saved);
        assertEquals("完成考勤模块测试", saved.getAsJsonObject("filled").get("today").getAsString());
    }
}
