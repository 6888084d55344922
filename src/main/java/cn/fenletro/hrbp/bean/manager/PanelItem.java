/*
 * One entry of a panel grid: an image resource id, a title, a message count that can be updated
 * later, and a report-update flag fixed at construction.
 */
package cn.fenletro.hrbp.bean.manager;

public class PanelItem {
    private int mImageResourceId;
    private String mItemTitle;
    private int mMessageNumber;
    private boolean mHasReportUpdate;

    /**
     * Delegates with the flag false, so only the four-argument form can mark a report update.
     */
    public PanelItem(int imageResourceId, String itemTitle, int messageNumber) {
        this(imageResourceId, itemTitle, messageNumber, false);
    }

    public PanelItem(int imageResourceId, String itemTitle, int messageNumber, boolean bool) {
        mImageResourceId = imageResourceId;
        mItemTitle = itemTitle;
        mMessageNumber = messageNumber;
        mHasReportUpdate = bool;
    }

    public boolean hasReportUpdate() {
        return mHasReportUpdate;
    }

    public int getImageResourceId() {
        return mImageResourceId;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    public int getMessageNumber() {
        return mMessageNumber;
    }

    public void setMessageNumber(int messageNumber) {
        mMessageNumber = messageNumber;
    }
}
