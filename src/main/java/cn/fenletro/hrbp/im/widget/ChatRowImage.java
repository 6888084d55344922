/*
 * Chat row for image messages. It picks a layout by direction and shows a thumbnail. On setup,
 * sent images load right away from the local file. On updates, the path taken depends on
 * direction, the client's auto-download-thumbnail option and the thumbnail download status.
 * loadImage serves a bitmap from EaseImageCache when one is cached. Otherwise it shows a
 * placeholder and starts DownLoadImageTask, which decodes the file off the main thread at up to
 * 160x160 and stores it in the cache under the thumbnail path. It sets the bitmap only if the row
 * still shows the same message. imageBody is set in onSetUpView and read by onViewUpdate and the
 * task, so setup must run before either.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.EaseImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowFile;

import java.io.File;

import org.kymjs.kjframe.utils.DensityUtils;

public class ChatRowImage extends EaseChatRowFile {
    /**
     * Assigned in onSetUpView; onViewUpdate and DownLoadImageTask.decodeImage read it without
     * checking it.
     */
    private EMImageMessageBody imageBody;
    protected ImageView imageView;

    public ChatRowImage(Context context, EMMessage message, int position,
                        BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_picture_left : R.layout.ease_row_picture_right, this);
    }

    @Override
    protected void onFindViewById() {
        percentageView = (TextView) findViewById(R.id.percentage);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void onSetUpView() {
        // The cast throws ClassCastException if the message body is not an image body.
        imageBody = (EMImageMessageBody) message.getBody();
        // Received images are not loaded here; they are shown when onViewUpdate sees a finished
        // thumbnail download.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            return;
        }
        // Despite the names, thumbPath is the full local image and thumbUrl is the thumbnail path
        // derived from it; loadImage tries the thumbnail first and the full image as a fallback.
        String thumbPath = imageBody.getLocalUrl();
        String thumbUrl = EaseImageUtils.getThumbnailImagePath(imageBody.getLocalUrl());
        loadImage(thumbUrl, thumbPath, message);
    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
        // Sent messages: with auto-download on, the base file row handles the update; otherwise
        // the thumbnail status decides.
        if (msg.direct() == EMMessage.Direct.SEND) {
            if (EMClient.getInstance().getOptions().getAutodownloadThumbnail()) {
                super.onViewUpdate(msg);
            } else {
                // While the thumbnail is pending, downloading or failed, only the placeholder
                // shows; INVISIBLE keeps the progress views' space in the layout.
                if (imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                        imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING ||
                        imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    progressBar.setVisibility(View.INVISIBLE);
                    percentageView.setVisibility(View.INVISIBLE);
                    imageView.setImageResource(R.drawable.ease_default_image);
                } else {
                    // GONE frees the progress views' space once the thumbnail is ready.
                    progressBar.setVisibility(View.GONE);
                    percentageView.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.ease_default_image);
                    String tempPath = imageBody.thumbnailLocalPath();
                    // If the downloaded thumbnail file is missing, fall back to the thumbnail path
                    // derived from the local image path.
                    tempPath = new File(tempPath).exists() ? tempPath : EaseImageUtils.getThumbnailImagePath(imageBody.getLocalUrl());
                    String thumbPath = imageBody.getLocalUrl();
                    loadImage(tempPath, thumbPath, message);
                }
            }
            return;
        }

        // Received messages from here on.
        if (imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
            // With auto-download on, only the image is reset and the progress views keep their
            // current state.
            if (EMClient.getInstance().getOptions().getAutodownloadThumbnail()) {
                imageView.setImageResource(R.drawable.ease_default_image);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                percentageView.setVisibility(View.INVISIBLE);
                imageView.setImageResource(R.drawable.ease_default_image);
            }
        } else if (imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.FAILED) {
            // On a failed thumbnail with auto-download on, progress and percentage stay visible
            // and the image is left unchanged.
            if (EMClient.getInstance().getOptions().getAutodownloadThumbnail()) {
                progressBar.setVisibility(View.VISIBLE);
                percentageView.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                percentageView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any other status, including success, shows the thumbnail through the same
            // path-fallback and load as the sent branch.
            progressBar.setVisibility(View.GONE);
            percentageView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ease_default_image);
            String tempPath = imageBody.thumbnailLocalPath();
            tempPath = new File(tempPath).exists() ? tempPath : EaseImageUtils.getThumbnailImagePath(imageBody.getLocalUrl());
            String thumbPath = imageBody.getLocalUrl();
            loadImage(tempPath, thumbPath, message);
        }
    }

    /**
     * Resets the avatar on every call, then shows the cached bitmap or starts an asynchronous
     * decode; only the cached path resizes the view.
     */
    private void loadImage(String thumbnailPath, String originalPath,
                           EMMessage msg) {
        DemoHelper.setUserAvatar(msg, (CircleTextImageView) userAvatarView);

        // The cache key is the thumbnail path, the same key DownLoadImageTask stores under.
        Bitmap bitmap = EaseImageCache.getInstance().get(thumbnailPath);
        if (bitmap != null) {
            // thumbnail image is already loaded, reuse the drawable
            setLayoutParam(bitmap);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ease_default_image);
            // Thumbnail path goes in params[0] and the original path in params[1], the order
            // decodeImage expects.
            new DownLoadImageTask().execute(thumbnailPath, originalPath);
        }
    }

    /**
     * resize
     */
    private void setLayoutParam(Bitmap bitmap) {
        // The limit is DensityUtils.a's value for 120. If both sides of the bitmap exceed it, the
        // view takes the bitmap's pixel size. Otherwise the longer side is set to the limit and
        // the shorter side is scaled by aspect ratio but kept at least 100. With a limit of 360, a
        // 160x80 bitmap (ratio 2) gives 360x180, and a 400x80 bitmap (ratio 5) gives 72 for the
        // height, which is raised to 100.
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        int maxWidthPx = 120;
        float maxWidth = DensityUtils.a(AppContext.getInstance(), maxWidthPx);
        // When the limit is not positive, the view keeps its current size but a layout pass is
        // still posted.
        if (maxWidth > 0) {
            int finalWidth;
            int finalHeight;
            if (width > maxWidth && height > maxWidth) {//如果宽和高都超过了120dp，则显示原图大小
                finalWidth = (int) width;
                finalHeight = (int) height;
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = finalHeight;
                layoutParams.width = finalWidth;
                imageView.setLayoutParams(layoutParams);
            } else {//等比例缩小
                float multiple = width / height;
                // Wider than tall: width takes the limit and the height follows the ratio. Square
                // or taller bitmaps go to the else branch.
                if (multiple > 1) {
                    finalHeight = (int) (maxWidth / multiple);
                    if (finalHeight < 100) {
                        finalHeight = 100;
                    }
                    finalWidth = (int) maxWidth;
                } else {
                    finalHeight = (int) maxWidth;
                    finalWidth = (int) (maxWidth * multiple);
                    if (finalWidth < 100) {
                        finalWidth = 100;
                    }
                }
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = finalHeight;
                layoutParams.width = finalWidth;
                imageView.setLayoutParams(layoutParams);
            }
        }
        // Asks the row to lay out again 200 ms later, after the new layout parameters have been
        // applied.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        }, 200);
    }

    /**
     * Decodes a thumbnail on a background thread and posts it to imageView. taskMessage records
     * the message bound when the task was made, so a row reused for another message is not given
     * the old image.
     */
    class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set from params[0] in decodeImage and used as the cache key in showBitmap, matching the
         * lookup in loadImage.
         */
        String imagePath = "";
        final EMMessage taskMessage = message;

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected Bitmap decodeImage(String... params) {

            imagePath = params[0];
            // first check if the thumbnail image already exists
            if (new File(params[0]).exists()) {
                Bitmap bitmap = EaseImageUtils.decodeScaleImage(params[0], 160, 160);
                return bitmap;
            }
            // otherwise fall back to the thumbnail path of the message body
            else if (new File(imageBody.thumbnailLocalPath()).exists()) {
                Bitmap bitmap = EaseImageUtils.decodeScaleImage(imageBody.thumbnailLocalPath(), 160, 160);
                return bitmap;
            } else if (message.direct() == EMMessage.Direct.SEND) {
                // params[1] may be null, so it is checked before building the File.
                if (params[1] != null && new File(params[1]).exists()) {
                    // sender side: decode the original local image
                    Bitmap bitmap = EaseImageUtils.decodeScaleImage(params[1], 160, 160);
                    return bitmap;
                }
            } else {
                return null;
            }

            // Reached when a sent message's original file is absent too.
            return null;
        }

        protected void showBitmap(final Bitmap bitmap) {
            // A null result leaves the placeholder in place and caches nothing.
            if (bitmap != null) {
                // Reference comparison with the row's current message; if the row has been
                // rebound, the view is left alone.
                if (taskMessage == message) {
                    imageView.setImageBitmap(bitmap);
                }
                // Caches even when the row moved on, so the next bind of that message is a cache
                // hit.
                EaseImageCache.getInstance().put(imagePath, bitmap);
            }

        }

    }
}
