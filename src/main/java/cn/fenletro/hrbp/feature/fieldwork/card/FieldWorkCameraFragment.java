/*
 * Shows a capture screen stamped with the check-in time and place passed in by the sign page. The
 * take button captures one picture, or a snapshot of the preview area if the camera cannot
 * capture. Either picture becomes a JPEG in the cache dir. The file's path goes back with result
 * code 1025, and the page closes.
 */
package cn.fenletro.hrbp.feature.fieldwork.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 外勤拍照：相机预览上显示签到时间和位置，拍照后把图片存为 JPEG，路径以结果码 1025 和
 * FieldWorkSignFragment.IMG_DATA_KEY 返回。
 * Without a camera the preview area itself, with the time and place on it, is saved as the
 * picture.
 */
public class FieldWorkCameraFragment extends LsBaseFragment {

    /**
     * Extra keys written by start() and read by readIntentExtras().
     */
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String LOCATION_KEY = "location";

    @BindView(id = R.id.fl_preview)
    private ViewGroup mFlPreview;
    @BindView(id = R.id.camera_view)
    private CameraView mCameraView;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;
    @BindView(id = R.id.tv_location)
    private TextView mTvLocation;
    @BindView(id = R.id.btn_take, click = true)
    private View mBtnTake;

    private long timestamp;
    private String location;
    /**
     * Set while a picture is being taken, so a second tap does not take another one.
     */
    private boolean taking;

    public static void start(Fragment fragment, long timestamp, String location) {
        Map<String, Object> params = new HashMap<>();
        params.put(TIMESTAMP_KEY, timestamp);
        params.put(LOCATION_KEY, location);
        // Starts the page with request code 125. The caller then sees result code 1025.
        LsSimpleBackActivity.startForResult(fragment, params, SimpleBackPage.FIELDWORK_CAMERA, 125);
    }

    @Override
    protected void readIntentExtras() {
        // With no timestamp passed in, the stamp shows the moment the page opened.
        timestamp = getActivityIntent().getLongExtra(TIMESTAMP_KEY, System.currentTimeMillis());
        location = getActivityIntent().getStringExtra(LOCATION_KEY);
        super.readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_camera;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setTitle("拍照");
        mTvTime.setText(DateUtils.formatTime(timestamp, DateUtils.formatYmdHm));
        mTvLocation.setText(location);
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == mBtnTake.getId()) {
            takePicture();
        }
        super.onViewClicked(v);
    }

    /**
     * Sets the taking flag first, so a second tap while the camera works is ignored.
     */
    private void takePicture() {
        if (taking) {
            return;
        }
        taking = true;
        // A false return means no capture began and the callback will not come, so the snapshot is
        // saved right away.
        boolean started = mCameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Empty or undecodable camera bytes fall back to the preview snapshot, so a
                // picture is always saved.
                Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                savePicture(picture != null ? picture : previewBitmap());
            }
        });
        if (!started) {
            savePicture(previewBitmap());
        }
    }

    /**
     * The preview area as it is shown, with the time and place on it.
     */
    private Bitmap previewBitmap() {
        // Before layout the preview area has size 0, so the snapshot is 720×960 instead.
        int width = mFlPreview.getWidth() > 0 ? mFlPreview.getWidth() : 720;
        int height = mFlPreview.getHeight() > 0 ? mFlPreview.getHeight() : 960;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills dark grey first, so any part the views leave undrawn comes out dark grey rather
        // than transparent.
        canvas.drawColor(Color.DKGRAY);
        mFlPreview.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the picture to a JPEG file in the cache dir and returns its path to the sign page.
     */
    private void savePicture(Bitmap picture) {
        // The file name uses the current milliseconds, so each capture gets its own file, such as
        // fieldwork_<millis>.jpg.
        File file = new File(activity.getCacheDir(), "fieldwork_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90. Any alpha in the snapshot is dropped by the format.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Only a failed write clears the flag, which lets the user tap again. On success the
            // page finishes instead.
            taking = false;
            ToastUtils.show(activity, "拍照失败，请重试");
            return;
        } finally {
            if (out != null) {
                try {
                    // Closing in finally also runs on the error path, after the return in catch is
                    // already set.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra(FieldWorkSignFragment.IMG_DATA_KEY, file.getPath());
        activity.setResult(1025, intent);
        activity.finish();
    }
}
