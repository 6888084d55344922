/*
 * Static helpers for app files: deleting by path, picking an icon by file extension, and creating
 * a timestamped JPEG file for the camera to write into.
 */
package cn.fenletro.hrbp.utils;

import android.content.Context;
import android.os.Environment;

import cn.fenletro.hrbp.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the app.
 */
public class FileUtil {

    private static final String[] DOCUMENT_SUFFIXES = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"};

    /**
     * Deletes the file at path, if there is one.
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // True only when the file existed and was removed; a missing file or a failed delete, such
        // as of a non-empty folder, gives false.
        return file.exists() && file.delete();
    }

    /**
     * The icon for a file of this name: a document icon for office, PDF and text files, the
     * general file icon for others.
     */
    public static int getFileIconRes(String fileName) {
        if (fileName != null) {
            // Everything after the last dot, lower-cased. With no dot, lastIndexOf is -1 and the
            // whole name is used, so "Report.DOCX" gives "docx" and the document icon while
            // "README" gives the file icon.
            String suffix = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            for (String document : DOCUMENT_SUFFIXES) {
                if (document.equals(suffix)) {
                    return R.mipmap.icon_doc;
                }
            }
        }
        return R.mipmap.adj_file;
    }

    /**
     * A new empty JPEG file for a camera picture, in the app's picture folder (its cache folder
     * when there is no external storage); null if it cannot be made.
     */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        try {
            // createNewFile returns false when the name is already taken, for example by two calls
            // in the same millisecond, and the existing file is then returned.
            if (file.createNewFile() || file.exists()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
