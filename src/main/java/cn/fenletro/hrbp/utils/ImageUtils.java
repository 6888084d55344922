/*
 * Image helpers for an Android app: they draw a View into a JPEG file in the app's cache
 * directory, scale and recycle bitmaps, and load URLs into ImageViews through Glide.
 * saveViewAsImage gets a timestamped path from buildImagePath, renders the view with captureView,
 * then reports the outcome to its listener. The three show methods share the same context guard
 * and all build their Glide request through buildImageRequest. buildImageRequest adds the session
 * cookie only for the hosts its condition accepts.
 */
package cn.fenletro.hrbp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.common.URLs;
import cn.fenletro.hrbp.common.UserManager;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.StringSignature;
import com.orhanobut.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 *
 */

@SuppressWarnings("unused")
public class ImageUtils {

	/**
	 * Callback for saveViewAsImage; onSaveFailed has an empty default body, so an implementer may
	 * handle only success.
	 */
	public interface OnViewSaveResultListener {
		void onSaveSuccess(String resultPath);

		default void onSaveFailed(String msg) {
		}
	}

	/**
	 * 截屏，保存
	 */
	public static void saveViewAsImage(View view, String fileName, OnViewSaveResultListener listener) {
		// An empty resultPath is what the finally block reads as failure: it is set once the path
		// is built and cleared again in the catch.
		String resultPath = "";
		Bitmap bitmap = null;
		BufferedOutputStream bos = null;
		try {
			String filePath = buildImagePath(fileName);
			resultPath = filePath;
			File file = new File(filePath);
			// Creating the file is only for a missing path; FileOutputStream truncates an existing
			// file anyway.
			if (!file.exists()) {
				file.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap = captureView(view);
			// Quality 100 re-encodes the bitmap that captureView has already shrunk, so the file
			// size comes mostly from that earlier pass.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (IOException e) {
			resultPath = "";
			e.printStackTrace();
		} finally {
			// Stream flush and close and the bitmap recycle run on success and on IOException
			// alike, and the listener is called after them on both paths.
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (listener != null) {
                if (TextUtils.isEmpty(resultPath)) {
                    listener.onSaveFailed("保存失败");
                } else {
                    listener.onSaveSuccess(resultPath);
                }
            }
		}
	}

	/**
	 * 构建保存图片的文件名
	 */
	public static String buildImagePath(String fileName) {
		// The millisecond timestamp goes after fileName, so a prefix "share" yields "<dir>/share"
		// plus the formatted time plus ".jpg", and repeated saves get distinct names.
		String format = "yyyy-MM-dd_HH-mm-ss-SSS";
		String fileNamePremix = DateUtils.formatTime(System.currentTimeMillis(),
				format);
		// The download cache directory is the fallback for when getExternalCacheDir returns null,
		// for example when external storage is unavailable.
		String storageDirectory = Environment.getDownloadCacheDirectory()
				.getAbsolutePath();
		File externalFilesDir = AppContext.getInstance().getExternalCacheDir();
		if (externalFilesDir != null) {
			storageDirectory = externalFilesDir.getAbsolutePath();
		}
		return storageDirectory + File.separator + fileName + fileNamePremix
				+ ".jpg";
	}

	/**
	 * 获取View截图
	 */
	public static Bitmap captureView(View view) {
		if (view == null) {
			return null;
		}
		Bitmap bitmap = null;
		// The view must already be laid out; with a zero width or height, createBitmap throws
		// IllegalArgumentException.
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		// 压缩Bitmap大小
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		// The first encode is at quality 100. Because options is lowered only after each
		// re-encode, the first loop pass repeats 100 before trying 90, 80 and so on.
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// 判断压缩后图片的大小
		while (baos.toByteArray().length / 1024 > 512) {// 循环判断:如果压缩后的大小大于512kb，则继续压缩
			baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 将压缩后的图片保存到baos中
			options -= 10;// 图片质量每次减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The returned bitmap is decoded from the JPEG bytes, so it carries the compression loss
		// rather than the raw ARGB pixels.
		Bitmap decodeStream = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return decodeStream;
	}

	/**
	 * Recycles the bitmap behind the view's drawable; the view must not draw it again afterwards.
	 * Drawables other than BitmapDrawable are left alone.
	 */
	public static void recycleImage(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			Bitmap bmp = bmpDrawable.getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis is scaled on its own, so aspect ratio is not kept: 200x100 to 100x100 gives
        // factors 0.5 and 1.0.
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbm;
    }

    public static void showImageWithDrawable(final Context context, String url, boolean isSkipMemory, boolean dontAnimate, Drawable drawable, RequestListener listener, ImageView imageView){
        if (context == null) {
            Logger.a("ImageUtils").a((Object) "showImage() loading failed,context is null");
            return;
        }
        // Returns early so that no load is started for an Activity that is finishing.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                Logger.a("ImageUtils").a((Object) "showImage() loading failed,Activity is null");
                return;
            }
        }

        DrawableTypeRequest request = buildImageRequest(context, url, isSkipMemory, dontAnimate, listener);

        if (drawable  != null) {
            request.placeholder(drawable);
        }
        request.into(imageView);
    }

