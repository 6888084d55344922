/*
 * Builds the Uri another app will open for a local file and attaches it to the caller's intent,
 * choosing a content Uri or a file Uri by Android version.
 */
package cn.fenletro.hrbp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands app files to other apps: through the app's FileProvider from Android 7 on, as a file Uri
 * before.
 */
public class FileProviderHelp {

    private static final String AUTHORITY = "cn.fenletro.hrbp.fileprovider";

    /**
     * Sets the intent's data to file with the MIME type and grants the receiving app read access
     * (and write access when writable).
     */
    public static void setIntentDataAndType(Activity activity, Intent intent, String type, File file,
                                            boolean writable) {
        Uri uri;
        // From Android 7 a file Uri handed to another app throws FileUriExposedException, so a
        // content Uri with per-intent grants is used; getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writable) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
    }
}
