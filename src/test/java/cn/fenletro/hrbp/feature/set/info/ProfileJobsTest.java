/*
 * Drives the profile screens end to end through AppRun, which starts the app against a server
 * whose store the assertions read back. Each test logs in, opens the Me tab and follows the
 * activity each tap starts, then fills fields and checks toasts and store rows in the order a user
 * meets them. The first test picks a gallery picture, plays the crop screen itself, and checks the
 * upload and an e-mail edit. The second changes the bound phone number and then logs in again with
 * it. Every test gets a fresh run from setUp, and tearDown stops it and clears the image-folder
 * property the avatar test sets.
 */
package cn.fenletro.hrbp.feature.set.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.set.MeRun;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile page (avatar, e-mail) and changing the bound phone number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    /**
     * Fresh for each test; its server store is where every write the app makes is checked.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        run.stop();
        // System properties outlive a single test, so the gallery path set by the avatar test is
        // removed here.
        System.clearProperty(MultiImageSelectorActivity.PROPERTY_IMAGES_DIR);
    }

    /**
     * Reads the store row anew on each call, so the waitFor lambdas below see later server writes.
     */
    private JsonObject employee101() {
        return run.server.store().byId("employees", 101);
    }

    /** Me tab → profile page; the rows come from the server. */
    private Activity openProfile(MainActivity main) {
        MeRun.openMeTab(main);
        AppRun.tap(main.findViewById(R.id.ll_info));
        Activity profile = run.follow(main);
        // The page fills its rows from the server asynchronously; waiting up to 8 s for the e-mail
        // label makes later taps find loaded rows rather than an empty layout.
        assertTrue(AppRun.waitFor(() -> AppRun.find(profile.getWindow().getDecorView(), "邮箱") != null, 8000));
        return profile;
    }

    @Test
    public void avatarFromGalleryCroppedAndUploaded_andEmailEdited() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity profile = openProfile(main);

        // Avatar: the gallery picker, then the system's crop screen, then the upload.
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Writes a real 64×64 PNG into the camera folder so the picker has exactly one image to
        // list.
        gallery.mkdirs();
        File photo = new File(gallery, "me.png");
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Points the picker at this folder before it is launched by the taps below.
        System.setProperty(MultiImageSelectorActivity.PROPERTY_IMAGES_DIR, gallery.getPath());
        // Both permissions are granted before the avatar row is tapped, so the flow goes straight
        // on to the gallery choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.tapText(profile, "头像");
        assertTrue(AppRun.clickText("选择相册图片"));
        Activity picker = run.follow(profile);
        assertTrue(picker instanceof MultiImageSelectorActivity);
        GridView grid = MeRun.findGrid(picker.getWindow().getDecorView());
        // The grid's children are only the visible cells, so adapter position 1 is turned into a
        // child index: with first visible position 0 this is child 1.
        AppRun.tap(grid.getChildAt(1 - grid.getFirstVisiblePosition()));
        // The done label counts picks against the limit, here one picked out of one allowed.
        AppRun.tapText(picker, "完成(1/1)");
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to the profile page, which then starts the crop intent
        // read next.
        AppRun.returnResult(picker, profile);

        // Nothing answers the crop intent under Robolectric, so the test plays it: it writes a
        // 50×50 JPEG to the output Uri the app asked for and delivers RESULT_OK.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createScaledBitmap(picture, 50, 50, false).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is asynchronous; the avatar field of employee 101 starts empty, so a
        // non-empty value means the server stored the new one.
        assertTrue(AppRun.waitFor(() -> !employee101().get("avatar").getAsString().isEmpty(), 8000));
        String avatar = employee101().get("avatar").getAsString();
        // The stored avatar value contains /files/, and what follows it is the key of the bytes in
        // the store, e.g. a value ending in /files/a.jpg gives the key a.jpg.
        byte[] stored = run.server.store().file(avatar.substring(avatar.indexOf("/files/") + "/files/".length()));
        assertTrue(stored != null && stored.length > 0);

        // E-mail: a malformed one is refused by the page itself, a good one reaches the server.
        AppRun.tapText(profile, "zhangwei@fenletro.example");
        Activity email = run.follow(profile);
        ((EditText) email.findViewById(R.id.edt_email)).setText("zhangwei#fenletro");
        MeRun.tapTitleRight(email);
        assertEquals("邮箱格式不正确，请确认后重试。", MeRun.toast());
        ((EditText) email.findViewById(R.id.edt_email)).setText("wei.zhang@fenletro.example");
        MeRun.tapTitleRight(email);
        assertTrue(MeRun.toastShows("修改成功!"));
        // No wait is used: by the time the success toast shows, the store already holds the new
        // address.
        assertEquals("wei.zhang@fenletro.example", employee101().get("email").getAsString());
        AppRun.returnResult(email, profile);
        // Returning the result lets the profile page refresh its row; the new address appearing
        // shows the refresh used it.
        assertTrue(AppRun.waitFor(() -> AppRun.find(profile.getWindow().getDecorView(), "wei.zhang@fenletro.example") != null, 8000));
        AppRun.capture(profile, new File("target/settings/profile.png"));

        // Back on the Me tab, the header shows the new avatar.
        run.back();
        CircleTextImageView header = main.findViewById(R.id.iv_avatar);
        // The header image loads asynchronously, so up to 10 s is allowed for it to get a
        // drawable.
        assertTrue(AppRun.waitFor(() -> header.getDrawable() != null, 10000));
        AppRun.capture(main, new File("target/settings/me.png"));
    }

    @Test
    public void changeThePhoneNumber_thenLogInWithTheNewOne() throws Exception {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity profile = openProfile(main);
        // Tapping the phone row first opens a password check; only the right password leads on to
        // the change page.
        AppRun.tapText(profile, "13800000001");
        Activity verify = run.follow(profile);
        ((EditText) verify.findViewById(R.id.edt_password)).setText("654321");
        MeRun.tapTitleRight(verify);
        assertTrue(MeRun.toastShows("密码错误，请重新输入"));
        ((EditText) verify.findViewById(R.id.edt_password)).setText("123456");
        MeRun.tapTitleRight(verify);
        Activity change = run.next(verify);

        EditText phone = change.findViewById(R.id.edt_phone_new);
        // Each tap meets a different rule in turn: an empty number, then length (seven digits fail
        // the 11-digit rule), then equality with the current number, then a missing code.
        AppRun.tap(change.findViewById(R.id.btn_get_code));
        assertEquals("手机号不能为空", MeRun.toast());
        phone.setText("1390000");
        AppRun.tap(change.findViewById(R.id.btn_get_code));
        assertEquals("手机号不满足11位，请确认后重试", MeRun.toast());
        phone.setText("13800000001");
        // Equality with the current number is reported on submit rather than when a code is
        // requested.
        MeRun.tapTitleRight(change);
        assertEquals("新手机号与原手机号相同，请重新输入", MeRun.toast());

        phone.setText("13900000009");
        AppRun.tap(change.findViewById(R.id.btn_get_code));
        // The server records the code it sends, so the test reads it from the store instead of an
        // SMS.
        assertTrue(AppRun.waitFor(() -> run.server.store().smsCode("13900000009") != null, 8000));
        MeRun.tapTitleRight(change);
        assertEquals("验证码不能为空", MeRun.toast());
        ((EditText) change.findViewById(R.id.edt_security_code)).setText(run.server.store().smsCode("13900000009"));
        MeRun.tapTitleRight(change);
        // Success shows a dialog; the store's users row 1 is only checked after its positive
        // button is tapped and the queue has run idle.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        AppRun.tap(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        AppRun.idle();
        assertEquals("13900000009", run.server.store().byId("users", 1).get("phone").getAsString());

        // The login page comes up; the old number no longer logs in, the new one does.
        Activity login = run.follow(change);
        ((EditText) login.findViewById(R.id.edt_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        AppRun.tap(login.findViewById(R.id.btn_login));
        // After the change the old number fails with the ordinary wrong-account-or-password toast.
        assertTrue(MeRun.toastShows("帐号或密码错误"));
        ((EditText) login.findViewById(R.id.edt_username)).setText("13900000009");
        AppRun.tap(login.findViewById(R.id.btn_login));
        run.next(login);
        MainActivity again = run.find(MainActivity.class);
        assertNotNull(again);
        // The new login yields a different MainActivity instance from the one the test started
        // with.
        assertTrue(again != main);
    }
}
