/**
 * Stand-in for RxEasyHttp's CallBack: receives a request's outcome on the main thread. A request
 * calls onStart(), then onSuccess(data) and onCompleted(), or onError(e). Subclasses override
 * onSuccess/onError or their minified names a(T)/a(ApiException); the real names call the
 * minified ones.
 */
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {
    /**
     * Empty here; in the library onStart, onCompleted, onError and onSuccess are abstract.
     */
    public void onStart() {
    }

    public void onCompleted() {
    }

    public void onSuccess(T t) {
        a(t);
    }

    public void onError(ApiException e) {
        a(e);
    }

    /** Minified onSuccess. */
    public void a(T t) {
    }

    /** Minified onError. */
    public void a(ApiException e) {
    }
}
