/**
 * Stand-in for RxEasyHttp's PostRequest: POSTs a JSON body over OkHttp and reads the reply as
 * {code, msg, data}. Code 0 hands data, converted with Gson to the callback's type argument, to
 * onSuccess; any other code, an unreadable reply or an IO failure goes to onError as an
 * ApiException. The callbacks run on the main thread.
 */
package com.zhouyou.http.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PostRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private final String url;
    private String baseUrl;
    private String json = "{}";
    private final Map<String, String> headers = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    /** The host part that a relative url is resolved against. */
    public PostRequest baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public PostRequest headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /** The JSON text sent as the body. */
    public PostRequest upJson(String json) {
        this.json = json == null ? "{}" : json;
        return this;
    }

    /** Minified upJson. */
    public PostRequest b(String json) {
        return upJson(json);
    }

    /** Minified execute. */
    public <T> Disposable a(CallBack<T> callBack) {
        return execute(callBack);
    }

    /**
     * Sends the request. onStart runs at once (on the caller's thread, normally the main one);
     * the reply is read on an IO thread and the outcome delivered on the main thread. Disposing
     * the result cancels the call and drops the outcome.
     */
    public <T> Disposable execute(final CallBack<T> callBack) {
        final Type type = dataType(callBack);
        final Request request = buildRequest();
        callBack.onStart();
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(ObservableEmitter<Object[]> emitter) {
                final Call call = EasyHttp.getOkHttpClient().newCall(request);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        call.cancel();
                    }
                });
                Object[] outcome;
                // Only one attempt is made here, whereas RxEasyHttp's request retries a failed
                // call according to its retry count and delay settings.
                try (Response response = call.execute()) {
                    outcome = read(response, type);
                } catch (IOException e) {
                    outcome = new Object[] {null, new ApiException(e, ApiException.NETWORK_ERROR)};
                }
                if (!emitter.isDisposed()) {
                    emitter.onNext(outcome);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object[]>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void accept(Object[] outcome) {
                        if (outcome[1] != null) {
                            callBack.onError((ApiException) outcome[1]);
                        } else {
                            callBack.onSuccess((T) outcome[0]);
                            callBack.onCompleted();
                        }
                    }
                });
        if (callBack instanceof ProgressDialogCallBack) {
            ((ProgressDialogCallBack<T>) callBack).subscription(disposable);
        }
        return disposable;
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder()
                .url(fullUrl())
                .post(RequestBody.create(JSON, json));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    private String fullUrl() {
        if (url.startsWith("http://") || url.startsWith("https://") || baseUrl == null) {
            return url;
        }
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return url.startsWith("/") ? base + url : base + "/" + url;
    }

    /** {data, null} on code 0, else {null, ApiException}. */
    private static Object[] read(Response response, Type type) throws IOException {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (!response.isSuccessful()) {
            return new Object[] {null, new ApiException(response.code(), response.message())};
        }
        try {
            JsonObject reply = JsonParser.parseString(text).getAsJsonObject();
            int code = reply.get("code").getAsInt();
            JsonElement msgElement = reply.get("msg");
            String msg = msgElement == null || msgElement.isJsonNull() ? "" : msgElement.getAsString();
            if (code != 0) {
                return new Object[] {null, new ApiException(code, msg)};
            }
            JsonElement data = reply.get("data");
            if (data == null || data.isJsonNull()) {
                return new Object[] {null, null};
            }
            if (type == String.class && !data.isJsonPrimitive()) {
                return new Object[] {data.toString(), null};
            }
            return new Object[] {GSON.fromJson(data, type), null};
        } catch (JsonParseException | IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            return new Object[] {null, new ApiException(ApiException.PARSE_ERROR, "unreadable reply: " + e.getMessage())};
        }
    }

    /**
     * The type argument T of the callback's class, found on its generic superclass (for example
     * Boolean for {@code new SimpleCallBack<Boolean>() {...}}); Object when none is given.
     */
    static Type dataType(CallBack<?> callBack) {
        for (Class<?> c = callBack.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) superType;
                if (p.getRawType() instanceof Class && CallBack.class.isAssignableFrom((Class<?>) p.getRawType())) {
                    Type t = p.getActualTypeArguments()[0];
                    if (!(t instanceof TypeVariable)) {
                        return t;
                    }
                }
            }
        }
        return Object.class;
    }
}
