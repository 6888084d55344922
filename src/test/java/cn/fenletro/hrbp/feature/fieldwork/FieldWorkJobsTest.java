package cn.fenletro.hrbp.feature.fieldwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.card.AttendanceRun;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldWorkJobsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        AttendanceRun.standAt(31.2304, 121.4737);
        System.setProperty("hrbp.location.pois", "上海华信科技有限公司,人民广场,上海博物馆");
        run = AppRun.withServer();
        AttendanceRun.guidesSeen(run, "13800000001");
        AttendanceRun.allowLocation();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        run.stop();
        AttendanceRun.leave();
        System.clearProperty("hrbp.location.pois");
    }

    private Activity tapAndFollow(Activity from, Runnable tap) {
        tap.run();
        assertTrue(AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 8000));
        return run.follow(from);
    }

    /** Taps the row of a list that shows the text, as a finger does. */
    private static void tapRow(Activity activity, String text) {
        android.view.View row = AttendanceRun.withText(activity.getWindow().getDecorView(), text);
        assertTrue("no row " + text, row != null);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (android.view.View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        AppRun.pause();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppRun.idle();
    }

    private void shot(Activity a, String name) throws Exception {
        AppRun.capture(a, new File("/tmp/j9_shots/" + name + ".png"));
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        shot(main, "00_main");
        Activity card = tapAndFollow(main, () -> AttendanceRun.tap(main, "外勤签到"));
        AttendanceRun.clockRuns(1500);
        AppRun.waitFor(() -> false, 500);
        shot(card, "01_card");
        Activity adjust = tapAndFollow(card, () -> { AppRun.pause(); card.findViewById(R.id.ll_location).performClick(); });
        AppRun.waitFor(() -> false, 500);
        shot(adjust, "02_adjust");
        AttendanceRun.tap(adjust, "人民广场");
        AppRun.idle();
        shot(adjust, "02b_adjust_tapped");
        android.view.View tv = AttendanceRun.withText(adjust.getWindow().getDecorView(), "人民广场");
        android.view.View pv = tv; while (!pv.hasOnClickListeners() && pv.getParent() instanceof android.view.View) pv = (android.view.View) pv.getParent();
        System.out.println("ADJ tapped view " + pv + " parent " + pv.getParent());
        cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter<?> ad = (cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter<?>) ((android.support.v7.widget.RecyclerView) adjust.findViewById(R.id.rv_poi)).getAdapter();
        for (Object o : ad.getItems()) System.out.println("ADJ " + ((cn.fenletro.hrbp.bean.fieldwork.FieldworkPoi) o).getName() + " " + ((cn.fenletro.hrbp.bean.fieldwork.FieldworkPoi) o).isChecked());
        AttendanceRun.tap(adjust, "确定");
        AppRun.idle();
        assertTrue(adjust.isFinishing());
        AttendanceRun.returnResult(card, adjust);
        AppRun.idle();
        shot(card, "03_card_adjusted");
        run.server.store().byId("legwork_groups", 1).addProperty("is_photo", 1);
        AppRun.pause();
        ((RadioButton) card.findViewById(R.id.btn_customers_old)).performClick();
        Activity sign = tapAndFollow(card, () -> { AppRun.pause(); card.findViewById(R.id.btn_card).performClick(); });
        shot(sign, "04_sign");
        AttendanceRun.tap(sign, "提交");
        AppRun.idle();
        System.out.println("TOAST1 " + ShadowToast.getTextOfLatestToast());
        Activity history = tapAndFollow(sign, () -> AttendanceRun.tap(sign, "选择"));
        AppRun.waitFor(() -> false, 800);
        shot(history, "05_history");
        tapRow(history, "上海人才服务中心");
        AppRun.idle();
        AttendanceRun.returnResult(sign, history);
        AppRun.idle();
        AttendanceRun.tap(sign, "提交");
        AppRun.idle();
        System.out.println("TOAST2 " + ShadowToast.getTextOfLatestToast());
        Activity camera = tapAndFollow(sign, () -> { AppRun.pause(); sign.findViewById(R.id.btn_add).performClick(); });
        AppRun.waitFor(() -> false, 500);
        shot(camera, "06_camera");
        AppRun.pause();
        camera.findViewById(R.id.btn_take).performClick();
        AppRun.waitFor(() -> camera.isFinishing(), 3000);
        System.out.println("CAMERA " + camera.isFinishing() + " " + shadowOf(camera).getResultCode() + " " + shadowOf(camera).getResultIntent().getExtras());
        AttendanceRun.returnResult(sign, camera);
        AppRun.waitFor(() -> sign.findViewById(R.id.rl_img).isShown(), 5000);
        shot(sign, "07_sign_photo");
        Object frag = ((LsSimpleBackActivity) sign).getFragment();
        java.lang.reflect.Field f = frag.getClass().getDeclaredField("imagePath"); f.setAccessible(true);
        final String path = shadowOf(camera).getResultIntent().getStringExtra("img_data");
        System.out.println("FILE " + new File(path).length());
        com.bumptech.glide.Glide.with(sign).load(path).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable r, String m, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> t, boolean a, boolean b) { System.out.println("GLIDE READY"); return false; }
            public boolean onException(Exception e, String m, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> t, boolean b) { System.out.println("GLIDE EXC " + e); if (e != null) e.printStackTrace(System.out); return false; }
        }).into((android.widget.ImageView) sign.findViewById(R.id.iv_img));
        AppRun.waitFor(() -> false, 3000);
        System.out.println("IMG " + f.get(frag) + " rl " + sign.findViewById(R.id.rl_img).getVisibility() + " add " + sign.findViewById(R.id.btn_add).getVisibility());
        AttendanceRun.tap(sign, "提交");
        AppRun.waitFor(() -> sign.isFinishing(), 5000);
        System.out.println("TOAST3 " + ShadowToast.getTextOfLatestToast() + " " + sign.isFinishing());
        AttendanceRun.returnResult(card, sign);
        AppRun.idle();
        shot(card, "08_card_done");
        List<JsonObject> signs = run.server.store().where("legwork_signs", s -> s.get("employee_id").getAsInt() == 101);
        System.out.println("SIGNS " + signs);
    }

    @Test
    public void exploreStats() throws Exception {
        run.server.store().byId("legwork_groups", 1).addProperty("is_place", 0);
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity card = tapAndFollow(main, () -> AttendanceRun.tap(main, "外勤签到"));
        AttendanceRun.clockRuns(1500);
        AppRun.pause();
        ((RadioButton) card.findViewById(R.id.btn_customers_new)).performClick();
        AppRun.pause();
        card.findViewById(R.id.btn_card).performClick();
        AppRun.waitFor(() -> "签到成功".equals(((android.widget.TextView) card.findViewById(R.id.tv_card_time)).getText().toString()), 5000);
        shot(card, "10_quick");
        run.back();
        final Activity card2 = tapAndFollow(main, () -> AttendanceRun.tap(main, "外勤签到"));
        AppRun.pause();
        card2.findViewById(R.id.ll_statistics).performClick();
        AppRun.waitFor(() -> false, 1500);
        shot(card2, "11_team_day");
        Activity org = tapAndFollow(card2, () -> tapRow(card2, "拜访次数"));
        AppRun.waitFor(() -> false, 1500);
        shot(org, "12_org_viewpage");
        AttendanceRun.tap(org, "员工排行");
        AppRun.waitFor(() -> false, 1500);
        shot(org, "13_emp_rank");
        Activity rec = tapAndFollow(org, () -> tapRow(org, "张伟"));
        AppRun.waitFor(() -> false, 1500);
        shot(rec, "14_records");
        run.back(); run.back();
        Activity mine = tapAndFollow(card2, () -> AttendanceRun.tap(card2, "我的"));
        AppRun.waitFor(() -> false, 1500);
        shot(mine, "15_mine_day");
        AttendanceRun.tap(mine, "周");
        AppRun.waitFor(() -> false, 1500);
        shot(mine, "16_mine_week");
        Activity out = tapAndFollow(mine, () -> tapRow(mine, "外勤天数"));
        AppRun.waitFor(() -> false, 1000);
        shot(out, "17_out_days");
        run.back(); run.back();
        Activity emp = tapAndFollow(card2, () -> tapRow(card2, "外勤人数"));
        AppRun.waitFor(() -> false, 1500);
        shot(emp, "18_employee_count");
        Activity next = tapAndFollow(emp, () -> tapRow(emp, "人力资源部"));
        AppRun.waitFor(() -> false, 1500);
        shot(next, "19_next");
    }
}
