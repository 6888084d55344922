/** Stand-in for the Hyphenate (Easemob) IM SDK's EMImageMessageBody: an image; its thumbnail is the local image itself (scaled when shown). */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    private String thumbnailLocalPath;
    private EMDownloadStatus thumbnailDownloadStatus;
    private boolean sendOriginalImage;

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
        this.thumbnailLocalPath = imageFile.getAbsolutePath();
        this.thumbnailDownloadStatus = downloadStatus();
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailDownloadStatus;
    }

    public void setThumbnailDownloadStatus(EMDownloadStatus thumbnailDownloadStatus) {
        this.thumbnailDownloadStatus = thumbnailDownloadStatus;
    }

    public boolean isSendOriginalImage() {
        return sendOriginalImage;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }
}
