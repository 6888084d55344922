/**
 * Stand-in for BGA QRCode's core.QRCodeView: the camera scanner view. There is no camera here:
 * the view is a dark area with the scan box, and what the camera "sees" is a setting, the Java
 * system property {@code hrbp.scanner.text}, read when spotting starts. While the camera is on and
 * spotting, that text is decoded: it goes to the delegate's onScanQRCodeSuccess on the main looper
 * and spotting stops (start it again to scan again); with the property unset nothing is decoded.
 * Real names with the minified ones that callers use: b = startSpotAndShowRect, d = startCamera,
 * e = stopCamera, f = startSpot, g = stopSpot, h = stopSpotAndHiddenRect, l = onDestroy.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    public static final String PROP_TEXT = "hrbp.scanner.text";

    /**
     * This stub never calls onCameraAmbientBrightnessChanged or onScanQRCodeOpenCameraError, while
     * the library calls them when the preview brightness changes and when the camera cannot be
     * opened.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;

    /**
     * Runs once for each startSpot: if the property is unset at that moment, spotting stays on but
     * nothing is read again until spotting is stopped and started, whereas the library keeps
     * decoding every preview frame until it succeeds.
     */
    private final Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            if (!cameraOn || !spotting) {
                return;
            }
            String text = System.getProperty(PROP_TEXT);
            if (text == null || text.isEmpty()) {
                return;
            }
            spotting = false;
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(text);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void showScanRect() {
        scanBoxView.setVisibility(VISIBLE);
    }

    public void hiddenScanRect() {
        scanBoxView.setVisibility(GONE);
    }

    public void startCamera() {
        cameraOn = true;
    }

    /** Minified name of startCamera. */
    public void d() {
        startCamera();
    }

    public void stopCamera() {
        stopSpot();
        cameraOn = false;
    }

    /** Minified name of stopCamera. */
    public void e() {
        stopCamera();
    }

    /** Starts decoding, turning the camera on if needed. */
    public void startSpot() {
        if (!cameraOn) {
            startCamera();
        }
        if (spotting) {
            return;
        }
        spotting = true;
        handler.post(decodeTask);
    }

    /** Minified name of startSpot. */
    public void f() {
        startSpot();
    }

    public void stopSpot() {
        spotting = false;
        handler.removeCallbacks(decodeTask);
    }

    /** Minified name of stopSpot. */
    public void g() {
        stopSpot();
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    /** Minified name of startSpotAndShowRect. */
    public void b() {
        startSpotAndShowRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        hiddenScanRect();
    }

    /** Minified name of stopSpotAndHiddenRect. */
    public void h() {
        stopSpotAndHiddenRect();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** Minified name of onDestroy. */
    public void l() {
        onDestroy();
    }
}
