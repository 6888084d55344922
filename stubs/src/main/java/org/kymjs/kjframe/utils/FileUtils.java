/** Stand-in for KJFrame's FileUtils: reading a stream to bytes and clearing a folder. */
package org.kymjs.kjframe.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** input2byte(in): the whole stream as bytes (the stream is closed); null on a read error. */
    public static byte[] a(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** clearFileCache(dir): deletes everything under dir (dir itself stays); a plain file is deleted. */
    public static void a(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        a(child);
                    }
                    child.delete();
                }
            }
        } else {
            dir.delete();
        }
    }
}
