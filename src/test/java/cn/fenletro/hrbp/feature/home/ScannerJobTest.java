/*
 * Tests uploading the office WiFi list by scanning a code. The scanner gets its decoded text from
 * the hrbp.scanner.text system property, and the Robolectric WifiManager shadow supplies two scan
 * results. A valid code stores one office_wifi row with the user's employee id and both networks
 * in scan order. An expired code shows its failure and a retry option, and stores nothing.
 */
package cn.fenletro.hrbp.feature.home;

import static cn.fenletro.hrbp.AppRun.*;
import static cn.fenletro.hrbp.feature.apply.ApplyRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The office WiFi list uploaded by scanning the admin console's QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerJobTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
        // Camera, location and storage permissions are granted before each test, ahead of opening
        // the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // WiFi is enabled and the two scan results are set before login, so any scan the app reads
        // returns exactly these networks.
        wifi.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<>();
        scan.add(network("Fenletro-Office", "a4:56:02:11:22:33", -48));
        scan.add(network("Fenletro-Guest", "a4:56:02:11:22:34", -70));
        shadowOf(wifi).setScanResults(scan);
    }

    @After
    public void tearDown() {
        // Cleared so the next test does not inherit this test's scan text.
        System.clearProperty("hrbp.scanner.text");
        run.stop();
    }

    /**
     * Builds a ScanResult by setting its public fields directly; level is the signal strength in
     * dBm.
     */
    private static ScanResult network(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    /** Scans the code from the quick-create menu's "扫一扫" and returns the scanner page. */
    private Activity scan(MainActivity main, String code) {
        // The property is set before the tap so it is in place when the scanner page opens;
        // forgetStarted runs before the tap that run.follow then reads.
        System.setProperty("hrbp.scanner.text", code);
        forgetStarted(main);
        AppRun.tap(main.findViewById(R.id.iv_new));
        Activity menu = run.follow(main);
        AppRun.settle();
        // The quick-create menu is its own activity, and its 扫一扫 row starts ScannerActivity.
        tap(menu.findViewById(R.id.ll_scanner));
        Activity scanner = run.follow(menu);
        assertTrue(scanner instanceof ScannerActivity);
        return scanner;
    }

    @Test
    public void scanningTheOfficeCodeUploadsTheWifiList() {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity scanner = scan(main, "HRBP-WIFI-1001-A7F3");
        assertTrue(waitShown(scanner.getWindow().getDecorView(), "WiFi信息上传成功", true));
        // The row is found by its mark. Its employee_id is 101, and wifi_list keeps the scan
        // order, with address taken from BSSID and name from SSID.
        JsonObject office = run.server.store().first("office_wifi", w -> "HRBP-WIFI-1001-A7F3".equals(w.get("mark").getAsString()));
        assertEquals(101, office.get("employee_id").getAsInt());
        JsonArray list = office.getAsJsonArray("wifi_list");
        assertEquals(2, list.size());
        assertEquals("a4:56:02:11:22:33", list.get(0).getAsJsonObject().get("address").getAsString());
        assertEquals("Fenletro-Guest", list.get(1).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void anExpiredCodeShowsItsFailureAndStoresNothing() {
        MainActivity main = run.loginAs("13800000001", "123456");
        Activity scanner = scan(main, "HRBP-WIFI-1001-0E21");
        assertTrue(waitShown(scanner.getWindow().getDecorView(), "二维码已失效", true));
        assertTrue(find(scanner.getWindow().getDecorView(), "重新扫描") != null);
        // The whole office_wifi table is empty, so the failed scan wrote no row at all.
        assertEquals(0, run.server.store().table("office_wifi").size());
    }
}
