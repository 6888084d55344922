/**
 * Part of the AndPermission stand-in: installing a package file. a(File) (minified file(...)) sets
 * the file, g() (minified start()) opens it with the system installer (ACTION_VIEW of an Android
 * package); ActivityNotFoundException reaches the caller.
 */
package com.yanzhenjie.permission.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class InstallRequest {

    private final Context context;
    private File file;

    public InstallRequest(Context context) {
        this.context = context;
    }

    public InstallRequest a(File file) {
        this.file = file;
        return this;
    }

    /**
     * This goes straight to the installer, where the library first checks the permission to
     * install unknown apps and reports through granted or denied actions.
     */
    public void g() {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            // No FileProvider for that authority: fall back to the file's own URI.
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
