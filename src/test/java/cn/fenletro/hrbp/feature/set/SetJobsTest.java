/*
 * Robolectric tests of the settings pages reached from the Me tab, each with a fresh server. The
 * feedback test fills the form in the order its checks run, attaches one picture from a gallery
 * folder it creates, and verifies the stored feedback and file. The empty-types test shows that
 * confirming an empty picker leaves the type unset. The last test goes through the version dialog,
 * the about page's update download up to the installer intent, the agreement page's URL, cache
 * clearing and the clock log. tearDown clears the image-folder system property that the feedback
 * test sets.
 */
package cn.fenletro.hrbp.feature.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.card.utils.SignUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Feedback with screenshots; about, agreement, update, cache and clock log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetJobsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        run.stop();
        // System properties are shared across the JVM and outlive a test, so the gallery folder
        // must not stay set for later tests.
        System.clearProperty(MultiImageSelectorActivity.PROPERTY_IMAGES_DIR);
    }

    @Test
    public void feedbackWithAScreenshot_requiredFieldsFirst() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        MeRun.openMeTab(main);
        AppRun.tap(main.findViewById(R.id.ll_suggestion));
        Activity page = run.follow(main);
        AppRun.settle();

        // Each submit with a field missing shows a toast naming the first missing one. The test
        // fills the fields in the order they are checked: type, module, title and description.
        MeRun.tapTitleRight(page);
        assertEquals("请选择分类！", MeRun.toast());
        AppRun.tap(page.findViewById(R.id.ll_type));
        // One row down from where the wheel opens gives "问题反馈", which is stored as clsid 2 in the
        // check at the end.
        MeRun.pick(1);
        assertEquals("问题反馈", ((TextView) page.findViewById(R.id.tv_type)).getText().toString());
        MeRun.tapTitleRight(page);
        assertEquals("请选择模块！", MeRun.toast());
        AppRun.tap(page.findViewById(R.id.ll_module));
        // Four rows down gives "个人中心", which is stored as module_clsid 5.
        MeRun.pick(4);
        assertEquals("个人中心", ((TextView) page.findViewById(R.id.tv_module)).getText().toString());
        MeRun.tapTitleRight(page);
        assertEquals("请填写标题！", MeRun.toast());
        ((EditText) page.findViewById(R.id.edt_title)).setText("头像上传后不显示");
        MeRun.tapTitleRight(page);
        assertEquals("请填写详细描述！", MeRun.toast());
        ((EditText) page.findViewById(R.id.edt_suggestion)).setText("更换头像后，我的页面仍显示旧头像，见截图。");

        // A screenshot from the gallery, uploaded as soon as it is picked.
        File gallery = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        // The return value is ignored; the folder only needs to exist, and mkdirs returns false
        // when it already does.
        gallery.mkdirs();
        // A small grey bitmap gives the gallery one decodable PNG to list.
        Bitmap shot = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(new File(gallery, "shot.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Points the image selector at this test's folder for its scan.
        System.setProperty(MultiImageSelectorActivity.PROPERTY_IMAGES_DIR, gallery.getPath());
        // Grants camera and storage permissions up front, so the selector opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.tap(page.findViewById(R.id.btn_add));
        Activity picker = run.follow(page);
        GridView grid = MeRun.findGrid(picker.getWindow().getDecorView());
        // Adapter position 1 is tapped. The child index is that position minus the grid's first
        // visible position.
        AppRun.tap(grid.getChildAt(1 - grid.getFirstVisiblePosition()));
        // The button text counts the pictures picked out of a maximum of five.
        AppRun.tapText(picker, "完成(1/5)");
        // Delivers the picker's result to the feedback page, after which the upload shows up in
        // the store.
        AppRun.returnResult(picker, page);
        // Polls the store for up to 8000 ms until exactly one feedback_files row exists.
        assertTrue(AppRun.waitFor(() -> run.server.store().table("feedback_files").size() == 1, 8000));
        // Its thumbnail shows, decoded from the picked file.
        assertTrue(AppRun.waitFor(() -> ((ImageView) page.findViewById(R.id.iv_img)).getDrawable() != null, 8000));
        AppRun.settle();
        AppRun.capture(page, new File("target/settings/feedback.png"));

        MeRun.tapTitleRight(page);
        // clickText reports whether a view with that text was clicked. The confirmation's button
        // must close the feedback page.
        assertTrue(AppRun.clickText("知道了"));
        assertTrue(page.isFinishing());
        // The filter accepts every row, so this lists all stored feedback; a size of 1 means
        // exactly one submit reached the server.
        List<JsonObject> feedbacks = run.server.store().where("feedbacks", f -> true);
        assertEquals(1, feedbacks.size());
        JsonObject feedback = feedbacks.get(0);
        // 101 is the logged-in account's employee id in the seeded store.
        assertEquals(101, feedback.get("employee_id").getAsInt());
        assertEquals(2, feedback.get("clsid").getAsInt());
        assertEquals(5, feedback.get("module_clsid").getAsInt());
        assertEquals("头像上传后不显示", feedback.get("title").getAsString());
        assertEquals(1, feedback.getAsJsonArray("attachments").size());
    }

    /** A company without feedback types: confirming the empty type picker chooses nothing. */
    @Test
    public void anEmptyTypePickerChoosesNothing() throws Exception {
        // The live types table is emptied before login, so the page loads no types.
        JsonArray types = run.server.store().table("feedback_types");
        while (types.size() > 0) {
            types.remove(0);
        }
        MainActivity main = run.loginAs("13800000001", "123456");
        MeRun.openMeTab(main);
        AppRun.tap(main.findViewById(R.id.ll_suggestion));
        Activity page = run.follow(main);
        AppRun.settle();

        AppRun.tap(page.findViewById(R.id.ll_type));
        // pick(0) confirms the empty wheel without turning it.
        MeRun.pick(0);
        MeRun.tapTitleRight(page);
        // The type stays unset, so validation stops at its first check.
        assertEquals("请选择分类！", MeRun.toast());
    }

    @Test
    public void aboutAgreementUpdateCacheAndClockLog() throws Exception {
        // Enabled before login, because the update later on downloads a package.
        AppRun.serveDownloads();
        MainActivity main = run.loginAs("13800000001", "123456");
        // The main screen's version check offers the newer version at once; this time it is put off.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment);
        // Dismissing it stops it from covering the Me tab.
        assertTrue(AppRun.clickText("忽略"));
        MeRun.openMeTab(main);

        // About: the server knows a newer version; the agreement opens in a web page.
        AppRun.tap(main.findViewById(R.id.ll_about));
        Activity about = run.follow(main);
        // The update row shows only once the server answers with a newer version, so the test
        // waits up to 8000 ms for it.
        assertTrue(AppRun.waitFor(() -> about.findViewById(R.id.ll_update).isShown(), 8000));
        assertTrue(AppRun.visibleTexts(about).contains("Version：1.4.3"));
        AppRun.capture(about, new File("target/settings/about.png"));
        // The update downloads the package (on a mobile network once confirmed) for the system's installer.
        AppRun.tap(about.findViewById(R.id.ll_update));
        assertTrue(AppRun.clickText("更新"));
        assertTrue(AppRun.clickText("确定"));
        // A one-element array lets the lambda store the intent, because a lambda can capture only
        // effectively final locals.
        Intent[] install = {null};
        // The download's progress and end reach the page on the clock, as a phone's do.
        assertTrue(AppRun.waitWithClock(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null, 8000));
        // This is the APK MIME type, the one the system's package installer takes.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        AppRun.tap(about.findViewById(R.id.btn_agreement));
        Activity agreement = run.follow(about);
        WebView web = agreement.findViewById(R.id.wb_info);
        // The agreement URL is built from the test server's base URL and read from the WebView's
        // shadow.
        assertEquals(run.server.baseUrl() + "/files/platform/agreement.html", shadowOf(web).getLastLoadedUrl());
        // The first back leaves the agreement page, and the next one leaves the about page,
        // returning to the main screen.
        run.back();

        run.back();

        // Clear cache from the Me tab.
        File cached = new File(AppContext.getInstance().getCacheDir(), "image_cache.tmp");
        // 128 zero bytes make a non-empty cache file whose removal can be checked.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[128]);
        }
        AppRun.tap(main.findViewById(R.id.ll_clear));
        // The toast is read with no wait, so the clearing must finish during the tap.
        assertEquals("缓存已清除", MeRun.toast());
        assertFalse(cached.exists());

        // Clock log: the settings page's 打卡日志 shows what clocking in wrote.
        SignUtils.writeSignLog(SignUtils.EVENT_SIGN_FAILURE, "GPS开关未开启");
        AppRun.tap(main.findViewById(R.id.ll_set));
        Activity settings = run.follow(main);
        // On the settings page, the view with id btn_clear opens the clock log.
        AppRun.tap(settings.findViewById(R.id.btn_clear));
        Activity log = run.follow(settings);
        ListView lines = log.findViewById(R.id.lv_logger);
        // Exactly one line is expected, the entry written just above in this fresh run.
        assertEquals(1, lines.getAdapter().getCount());
        AppRun.settle();
        // Each log line ends with the event name, a run of spaces and then the message.
        assertTrue(AppRun.visibleTexts(log).stream().anyMatch(t -> t.endsWith("sign_failure    GPS开关未开启")));
    }
}
