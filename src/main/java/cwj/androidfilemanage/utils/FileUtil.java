/*
 * Static helpers shared by the picker: a suffix test that decides which files count as images, a
 * formatter for the byte counts shown in rows and bars, and a builder that turns a File into a
 * FileInfo. The remaining methods return the same results under other names.
 */
package cwj.androidfilemanage.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

import cwj.androidfilemanage.bean.FileInfo;

/**
 * File helpers of the picker: suffix tests, readable sizes and FileInfo from a File. Callers use
 * several names for each; the minified a(...) forms are among them.
 */
public class FileUtil {

    /** Image suffixes, used to mark a FileInfo as a photo. */
    public static final String[] IMAGE_SUFFIXES = new String[]{"png", "jpg", "jpeg", "gif", "bmp", "webp"};

    /**
     * True when fileName ends with "." and one of suffixes, ignoring case; false for a null name
     * or null suffixes.
     */
    public static boolean hasSuffix(String fileName, String[] suffixes) {
        if (fileName == null || suffixes == null) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device's locale.
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            // The dot is required, so "xpng" does not match "png", while "IMG.JPG" matches "jpg";
            // null entries are skipped.
            if (suffix != null && name.endsWith("." + suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesSuffix(String fileName, String[] suffixes) {
        return hasSuffix(fileName, suffixes);
    }

    public static boolean checkSuffix(String fileName, String[] suffixes) {
        return hasSuffix(fileName, suffixes);
    }

    public static boolean a(String fileName, String[] suffixes) {
        return hasSuffix(fileName, suffixes);
    }

    /**
     * A byte count as text: under 1 KB in B, then KB, MB and GB with up to two decimals, e.g.
     * 1536 gives "1.5KB" and 5242880 gives "5MB".
     */
    public static String formatFileSize(long size) {
        // The pattern drops trailing zeros: 1024 gives "1KB", 1536 "1.5KB" and 1100 "1.07KB".
        // DecimalFormat follows the default locale, so the decimal mark may be a comma.
        DecimalFormat format = new DecimalFormat("0.##");
        if (size < 1024) {
            // Negative values also land here and print as bytes.
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    public static String a(long size) {
        return formatFileSize(size);
    }

    /** A FileInfo for file: name, absolute path, size, last change time and the photo flag. */
    public static FileInfo getFileInfo(File file) {
        FileInfo info = new FileInfo();
        info.setFileName(file.getName());
        info.setFilePath(file.getAbsolutePath());
        // java.io.File gives 0 for both length and lastModified when the file is missing.
        info.setFileSize(file.length());
        info.setTime(file.lastModified());
        // Decided from the name alone; the content is never read.
        info.setPhoto(hasSuffix(file.getName(), IMAGE_SUFFIXES));
        return info;
    }

    public static FileInfo toFileInfo(File file) {
        return getFileInfo(file);
    }
}
