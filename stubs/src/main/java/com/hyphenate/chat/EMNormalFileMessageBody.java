/** Stand-in for the Hyphenate (Easemob) IM SDK's EMNormalFileMessageBody: any file, with its size. */
package com.hyphenate.chat;

import java.io.File;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    private long fileSize;

    public EMNormalFileMessageBody(File file) {
        super(file);
        this.fileSize = file.length();
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileLength(long fileSize) {
        this.fileSize = fileSize;
    }
}
