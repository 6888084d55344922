/** Stand-in for RxEasyHttp's EasyHttp: makes POST requests over one shared OkHttp client and cancels them. */
package com.zhouyou.http;

import com.zhouyou.http.request.PostRequest;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import okhttp3.OkHttpClient;

public final class EasyHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private EasyHttp() {
    }

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    /** A POST request to url (absolute, or relative to the request's baseUrl). */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** cancelSubscription(disposable): cancels a running request; null or finished ones are left alone. */
    public static void a(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
