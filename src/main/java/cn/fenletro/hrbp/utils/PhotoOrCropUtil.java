/*
 * Runs image acquisition flows: camera capture, single or multiple selection through
 * MultiImageSelectorActivity, and an optional square crop after capture or single selection. Each
 * flow starts an activity for result with its own request code. The host must forward its
 * onActivityResult calls here, where the code decides whether to crop and then reports to the
 * listener. photoFile, photoUri and cropEnabled carry state from launch to result, so starting a
 * second flow before the first returns overwrites it. setListener must be called before any result
 * arrives.
 */
package cn.fenletro.hrbp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PhotoOrCropUtil {
    /**
     * These codes tell onActivityResult which flow a result belongs to.
     */
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_MULTI_PICK = 1002;
    private static final int REQUEST_SINGLE_PICK = 1003;
    private static final int REQUEST_CROP = 1004;
    private Context context;
    private File photoFile;
    private Uri photoUri;
    private PhotoOrCropListener listener;
    private boolean cropEnabled;
    private ArrayList<String> selectedPaths;


    public PhotoOrCropUtil(Context context) {
        photoFile = null;
        photoUri = null;
        cropEnabled = false;
        selectedPaths = new ArrayList<>();
        this.context = context;
    }

    /**
     * The launchers without a fragment cast context to Activity, so they need an instance built
     * with an Activity. Mode 1 asks the selector for multiple selection.
     */
    public void pickMultiple(int maxNum) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);

        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", maxNum);
        // 多选
        intent.putExtra("select_count_mode", 1);

        ((Activity) context).startActivityForResult(intent, REQUEST_MULTI_PICK);
    }

    public void pickMultipleFromFragment(Fragment fragment, int maxNum){
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);

        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", maxNum);
        // 多选
        intent.putExtra("select_count_mode", 1);

        fragment.startActivityForResult(intent, REQUEST_MULTI_PICK);
    }

    /**
     * cropEnable is remembered so the single-pick result knows whether to crop.
     */
    public void pickSingle(boolean cropEnable) {
        this.cropEnabled = cropEnable;

        Intent intent = new Intent(context, MultiImageSelectorActivity.class);

        intent.putExtra("show_camera", true);
        // 单选
        intent.putExtra("select_count_mode", 0);

        ((Activity) context).startActivityForResult(intent, REQUEST_SINGLE_PICK);
    }

    /**
     * 拍照获取图片（包含裁剪）
     */
    public void captureImage(boolean cropEnable) {
        this.cropEnabled = cropEnable;
        // The target file is created first because the camera writes the full-size image to the
        // EXTRA_OUTPUT location instead of returning it in the Intent.
        createPhotoFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        ((Activity) context).startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public void captureImageFromFragment(Fragment fragment, boolean cropEnable){
        this.cropEnabled = cropEnable;
        createPhotoFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        fragment.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * 裁剪照片
     */
    private void cropImage(Uri photoUri) {
        // A fresh photoFile becomes the crop output, so after a successful crop notifyResult
        // reports the cropped image, not the source at photoUri.
        createPhotoFile();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        //切图所需功能所必须的
        intent.putExtra("crop", "true");
        //设置裁剪宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        //指定照片的输出地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        //压缩格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true); // no face detection

        ((Activity) context).startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Request codes other than the four above are ignored, so the host can forward every result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == REQUEST_SINGLE_PICK){
            if(data != null){
                selectedPaths = data.getStringArrayListExtra("select_result");
                // The returned paths are joined into one string and used as a single path, which
                // works when exactly one path comes back. That path becomes the crop input URI, or
                // the result file when no crop is wanted.
                StringBuilder sb = new StringBuilder();
                for (String p: selectedPaths) {
                    sb.append(p);
                }
                photoUri = Uri.parse("file://" + sb.toString());

                try {
                    if(cropEnabled){
                        cropImage(photoUri);
                    }else{
                        photoFile = new File(new URI("file", null, sb.toString(), null));
                        notifyResult();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }else{
                listener.onMessage("取消选择");
            }
        }else if(requestCode == REQUEST_CAPTURE){
            Activity activity = (Activity) context;
            // Capture signals cancellation by result code rather than by missing data, since the
            // image goes to photoFile and not into the Intent.
            if (resultCode == (Activity.RESULT_OK)) {
                photoUri = Uri.fromFile(photoFile);
                if(cropEnabled)
                    cropImage(photoUri);
                else
                    notifyResult();
            } else {
                listener.onMessage("取消选择");
            }
        }else if(requestCode == REQUEST_CROP){
            Activity activity = (Activity) context;
            if(resultCode == (Activity.RESULT_OK) ){
                notifyResult();
            }else{
                // A cancelled crop clears photoUri and sends nothing to the listener.
                photoUri = null;
            }
        }else if(requestCode == REQUEST_MULTI_PICK){
            if(data != null){
                selectedPaths = data.getStringArrayListExtra("select_result");
                // Multiple selection skips cropping and hands every returned path to the listener
                // as a File.
                listener.onFilesReady(toFileList());
            }else{
                listener.onMessage("取消选择");
            }
        }
    }

    private List<File> toFileList() {
        List<File> list = new ArrayList<>();
        for(String filePath: selectedPaths){
            list.add(new File(filePath));
        }
        return list;
    }

    /**
     * Does nothing when photoUri is null. Otherwise it reports photoFile if it exists on disk, or
     * a failure message if it does not.
     */
    private void notifyResult(){
        if(photoUri != null){
            if(photoFile != null && photoFile.exists()){
                listener.onFileReady(photoFile);
            }else{
                listener.onMessage("图片获取失败");
            }
        }
    }

    /**
     * Compression runs through the shared CompressUtils instance with this context, and callBack
     * receives the result.
     */
    public void compressFile(File file, CompressUtils.CompressFinishCallBack<File> callBack){
        CompressUtils.getInstance().compress(context, 2000, file, callBack);
    }

    public void compressFiles(List<File> fileList, CompressUtils.CompressFinishCallBack<List<File>> callBack){
        CompressUtils.getInstance().compress(context, 2000, fileList, callBack);
    }

    /**
     * 创建本地图片文件
     */
    private void createPhotoFile() {
        photoFile = FileUtil.createImageFile(context);
    }


    public void setListener(PhotoOrCropListener listener) {
        this.listener = listener;
    }

    public interface PhotoOrCropListener {
        void onFileReady(File photoFile);
        void onMessage(String msg);
        void onFilesReady(List<File> selectPath);
    }

}
