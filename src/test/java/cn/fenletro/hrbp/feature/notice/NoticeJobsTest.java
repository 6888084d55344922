/*
 * Robolectric tests of company notices on a fixed 360×640 dp xhdpi screen, with native graphics so
 * that screen captures render real pixels. Each test gets a fresh AppRun with its server in setUp
 * and stops it in tearDown, so no store change carries over from one test to the next. The first
 * test walks the notices panel in order: the class tab, a search inside it, the hybrid detail page
 * with its bridge calls played from the test side, and the PDF preview. Screenshots of each step
 * go under SHOTS. The second test logs in as another account and checks what the work tab's
 * carousel shows.
 */
package cn.fenletro.hrbp.feature.notice;

import static cn.fenletro.hrbp.feature.meeting.MeetingRun.shows;
import static cn.fenletro.hrbp.AppRun.tap;
import static cn.fenletro.hrbp.AppRun.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.meeting.MeetingRun;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Company notices: by class, search, the hybrid detail and its PDF; the home carousel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeJobsTest {

    /**
     * A relative path, so it resolves against the test run's working directory.
     */
    private static final File SHOTS = new File("target/notices");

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
    public void noticesByClassSearchAndDetail() throws Exception {
        Activity notices = MeetingRun.openPanel(run, "13800000001", "我的公告");
        shows(notices, "人事通知");
        shows(notices, "2027年元旦放假安排");
        AppRun.capture(notices, new File(SHOTS, "notices.png"));

        // The class tab lists that class only; search keeps to it.
        AppRun.tapText(notices, "人事通知");
        AppRun.settle();
        // Checks the pager itself, not only the text, so the tap must have switched to page 2, the
        // tapped class's page.
        assertEquals(2, ((android.support.v4.view.ViewPager) notices.findViewById(R.id.hvp_fragment)).getCurrentItem());
        // Search is opened from the class page. The first keyword then finds nothing while the
        // second finds a notice, which shows that the search keeps to this class.
        tap(notices.findViewById(R.id.titlebar_iv_right));
        Activity search = run.next(notices);
        search(search, "放假");
        shows(search, "未搜到相关结果");
        search(search, "绩效");
        shows(search, "年度绩效考核启动通知");
        AppRun.capture(search, new File(SHOTS, "search.png"));

        // The detail is the hybrid page: it gets the notice by token, type and id, and hands
        // back the attachments; the PDF opens in the preview.
        tapText(search, "年度绩效考核启动通知");
        Activity detail = run.next(search);
        BridgeWebView web = detail.findViewById(R.id.webView);
        // getLastCallToPage("init") holds the data that native code last sent to the page's init
        // handler. It is parsed as JSON to check the fields that the page fetches the notice by.
        JsonObject init = JsonParser.parseString(web.getLastCallToPage("init").getData()).getAsJsonObject();
        // Type 3 and id 2 must match the seeded notice, the same id whose attachments are read
        // from the store below.
        assertEquals(3, init.get("type").getAsInt());
        assertEquals(2, init.get("id").getAsInt());
        assertFalse(init.get("token").getAsString().isEmpty());
        // Plays the page calling the native showSlave handler, passing notice 2's attachments from
        // the store as a JSON string. The idle that follows lets the handler's UI work run.
        web.callNativeHandler("showSlave", run.server.store().byId("notices", 2).get("attachments").toString(), null);
        AppRun.idle();
        shows(detail, "绩效考核表.pdf");
        AppRun.capture(detail, new File(SHOTS, "detail.png"));
        View file = AppRun.find(detail.getWindow().getDecorView(), "绩效考核表.pdf");
        // Climbs from the file name's text to the first ancestor that holds the file icon, which
        // is the attachment row. This assumes such an ancestor exists.
        while (file.findViewById(R.id.iv_file) == null) {
            file = (View) file.getParent();
        }
        // Enabled before the tap that opens the preview.
        AppRun.serveDownloads();
        tap(file.findViewById(R.id.iv_file));
        Activity pdf = run.next(detail);
        // The preview page is an LsSimpleBackActivity, so the check is on the class of the
        // fragment it hosts.
        assertTrue(((LsSimpleBackActivity) pdf).getFragment() instanceof cn.fenletro.hrbp.feature.mail.PDFPreviewFragment);
        AppRun.settle();
        AppRun.capture(pdf, new File(SHOTS, "pdf.png"));
    }

    /** The work tab's carousel shows the latest notices of the company. */
    @Test
    public void homeCarouselShowsTheLatest() throws Exception {
        MainActivity main = run.loginAs("13800000004", "123456");
        shows(main, "12月销售冲刺动员");
        // The carousel for this account must not list a notice that the first test found for the
        // other account.
        assertFalse(AppRun.visibleTexts(main).contains("年度绩效考核启动通知"));
    }

    private static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.edt_search)).setText(keyword);
        // Setting the text alone does not search. The tap on the view with id tv_cancel sends the
        // search, and idle lets the result list update.
        AppRun.tap(search.findViewById(R.id.tv_cancel));
        AppRun.idle();
    }
}
