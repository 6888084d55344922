/*
 * Every request method ends in enqueue, which uses the shared client and the main-thread handler.
 * No state is kept per request, so calls can run side by side and finish in any order. post,
 * sendRequest, get and requestApi only forward to request. requestBean wraps a RequestCallBack so
 * it can parse the reply for a typed listener, and upload builds a multipart body instead of JSON.
 * mapToJson, encodeFile and getFileExtension can also be used on their own.
 */
package cn.fenletro.hrbp.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.ProgressRequestBody;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.client.constant.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP channel. Every request POSTs its params as a JSON object to
 * {@link URLs#getApiBase()} + path; with withToken the session token goes into the body as
 * "token". The reply body reaches the callback on the main thread: onNext(body) then onCompleted,
 * or onError(cause) then onCompleted when the request fails or the HTTP status is not 2xx.
 * The {code, msg, data} envelope, including code -2 (session gone), is left to the callbacks:
 * they show the offline alert themselves and retry, so no login event is posted from here.
 */
public class DataManage {

    /**
     * The content type of every JSON body names UTF-8 as its charset.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client for every call, so connections and threads are pooled. A call that passes a
     * timeout, such as 30 s without reading any bytes, fails through onFailure and reaches the
     * callback as onError.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * OkHttp calls back on its own threads, so every callback is posted to the main looper through
     * this handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param headers extra HTTP headers, or null
     * @param params  a Map (values may be JSONObject, JSONArray, List, Map or plain values), a
     *                JSONObject, or null for an empty body
     */
    public static void request(String path, boolean withToken, Map<String, ?> headers, Object params,
                               final RequestCallBack callBack) {
        // A new object, so the caller's JSONObject is copied key by key and never gains the token.
        JSONObject body = new JSONObject();
        try {
            if (params instanceof JSONObject) {
                JSONObject json = (JSONObject) params;
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, json.get(key));
                }
            } else if (params instanceof Map) {
                // Any other params type, such as a String, is ignored and gives an empty body.
                mapToJson(body, (Map<String, ?>) params);
            }
            if (withToken) {
                // Put last, so a "token" key in params is overwritten by the session token.
                body.put("token", UserManager.getToken());
            }
        } catch (JSONException e) {
            // A JSONException skips the request, but the callback still gets onError and then
            // onCompleted on the main thread, just as for a network failure.
            deliverError(e, callBack);
            return;
        }
        // The path is appended as given, with nothing inserted between it and the base.
        Request.Builder builder = new Request.Builder()
                .url(URLs.getApiBase() + path)
                .post(RequestBody.create(JSON, body.toString()));
        addHeaders(builder, headers);
        enqueue(builder.build(), callBack);
    }

    public static void post(String path, boolean withToken, Map<String, ?> headers, Object params,
                            RequestCallBack callBack) {
        request(path, withToken, headers, params, callBack);
    }

    public static void sendRequest(String path, boolean withToken, Map<String, ?> headers, Object params,
                                   RequestCallBack callBack) {
        request(path, withToken, headers, params, callBack);
    }

    /**
     * Same as request: the method is POST and the body is JSON.
     */
    public static void get(String path, boolean withToken, Map<String, ?> headers, Object params,
                           RequestCallBack callBack) {
        request(path, withToken, headers, params, callBack);
    }

    public static void requestApi(String path, boolean withToken, Map<String, ?> headers, Object params,
                                  RequestCallBack callBack) {
        request(path, withToken, headers, params, callBack);
    }

    /**
     * Requests path and parses the reply's data into bean with {@link Parser#parseObject}:
     * listener.onNext(bean) on code 0; onError with a HttpResponseResultException for any other
     * code or bad JSON, or with the cause of a failed request; onCompleted at the end.
     */
    public static <T extends Entity> void requestBean(String path, boolean withToken, Map<String, ?> headers,
                                                      Object params, final T bean,
                                                      final RequestListener<T> listener) {
        request(path, withToken, headers, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                // The base callback runs first, then the listener. With a null listener the
                // request still runs and its result is dropped.
                super.onNext(response);
                try {
                    T result = Parser.parseObject(bean, response);
                    if (listener != null) {
                        listener.onNext(result);
                    }
                } catch (HttpResponseResultException e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onCompleted() {
                // Forwarded once per request, after onNext or onError, because enqueue and
                // deliverError always pair the two.
                super.onCompleted();
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    /**
     * Sends file as a multipart form: each params entry as a field (the token comes in params),
     * and the file as part "file" named by params' "file_name" (else the file's own name).
     * Progress goes to listener on the main thread.
     */
    public static void upload(String path, Map<String, ?> headers, File file, Map<String, String> params,
                              ProgressRequestBody.ProgressListener listener, RequestCallBack callBack) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String fileName = file.getName();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field, not dropped.
                String value = entry.getValue() == null ? "" : entry.getValue();
                form.addFormDataPart(entry.getKey(), value);
            }
            // file_name has also been sent as an ordinary field by the loop above. Example: params
            // {"file_name": "a.jpg"} with file x.tmp sends the field file_name=a.jpg and a file
            // part named a.jpg.
            if (params.get("file_name") != null) {
                fileName = params.get("file_name");
            }
        }
        // Every file is sent as octet-stream; no type is guessed from the name.
        form.addFormDataPart("file", fileName,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request.Builder builder = new Request.Builder()
                .url(URLs.getApiBase() + path)
                .post(new ProgressRequestBody(form.build(), listener));
        addHeaders(builder, headers);
        enqueue(builder.build(), callBack);
    }

    /**
     * Puts every entry of map into json (nested maps, lists and arrays become JSON objects and
     * arrays) and returns json.
     */
    public static JSONObject mapToJson(JSONObject json, Map<String, ?> map) {
        // A null map leaves json unchanged.
        if (map == null) {
            return json;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // JSONObject.wrap turns collections, arrays and maps into JSON, keeps strings and
            // boxed numbers, turns null into JSONObject.NULL, and returns null for objects it
            // cannot convert; such an object is stored as its String.valueOf text.
            Object value = JSONObject.wrap(entry.getValue());
            try {
                json.put(entry.getKey(), value != null ? value : String.valueOf(entry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * The file's content in Base64, or "" when it cannot be read.
     */
    public static String encodeFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file and then its Base64 text are held in memory, and the text is about
            // 4/3 of the file size (3 bytes give 4 characters). NO_WRAP keeps it on one line.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives "", the same as an empty file, so callers cannot
            // tell the two apart.
            return "";
        } finally {
            // Closed on both paths; a failure to close is only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The text after the last '.' of the file's name ("a.png" gives "png"), or "" without one.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Examples: "a.tar.gz" gives "gz", "name." gives "", and ".hidden" gives "hidden".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * header() replaces any earlier value with the same name. Entries with a null value are
     * skipped, and all other values are sent as their String.valueOf text.
     */
    private static void addHeaders(Request.Builder builder, Map<String, ?> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : headers.entrySet()) {
            if (entry.getValue() != null) {
                builder.header(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    private static void enqueue(Request request, final RequestCallBack callBack) {
        // onFailure and onResponse run on OkHttp's threads, so each path below posts to the main
        // thread before it touches the callback.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The X-Ca-Error-Message header, when present, gives the message. Example:
                    // HTTP 500 without that header gives "HTTP 500" followed by the status text
                    // the server sent.
                    if (!response.isSuccessful()) {
                        String message = response.header("X-Ca-Error-Message");
                        deliverError(new IOException(message != null ? message
                                : "HTTP " + response.code() + " " + response.message()), callBack);
                        return;
                    }
                    // Read here on the background thread because the body can be read only once
                    // and is closed with the response in finally. It is always decoded as UTF-8,
                    // whatever charset the reply names.
                    final String body = new String(response.body().bytes(), Constants.CHARSET);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                // onCompleted runs in the same task right after onNext, so it
                                // always comes second. A null callback drops the result.
                                callBack.onNext(body);
                                callBack.onCompleted();
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverError(e, callBack);
                } finally {
                    // Closed on every path, the error paths included, which returns the connection
                    // to the pool.
                    response.close();
                }
            }
        });
    }

    /**
     * Handles every failure. Both calls run in one main-thread task, so onCompleted always follows
     * onError.
     */
    private static void deliverError(final Throwable e, final RequestCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onError(e);
                    callBack.onCompleted();
                }
            }
        });
    }
}
