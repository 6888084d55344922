/*
 * Each compress overload starts its own thread and runs compressFile on every input. It posts each
 * outcome through mainHandler, so every callback method runs on the main thread in the order it
 * was posted. compressFile decodes twice, first only the size and then a power-of-two subsample,
 * scales the rest of the way exactly and writes a new JPEG, leaving the source file untouched.
 * postError is the shared failure path. Each output name carries System.nanoTime().
 */
package cn.fenletro.hrbp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks pictures before they are sent: each one is scaled down so that its longer side is at
 * most maxSize pixels and written again as a JPEG (quality 80) in the app's cache folder. The
 * work runs on a background thread; the callback is called on the main thread.
 */
public class CompressUtils {

    private static final int JPEG_QUALITY = 80;

    private static final CompressUtils INSTANCE = new CompressUtils();

    /**
     * Bound to the main looper, so posts made from the worker threads run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CompressUtils() {
    }

    public static CompressUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Compresses one file on a new thread; the callback gets either the new file or the
     * IOException message, and never a progress message.
     */
    public void compress(final Context context, final int maxSize, final File file,
                         final CompressFinishCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compressFile(context, maxSize, file);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onCompressFinish(result);
                        }
                    });
                } catch (IOException e) {
                    postError(callBack, e.getMessage());
                }
            }
        }, "compress").start();
    }

    /**
     * Compresses the files in list order on one new thread. The first unreadable or unsavable file
     * ends the run, and the callback then gets only the error; files already written stay in the
     * cache folder. An empty list yields onCompressFinish with an empty list at once.
     */
    public void compress(final Context context, final int maxSize, final List<File> files,
                         final CompressFinishCallBack<List<File>> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> results = new ArrayList<>();
                try {
                    for (int i = 0; i < files.size(); i++) {
                        final String message = "正在压缩第" + (i + 1) + "/" + files.size() + "张";
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onCompressMessage(message);
                            }
                        });
                        results.add(compressFile(context, maxSize, files.get(i)));
                    }
                    // Posted after every progress message, and the handler runs posts in order, so
                    // onCompressFinish always arrives last.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onCompressFinish(results);
                        }
                    });
                } catch (IOException e) {
                    postError(callBack, e.getMessage());
                }
            }
        }, "compress").start();
    }

    private void postError(final CompressFinishCallBack<?> callBack, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCompressError(message);
            }
        });
    }

    private static File compressFile(Context context, int maxSize, File file) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size without allocating pixels; when the file cannot be decoded the width
        // and height are not positive, which the next check turns into an IOException.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("图片无法读取：" + file.getName());
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more still keeps the longer side at or above
        // maxSize. For 4000 px and maxSize 1000: 2000 gives 2, 1000 gives 4, and 500 stops the
        // loop, so the image decodes at about 1000 px.
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("图片无法读取：" + file.getName());
        }
        int decodedLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Finishes what the subsample could not: a 3000 × 2000 picture with maxSize 1000 decodes
        // at 1500 × 1000, and a scale of 1000/1500 gives 1000 × 667; Math.max keeps each side at
        // least 1 px.
        if (decodedLonger > maxSize) {
            float scale = maxSize / (float) decodedLonger;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may hand back the same bitmap, which must not be recycled while
            // it is still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.exists() && !dir.mkdirs()) {
            bitmap.recycle();
            throw new IOException("无法保存压缩图片");
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The source's base name plus System.nanoTime(): "photo.png" becomes "photo_<nanos>.jpg",
        // and a name whose only dot is its first character is kept whole.
        File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.nanoTime() + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }

    /**
     * Result of a compress call: the compressed file(s), progress messages, or the error text.
     */
    public interface CompressFinishCallBack<T> {

        void onCompressFinish(T result);

        void onCompressMessage(String message);

        void onCompressError(String errorMsg);
    }
}
