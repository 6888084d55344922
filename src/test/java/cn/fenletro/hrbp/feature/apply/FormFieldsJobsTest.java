package cn.fenletro.hrbp.feature.apply;

import static cn.fenletro.hrbp.feature.apply.ApplyRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 20: a form's fields filled from the native pickers the page calls (date, year-month,
 * department, attachments uploaded to the server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormFieldsJobsTest {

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
    public void job20_datesAndTheDepartmentComeFromNativePickers() throws Exception {
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity form = openLeaveForm(main);

        String[] date = pageCallsForAnswer(form, "alertPickerDate", "{\"type\":2,\"value\":\"2026-12-21\"}");
        View picker = dialogWindow();
        assertNotNull(picker);
        captureView(picker, new File(System.getProperty("java.io.tmpdir"), "j10/date_picker.png"));
        tap(picker.findViewById(R.id.btn_confirm));
        assertEquals("{\"type\":2,\"date\":\"2026-12-21\"}", date[0]);

        String[] month = pageCallsForAnswer(form, "alertPickerYearMonth", "{\"value\":\"2026-11\"}");
        tapText(popupOrDialog(form), "完成");
        assertEquals("{\"date\":\"2026-11\"}", month[0]);

        forgetStarted(form);
        pageCalls(form, "selectOrganize", "{}");
        Activity organize = run.follow(form);
        assertTrue(waitShown(organize.getWindow().getDecorView(), "研发部", true));
        tapText(organize, "研发部");
        tapTitleRight(organize);
        assertTrue(organize.isFinishing());
        returnResult(organize, form);
        String department = web(form).getLastCallToPage("selectOrganizeCallback").getData();
        assertTrue(department, department.contains("\"name\":\"研发部\""));
    }

    @Test
    public void job20_aPickedFileIsUploadedAndHandedToThePage() throws Exception {
        File storage = android.os.Environment.getExternalStorageDirectory();
        storage.mkdirs();
        Files.write(new File(storage, "合同草稿.txt").toPath(), "第一条 双方约定".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = run.loginAs("13800000002", "123456");
        Activity form = openLeaveForm(main);

        String[] upload = pageCallsForAnswer(form, "uploadFile", "{\"total_size\":0,\"token\":\"t-1\"}");
        forgetStarted(form);
        tapText(popupOrDialog(form), "文件");
        Activity files = run.follow(form);
        tap(files.findViewById(cwj.androidfilemanage.R.id.filemanage_tab_all));
        tap(files.findViewById(cwj.androidfilemanage.R.id.rl_mobile_memory));
        tapItem(files, "合同草稿.txt");
        tap(files.findViewById(cwj.androidfilemanage.R.id.tv_send));
        returnResult(files, form);
        assertTrue(AppRun.waitFor(() -> upload[0] != null, 10000));

        JsonObject answer = JsonParser.parseString(upload[0]).getAsJsonObject();
        assertEquals("t-1", answer.get("token").getAsString());
        JsonObject file = answer.getAsJsonArray("file").get(0).getAsJsonObject();
        assertEquals("合同草稿.txt", file.get("name").getAsString());
        List<JsonObject> stored = run.server.store().where("approval_files", f -> f.get("employee_id").getAsInt() == 102);
        assertEquals(1, stored.size());
        assertEquals("合同草稿.txt", stored.get(0).get("name").getAsString());
        assertEquals(stored.get(0).get("address").getAsString(), file.get("id").getAsString());
    }

    // ---- steps ----

    private Activity openLeaveForm(MainActivity main) {
        forgetStarted(main);
        tap(main.findViewById(R.id.iv_new));
        Activity menu = run.follow(main);
        AppRun.waitFor(() -> false, 500);
        tap(menu.findViewById(R.id.ll_leave));
        Activity form = run.follow(menu);
        AppRun.waitFor(() -> false, 300);
        return form;
    }
}
