/** Stand-in for the Hyphenate (Easemob) IM SDK's EMOptions: the client settings that the app and EaseUI read. */
package com.hyphenate.chat;

public class EMOptions {
    private boolean autodownloadThumbnail = true;
    private boolean autoLogin = true;
    /**
     * Defaults to false here, while the real EMOptions accepts friend invitations automatically
     * unless this is set to false.
     */
    private boolean acceptInvitationAlways = false;

    public boolean getAutodownloadThumbnail() {
        return autodownloadThumbnail;
    }

    public void setAutodownloadThumbnail(boolean autodownloadThumbnail) {
        this.autodownloadThumbnail = autodownloadThumbnail;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }
}
