/*
 * Sends HTTP requests to one fixed host through a shared OkHttp client, wrapping each call in an
 * RxJava Observable that starts on the io scheduler and reports to a RequestCallBack on the
 * Android main thread. send covers general requests and uses OkHttp's asynchronous enqueue. upload
 * sends a multipart file with progress reporting through a synchronous execute. Both fill
 * bracketed path placeholders, prefix the host and put the app's own User-Agent on the request.
 */
package cn.fenletro.hrbp.client;

import android.text.TextUtils;
import android.util.Base64;

import cn.fenletro.hrbp.client.constant.Constants;
import cn.fenletro.hrbp.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpUtil {

	static Object lock = new Object();

	static HttpUtil instance = new HttpUtil();

	String httpScheme = "http://";

	OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).build();

	private HttpUtil() {
	}

	public static HttpUtil getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new HttpUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Only status 200 counts as success: the body, decoded with Constants.CHARSET, goes to
	 * back.onNext. Any other status or a network failure goes to back.onError; for a non-200
	 * status the message comes from the X-Ca-Error-Message response header. A null back drops the
	 * result.
	 */
	public void send(final String method,
                       final String path,
                       final Map<String, String> pathParams,
                       final Map<String, String> queryParams,
                       final String bodyText,
                       final Map<String, String> formParams,
                       final byte[] fileBytes,
                       final String contentType,
                       final Map<String, String> headers,
                       final RequestCallBack back) {

		Observable<String> requestObservable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Building and enqueueing happen on the io thread, but OkHttp invokes the callback
                // on its own dispatcher thread; observeOn below moves delivery to the main thread.
                Request request = buildRequest(method, path, pathParams, queryParams, bodyText, formParams, fileBytes, contentType, headers);
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() == 200) {
                            subscriber.onNext(new String(response.body().bytes(), Constants.CHARSET));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Exception(response.header("X-Ca-Error-Message")));
                        }
                    }
                });
            }
        });
		requestObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
			@Override
			public void onCompleted() {
	            if (back != null) {
	            	back.onCompleted();
	            }
			}

			@Override
			public void onError(Throwable e) {
				// RxJava calls no onCompleted after onError, so back.onCompleted is called here to
				// keep onFinish running on both paths.
				if (back != null) {
					back.onError(e);
					back.onCompleted();
				}
			}

			@Override
			public void onNext(String response) {
				if (back != null) {
					back.onNext(response);
				}
			}
		});
	}

	/**
	 * Body priority is fixed: form parameters, encoded like a query string, then bodyText, then
	 * fileBytes as a multipart form; with none of them the body is null. contentType applies to
	 * whichever body is built.
	 */
	private Request buildRequest(final String method,
						final String path,
						final Map<String, String> pathParams,
						final Map<String, String> queryParams,
						final String bodyText,
						final Map<String, String> formParams,
						final byte[] fileBytes,
						final String contentType,
						final Map<String, String> headerParams) {
		// Example: path "/user/[id]" with id=7 and query {page=2} gives "/user/7?page=2" after the
		// host.
		final String requestPath = fillPath(path, pathParams);
		StringBuilder url = new StringBuilder();
		url.append("https://api.service.example");
		url.append(requestPath);
		if(queryParams != null && queryParams.size() > 0) {
			url.append("?");
			url.append(getInstance().buildQuery(queryParams));
		}
		Map<String, String> headers = headerParams;
		// With no headers passed, a map holding only an empty Content-Disposition is used, both as
		// request headers and, for a file, as form parts.
		if(headers == null) {
			headers = new HashMap<>();
			headers.put("Content-Disposition", "");
		}
		RequestBody body = null;
		if(formParams != null && formParams.size() > 0) {
			body = RequestBody.create(MediaType.parse(contentType), buildQuery(formParams));
		}else if(!TextUtils.isEmpty(bodyText)) {
			body = RequestBody.create(MediaType.parse(contentType), bodyText);
		}else if(fileBytes != null && fileBytes.length > 0){
			RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), fileBytes);
			MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
			// In the file branch every header also becomes a text form part, and the file part's
			// filename comes from the "file_name" header entry.
			for(String key : headers.keySet()) {
				requestBody.addFormDataPart(key, headers.get(key));
			}
			requestBody.addFormDataPart("file", headers.get("file_name"), fileBody);
			body = requestBody.build();
		}
		// Headers.of turns the same map into request headers, so in the file branch its entries go
		// out both as headers and as form parts.
		Headers myHeaders = Headers.of(headers);
		// Removing any User-Agent taken from the map before adding the app's value leaves exactly
		// one User-Agent header.
		return new Request.Builder()
                .method(method, body)
				.url(url.toString())
				.headers(myHeaders)
				.removeHeader("User-Agent")
				.addHeader("User-Agent", userAgent())
				.build();
	}

	/**
	 * Unlike send, the call runs synchronously with execute on the io thread. The observable never
	 * completes, so back.onCompleted is called right after onNext or logError. Failures reach only
	 * logError, so the base onError handling (toasts and onFailure) does not run.
	 */
	public void upload(final String method,
					   final String path,
					   final Map<String, String> pathParams,
					   final File file,
					   final String contentType,
					   final Map<String, String> formParams,
					   final ProgressRequestBody.ProgressListener listener,
					   final RequestCallBack back) {

		Observable<String> requestObservable = Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				Request request = buildUploadRequest(method, path, pathParams, file, contentType, formParams, listener);
				Call call = client.newCall(request);
				try {
					Response response = call.execute();
					if (response.code() == 200) {
						subscriber.onNext(new String(response.body().bytes(), Constants.CHARSET));
					} else {
						subscriber.onError(new Exception(response.header("X-Ca-Error-Message")));
					}
				} catch (IOException e) {
					subscriber.onError(e);
				}
			}
		});
		requestObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				if (back != null) {
					back.logError(e.getMessage());
					back.onCompleted();
				}
			}

			@Override
			public void onNext(String response) {
				if (back != null) {
					back.onNext(response);
					back.onCompleted();
				}
			}
		});
	}

	/**
	 * Builds a multipart body of one text part per formParams entry plus a "file" part, wrapped in
	 * a ProgressRequestBody so the listener sees bytes as they go out. With a null file the body
	 * stays null.
	 */
	private Request buildUploadRequest(final String method,
						   final String path,
						   final Map<String, String> pathParams,
						   final File file,
						   final String contentType,
						   final Map<String, String> formParams,
						   final ProgressRequestBody.ProgressListener listener) {
		final String requestPath = fillPath(path, pathParams);
		StringBuilder url = new StringBuilder();
		url.append("https://api.service.example");
		url.append(requestPath);

		Map<String, String> upload = formParams;
		if(upload == null) {
			upload = new HashMap<>();
		}

		ProgressRequestBody progressBody = null;
		if (file != null) {
			RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), file);
			MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for(String key : upload.keySet()) {
				requestBody.addFormDataPart(key, upload.get(key));
			}
			// escapeUnicode reads file_name, so formParams must hold a non-null file_name whenever
			// a file is given.
			requestBody.addFormDataPart("file", escapeUnicode(upload.get("file_name")), fileBody);
			progressBody = new ProgressRequestBody(requestBody.build(), listener);
		}

		// Caller headers are not used here; only an empty Content-Disposition header is sent.
		Map<String,String> headers = new HashMap<>();
		headers.put("Content-Disposition", "");

		Headers myHeaders = Headers.of(headers);
		return new Request.Builder()
                .method(method, progressBody)
				.url(url.toString())
				.headers(myHeaders)
				.removeHeader("User-Agent")
				.addHeader("User-Agent", userAgent())
				.build();
	}

	/**
	 * Keeps printable ASCII (codes 32 to 126) and writes every other char as a backslash, a "u"
	 * and four lowercase hex digits, e.g. é (0xE9) becomes that escape with "00e9". Chars outside
	 * the basic plane are escaped as their two surrogate halves.
	 */
	private static String escapeUnicode(String s)
	{
		StringBuffer sb = new StringBuffer();
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (c <32 || c >126)
			{
				sb.append(String.format("\\u%04x", (int)c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String userAgent(){
		String userAgent = Utils.getUserAgent();
		userAgent = Utils.getUserAgent(userAgent);
		return userAgent;
	}

	/**
	 * Joins entries as key=value with &, URL-encoding only values with Constants.CHARSET while
	 * keys go in as they are. Example: {name="a b"} gives "name=a+b". Entry order follows the
	 * map's iteration order.
	 */
	private String buildQuery(final Map<String, String> queryParams){
		StringBuilder query = new StringBuilder();
		if(queryParams != null && queryParams.size() > 0) {
            boolean first = true;
			for(String key : queryParams.keySet()) {
                if (first) first = false;
                else query.append("&");
				try {
					query.append(key).append("=")
							.append(URLEncoder.encode(queryParams.get(key), Constants.CHARSET.displayName()));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return query.toString();
	}

	/**
	 * Replaces every "[key]" occurrence in path with that key's value; placeholders without a
	 * matching key stay in the path. Example: "/doc/[id]/[id]" with id=5 gives "/doc/5/5".
	 */
	private String fillPath(final String path, Map<String, String> pathParamsMap){
		if(pathParamsMap == null) {
			return path;
		}
		String filledPath = path;
		for(String key : pathParamsMap.keySet()){
			filledPath = filledPath.replace("[" + key + "]", pathParamsMap.get(key));
		}
		return filledPath;
	}

	private String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	private String md5Base64(byte[] bytes) {
		String contentMd5 = null;
		if (bytes == null){
			throw new IllegalArgumentException("bytes can not be null");
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(bytes);
			byte[] result = md5.digest();
			byte[] b = Base64.encode(result, Base64.DEFAULT);
			byte[] md5bytes = new byte[24];
			for (int i = 0; i < 24; i++) {
				md5bytes[i] = b[i];
			}
			contentMd5 = new String(md5bytes, Constants.CHARSET);
		}catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("unknown algorithm MD5");
		}
		return contentMd5;
	}
}
