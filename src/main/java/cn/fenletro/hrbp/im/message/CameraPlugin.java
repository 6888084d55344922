/*
 * A chat-extension plugin that opens a one-image selector which jumps straight to the camera, then
 * sends the picked file as an image message to the conversation. onClick records the extension,
 * target id and conversation type, and onActivityResult reads them later, so onClick has to run
 * first. The same shared fields let cropImage start a square crop that writes a 500x500 JPEG into
 * an upload folder on external storage under request code 2. onActivityResult acts only on request
 * code 1.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import cn.fenletro.hrbp.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class CameraPlugin implements IPluginModule {

    /**
     * Holds the crop output target when set by cropImage, and the chosen file's URI when set by
     * onActivityResult.
     */
    private Uri imageUri;
    /**
     * Set in onClick. cropImage starts its activity through it, so cropImage depends on onClick
     * having run.
     */
    private RongExtension extension;
    private String targetId;//会话id
    private Conversation.ConversationType conversationType;//会话类型

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.icon_camera_message);
    }

    @Override
    public String obtainTitle(Context context) {
        return "拍摄";
    }

    @Override
    public void onClick(final Fragment currentFragment, RongExtension extension) {

        this.extension = extension;

        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();

        //图片选择器
        ArrayList<String> mSelectPath = new ArrayList<String>();
        // These extras are read by MultiImageSelectorActivity, and max_select_count limits the
        // pick to a single path.
        Intent intent = new Intent(currentFragment.getActivity(), MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("jump_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        intent.putStringArrayListExtra("default_list", mSelectPath);
        // Request code 1 is the value onActivityResult checks. Passing this plugin routes the
        // result back here.
        extension.startActivityForPluginResult(intent, 1, this);
    }

    /**
     * 裁剪
     *
     * @param path
     */
    public void cropImage(String path) {
        Uri uri = Uri.fromFile(new File(path));
        String uploadDirPath = Environment.getExternalStorageDirectory() + "/upload";
        File file = new File(uploadDirPath);
        // mkdir creates only the last folder level, under the external storage root.
        if (!file.exists()) {
            file.mkdir();
        }
        // The millisecond timestamp in the file name gives each crop its own output file.
        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/upload/" + System.currentTimeMillis() + ".jpg"));
        Intent innerIntent = new Intent("com.android.camera.action.CROP");
        innerIntent.setDataAndType(uri, "image/*");
        innerIntent.putExtra("crop", "true");
        // Aspect 1:1 with 500 by 500 output gives a square image, written to imageUri because
        // return-data is false.
        innerIntent.putExtra("aspectX", 1);
        innerIntent.putExtra("aspectY", 1);
        innerIntent.putExtra("outputX", 500);
        innerIntent.putExtra("outputY", 500);
        innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        innerIntent.putExtra("return-data", false);
        innerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        extension.startActivityForPluginResult(innerIntent, 2, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so only the request code and a non-null data intent decide
        // whether a message is sent.
        if (requestCode == 1 && data != null) {
            ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
            // Only index 0 is read, which relies on the selector returning at least one path.
            imageUri = Uri.fromFile(new File(mSelectPath.get(0)));
            // The same local file URI is passed for both image URIs.
            ImageMessage imageMessage = ImageMessage.obtain(imageUri, imageUri, true);

            Message msg = Message.obtain(targetId, conversationType, imageMessage);

            // The second argument is the push text, and the empty callbacks give the user no
            // feedback on failure.
            RongIM.getInstance().sendMessage(msg, "[图片]", null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }
}
