/*
 * Builds the image list in stages that feed one insertion-ordered set of absolute paths. First
 * comes an optional configured folder, then MediaStore, and, only when MediaStore added nothing, a
 * shallow scan of Pictures and DCIM. The set is then grouped by parent folder into FolderInfo
 * objects, in the order each folder's first image was met. loadAllMedia runs the whole search on
 * the calling thread and moves only the callback to the main looper.
 */
package cwj.androidfilemanage.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import cwj.androidfilemanage.bean.FileInfo;
import cwj.androidfilemanage.bean.FolderInfo;

/**
 * Finds the local images (type 1, the only type the picker asks for) and groups them by folder.
 * They come from the folder named by the system property {@code hrbp.images.dir} (when set), then
 * MediaStore; when MediaStore has none, the public Pictures and DCIM folders are scanned.
 */
public class LocalMediaLoader {

    public static final int TYPE_IMAGE = 1;

    /** System property naming a folder whose images are listed first. */
    public static final String PROPERTY_IMAGES_DIR = "hrbp.images.dir";

    public interface LocalMediaLoadListener {
        void onMediaLoaded(List<FolderInfo> folders);
    }

    private final Context context;
    private final int type;

    public LocalMediaLoader(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Reports the folders (those holding files, in the order found, each file once) to listener on
     * the main looper.
     */
    public void loadAllMedia(final LocalMediaLoadListener listener) {
        final List<FolderInfo> folders = load();
        // Even when called on the main thread, the listener runs later, after the current message
        // has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMediaLoaded(folders);
            }
        });
    }

    private List<FolderInfo> load() {
        // Keeps first-found order and drops repeats, so a file found in both the configured folder
        // and MediaStore is listed once, at its first place.
        LinkedHashSet<String> paths = new LinkedHashSet<>();
        String dir = System.getProperty(PROPERTY_IMAGES_DIR);
        if (dir != null && !dir.isEmpty()) {
            // Depth 2 covers the folder itself and two levels below it.
            scan(paths, new File(dir), 2);
        }
        int before = paths.size();
        queryMediaStore(paths);
        // The fallback also runs when every MediaStore path had already come from the configured
        // folder, since only new paths raise the size.
        if (paths.size() == before) {
            scan(paths, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 3);
            scan(paths, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 3);
        }
        Map<String, FolderInfo> byFolder = new LinkedHashMap<>();
        for (String path : paths) {
            File file = new File(path);
            File parent = file.getParentFile();
            // Files without a parent share the "" key and a folder named "/".
            String key = parent == null ? "" : parent.getAbsolutePath();
            FolderInfo folder = byFolder.get(key);
            if (folder == null) {
                folder = new FolderInfo(parent == null ? "/" : parent.getName(), key);
                byFolder.put(key, folder);
            }
            FileInfo info = FileUtil.getFileInfo(file);
            // Forced true, since a MediaStore path counts as an image even when its name lacks an
            // image suffix.
            info.setPhoto(true);
            folder.getFiles().add(info);
        }
        return new ArrayList<>(byFolder.values());
    }

    private void queryMediaStore(LinkedHashSet<String> paths) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String data = MediaStore.Images.Media.DATA;
        String dateAdded = MediaStore.Images.Media.DATE_ADDED;
        Cursor cursor = null;
        try {
            // Only the file path column is requested, newest additions first.
            cursor = context.getContentResolver().query(uri, new String[]{data}, null, null, dateAdded + " DESC");
            if (cursor == null) {
                return;
            }
            int column = cursor.getColumnIndex(data);
            // A missing column (index -1) ends the loop at once.
            while (column >= 0 && cursor.moveToNext()) {
                String path = cursor.getString(column);
                // Paths that are null or no longer point to an existing file are dropped.
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No media provider: the public folders are scanned instead.
        } finally {
            // The cursor is closed whether the loop ends normally or through a caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void scan(LinkedHashSet<String> paths, File folder, int depth) {
        // A negative depth ends the recursion; e.g. a start depth of 3 reaches folders three
        // levels below the start.
        if (folder == null || !folder.isDirectory() || depth < 0) {
            return;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        List<File> list = new ArrayList<>();
        Collections.addAll(list, files);
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first, with equal times ordered by name so the result is deterministic.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        List<File> subFolders = new ArrayList<>();
        // This folder's images enter the set before any subfolder is visited, so a folder's images
        // come ahead of its subfolders' images.
        for (File file : list) {
            if (file.isDirectory()) {
                subFolders.add(file);
            } else if (FileUtil.hasSuffix(file.getName(), FileUtil.IMAGE_SUFFIXES)) {
                paths.add(file.getAbsolutePath());
            }
        }
        for (File sub : subFolders) {
            scan(paths, sub, depth - 1);
        }
    }
}
