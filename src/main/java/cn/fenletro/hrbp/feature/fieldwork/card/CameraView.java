/*
 * Shows a back-camera preview on a SurfaceView and takes JPEG photos from it. Each constructor
 * opens the first back-facing camera and registers the surface callback only if that succeeds.
 * surfaceCreated then sets sizes, focus and a 90-degree display orientation and starts the
 * preview. surfaceDestroyed stops and releases the camera and nulls the field. The camera field is
 * shared between the callback and the public methods; startPreview does nothing and takePicture
 * returns false while it is null.
 */
package cn.fenletro.hrbp.feature.fieldwork.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CameraView extends SurfaceView {

    public static final String TAG = "CameraView";

    /**
     * The field is null before opening, after a failed open and after the surface is destroyed;
     * only openCamera and surfaceDestroyed release it.
     */
    private Camera camera;

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            // 配置Camera
            try {

                // The camera is normally already open from the constructor; it is reopened here
                // only after surfaceDestroyed has released it.
                if (camera == null) {
                    openCamera();
                }
                // Both constructors set isFrontCamera to false, so this configuration step runs
                // for the back camera.
                if (!isFrontCamera) {
                    configureParameters();
                }
                // Any failure here, such as a null camera after a failed reopen, is only printed,
                // and the surface is left without a preview.
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing the camera frees the device. Nulling the field makes the next
            // surfaceCreated reopen it and makes takePicture return false in the meantime.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    };

    private int rotation = 0;
    private boolean isFrontCamera;

    private int bitrate = 2000000;
    private Context context;

    public CameraView(Context context) {
        super(context);

        this.context = context;
        // The callback is registered only when a back camera opened, so without one the surface
        // never starts a preview.
        if (openCamera()) {
            getHolder().addCallback(surfaceCallback);
        }

        isFrontCamera = false;
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (openCamera()) {
            getHolder().addCallback(surfaceCallback);
        }

        isFrontCamera = false;
    }


    private List<Camera.Size> sortSizes(List<Camera.Size> sizes) {
        Camera.Size[] sortedSizes = sizes.toArray(new Camera.Size[sizes.size()]);
        Arrays.sort(sortedSizes, new ComparerSize());
        sizes = Arrays.asList(sortedSizes);
        return sizes;
    }

    class ComparerSize implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareSizes((Camera.Size) object1, (Camera.Size) object2);
        }

        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            return lhs.width > rhs.width ? -1 : 1;
        }
    }

    /**
     * Releases any current camera, then opens the first camera whose facing is back. Returns false
     * when no camera faces back or when querying or opening throws, for example when the camera is
     * in use or permission is missing.
     */
    private boolean openCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        try {
            int cameraCount = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(i);
                    return true;
                }
            }
        } catch (Exception e) {
            camera = null;
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 初始化Camera相关参数
     */
    private void configureParameters() {

        Camera.Parameters parameters = camera.getParameters();

        try {
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            Camera.Size previewSize = null;
            Camera.Size videoSize = null;

            // Picks the preview size: it starts with the first supported size and ends on the last
            // size in list order that is at least 1280x720 and is also a supported picture size.
            // Camera.Size equality compares width and height.
            if (previewSizes.size() > 0) {
                previewSize = previewSizes.get(0);
                for (Camera.Size size : previewSizes) {
                    if (size.width >= 1280 && size.height >= 720 && pictureSizes.contains(size)) {
                        previewSize = size;
                    }
                }
                parameters.setPreviewSize(previewSize.width, previewSize.height);

                if (pictureSizes.size() > 0) {
                    videoSize = previewSize;
                    // If the preview size is also a picture size, it is used unchanged. Otherwise
                    // the search starts from the first picture size and keeps the size of at least
                    // 1280x720 with the closest aspect ratio. For example, with a 1280x720 preview
                    // (ratio 1.778), a 4000x3000 picture differs by 0.444 and a 1920x1080 one by
                    // 0, so 1920x1080 wins.
                    if (!pictureSizes.contains(previewSize)) {
                        // 选取宽高比最接近预览尺寸的图片尺寸
                        videoSize = pictureSizes.get(0);
                        float previewAspectRatio = (float) previewSize.width / previewSize.height;
                        float diffRatioOld = Math.abs((float) videoSize.width / videoSize.height - previewAspectRatio);
                        for (Camera.Size size : pictureSizes) {
                            if (size.width >= 1280 && size.height >= 720) {
                                float diffRatio = Math.abs((float) size.width / size.height - previewAspectRatio);
                                if (diffRatio < diffRatioOld) {
                                    videoSize = size;
                                    diffRatioOld = diffRatio;
                                }
                            }
                        }
                    }
                    parameters.setPictureSize(videoSize.width, videoSize.height);
                }
            }

        } catch (Exception e) {
            // If the size lookup fails, the camera's default sizes stay, and the format, quality
            // and focus settings below are still applied.
            e.printStackTrace();
        }

        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);
        parameters.setJpegThumbnailQuality(100);

        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is preferred for stills and auto focus is the fallback; if
        // neither is supported, the focus mode stays unchanged.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Sizes, JPEG settings and focus mode are applied in this one call. The display
        // orientation set after it rotates only the preview; this method does not set the saved
        // JPEG's rotation.
        camera.setParameters(parameters);

        //设置预览的方向 角度 度 是指你顺时针转90度角
        camera.setDisplayOrientation(90);
    }

    private void startOrientationListener() {
        OrientationEventListener orientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                int newOrientation = 0;
                if (orientation >= 0 && orientation <= 45) {
                    newOrientation = 0;
                } else if (orientation > 45 && orientation <= 135) {
                    newOrientation = 90;
                } else if (orientation > 135 && orientation <= 225) {
                    newOrientation = 180;
                } else if (orientation > 225 && orientation <= 315) {
                    newOrientation = 270;
                } else if (orientation > 315 && orientation <= 360) {
                    newOrientation = 0;
                }
                if (newOrientation == rotation) {
                    return;
                }
                rotation = newOrientation;
                updateCameraRotation();
            }
        };
        orientationEventListener.enable();
    }

    private void updateCameraRotation() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        int rotationToApply = rotation + 90 == 360 ? 0 : rotation + 90;

        if (isFrontCamera) {
            if (rotationToApply == 90) {
                rotationToApply = 270;
            } else if (rotationToApply == 270) {
                rotationToApply = 90;
            }
        }

        params.setRotation(rotationToApply);
        camera.setDisplayOrientation(90);
        camera.setParameters(params);
    }

    /**
     * Focuses the camera on a particular point
     *
     * @param point    a point on the screen that the camera will focus
     * @param callback a callback that will be called when a focus request is resolved.
     */
    @SuppressLint("NewApi")
    protected void focusOnPoint(android.graphics.Point point, Camera.AutoFocusCallback callback) {
        // Camera.Area coordinates run from -1000 to 1000 on each axis, and point is used in that
        // space with no conversion.
        Camera.Parameters params = camera.getParameters();

        // Devices that cannot meter focus areas autofocus on the whole frame instead.
        if (params.getMaxNumFocusAreas() <= 0) {
            camera.autoFocus(callback);
            return;
        }
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        // Builds a 600x600 box centred on the point and clamps it at the edges. For example, point
        // (900, -200) gives left 600, top -500, right 1200 clamped to 1000 and bottom 100.
        int left = point.x - 300;
        int top = point.y - 300;
        int right = point.x + 300;
        int bottom = point.y + 300;
        left = left < -1000 ? -1000 : left;
        top = top < -1000 ? -1000 : top;
        right = right > 1000 ? 1000 : right;
        bottom = bottom > 1000 ? 1000 : bottom;
        // 100 is the weight of this area, which is the only one passed.
        areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
        params.setFocusAreas(areas);
        // 直到参数设置成功后才开始对焦
        try {
            camera.setParameters(params);
            camera.autoFocus(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPreview() {
        if (camera != null) {
            // Used to resume the preview after takePicture, because taking a picture stops the
            // preview in this camera API.
            camera.startPreview();
        }
    }

    // 拍照
    public boolean takePicture(Camera.PictureCallback picturecallback) {
        boolean isTakePycture = true;
        if (camera != null) {
            // Only the JPEG callback is passed; the shutter and raw callbacks are null. With no
            // open camera, the method returns false without taking a picture.
            camera.takePicture(null, null, picturecallback);
        } else {
            isTakePycture = false;
        }
        return isTakePycture;
    }
}