    public static void showImageWithSize(final Context context, String url, boolean isSkipMemory, boolean dontAnimate, int size, RequestListener listener, ImageView imageView){
        if (context == null) {
            Logger.a("ImageUtils").a((Object) "showImage() loading failed,context is null");
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                Logger.a("ImageUtils").a((Object) "showImage() loading failed,Activity is null");
                return;
            }
        }

        DrawableTypeRequest request = buildImageRequest(context, url, isSkipMemory, dontAnimate, listener);

        // The int goes to placeholder(int), which takes a drawable resource id, so only positive
        // values are applied.
        if (size > 0) {
            request.placeholder(size);
        }
        request.into(imageView);
    }

    public static void showImageWithSignature(final Context context, String url, boolean isSignature, boolean isSkipMemory, boolean dontAnimate, int size, RequestListener listener, ImageView imageView){
        if (context == null) {
            Logger.a("ImageUtils").a((Object) "showImage() loading failed,context is null");
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                Logger.a("ImageUtils").a((Object) "showImage() loading failed,Activity is null");
                return;
            }
        }

        DrawableTypeRequest request = buildImageRequest(context, url, isSkipMemory, dontAnimate, listener);

        if (isSignature) {
            // A current-time signature gives every call a new cache key, so earlier cached copies
            // are never reused and the image is fetched again.
            request.signature(new StringSignature(String.valueOf(System.currentTimeMillis())));
        }
        if (size > 0) {
            request.placeholder(size);
        }
        request.into(imageView);
    }

    public static DrawableTypeRequest buildImageRequest(final Context context, String url, boolean isSkipMemory, boolean dontAnimate, RequestListener listener){

        // A plain load is built first and replaced below when the URL qualifies for headers.
        DrawableTypeRequest request = Glide.with(context).load(url);

        // The session cookie goes only to the app's own hosts over https, or to the API base that
        // the app is pointed at.
        if (!TextUtils.isEmpty(url) && (url.startsWith(URLs.getApiBase() + "/")
                || url.startsWith("https://") && Utils.isInternalUrl(url))) {
            // This branch runs when the URL starts with the API base plus "/", or, because &&
            // binds tighter than ||, when it is https and Utils.isInternalUrl accepts it.
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Cookie", "token=" + UserManager.getToken())
                    .addHeader("User-Agent", Utils.getUserAgent(""))
                    .build());

            request = Glide.with(context).load(glideUrl);
        }

        // Cache and animation options are applied to whichever request was chosen above.
        request.skipMemoryCache(isSkipMemory);

        if (dontAnimate){
            request.dontAnimate();
        }

        if (listener != null){
            request.listener(listener);
        }

        return request;
    }
}
