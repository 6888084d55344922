/*
 * get hands out one LsCache per cache folder from a static map, so all callers share one instance
 * and its lock. put and getJsonObject synchronize on it, so a read through this class never
 * overlaps a write through it. Values are stored as the object's JSON text, encoded with
 * Constants.CHARSET and decoded with the same charset.
 */
package cn.fenletro.hrbp.utils;

import android.content.Context;

import cn.fenletro.hrbp.client.constant.Constants;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small disk cache of JSON objects: each key is one file under the app's cache folder
 * ("LsCache/<key>").
 */
public class LsCache {

    /**
     * Keyed by the folder's absolute path and guarded by the synchronized get.
     */
    private static final Map<String, LsCache> caches = new HashMap<>();

    private final File dir;

    private LsCache(File dir) {
        this.dir = dir;
    }

    /**
     * The cache of the context's cache folder (one instance per folder).
     */
    public static synchronized LsCache get(Context context) {
        File dir = new File(context.getCacheDir(), "LsCache");
        LsCache cache = caches.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new LsCache(dir);
            caches.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /**
     * The file that holds key; it need not exist.
     */
    public File getFile(String key) {
        // The key is used as the file name unchanged.
        return new File(dir, key);
    }

    /**
     * Writes json under key, replacing what was there.
     */
    public synchronized void put(String key, JSONObject json) {
        // When the folder cannot be made, the value is dropped and the caller is not told; write
        // errors are likewise only printed.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates the old file, so the new text replaces it completely.
            out = new FileOutputStream(getFile(key));
            out.write(json.toString().getBytes(Constants.CHARSET));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * The object kept under key, or null when there is none or it is no JSON object.
     */
    public synchronized JSONObject getJsonObject(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // An empty file or text that is not a JSON object throws JSONException and gives null.
            return new JSONObject(new String(bytes.toByteArray(), Constants.CHARSET));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
