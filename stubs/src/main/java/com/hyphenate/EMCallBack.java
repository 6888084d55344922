/** Stand-in for the Hyphenate (Easemob) IM SDK's EMCallBack: the result of an asynchronous call (login, logout, sending a message). */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
