/*
 * newCall builds an OkHttp request from the server URL meta-data plus a path. request enqueues
 * that call on one shared client and sends every outcome to the listener through a main-looper
 * Handler. Errors thrown while the call is still being built, such as a malformed URL, are caught
 * synchronously and still reported later through fail.
 */
package com.fenvabex.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 请求服务器（FENVABEX_SERVER_URL + path）：json为null时GET，否则POST。结果用Gson解析，在主线程回调；
 * 任何错误（网络、非2xx、空或错误的body）都回调onFailure。
 */
public class HttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A single client serves every call, so its connection pool and dispatcher threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 服务器路径path的请求：json为null时GET，否则POST。服务器地址不对时抛IllegalArgumentException。
     */
    public static Call newCall(String path, String json) {
        // The path is appended as plain text with no separator handling, so the meta-data value
        // and the path must join into a valid URL.
        Request.Builder builder = new Request.Builder().url(AppInfoUtils.getMetaDataString("FENVABEX_SERVER_URL") + path);
        if (json != null)
            builder.post(RequestBody.create(JSON, json));
        return client.newCall(builder.build());
    }

    public static <T> void request(String path, String json, final Class<T> type, final IResultListener<T> listener) {
        try {
            // Both Callback methods run on an OkHttp worker thread, which is why each result is
            // posted to the main looper.
            newCall(path, json).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(listener, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful())
                            throw new IOException("http " + response.code());
                        // Gson returns null for an empty body, which is turned into a failure just
                        // below. A body that is not valid JSON throws instead, and the catch
                        // reports that as a failure too.
                        final T bean = new Gson().fromJson(response.body().string(), type);
                        if (bean == null)
                            throw new IOException("empty body");
                        // Parsing happens on the worker thread, and only the listener call is
                        // moved to the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(bean);
                            }
                        });
                    } catch (Exception e) {
                        fail(listener, e);
                    } finally {
                        // Closing in finally releases the response on success and on every thrown
                        // failure.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            fail(listener, e);
        }
    }

    /**
     * Posting, rather than calling directly, makes onFailure run on the main thread whether the
     * error came from a worker thread or from the synchronous catch in request.
     */
    private static <T> void fail(final IResultListener<T> listener, final Throwable e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(e);
            }
        });
    }

    /**
     * For each request the listener receives one of the two calls, on the main thread.
     */
    public interface IResultListener<T> {
        void onSuccess(T bean);

        void onFailure(Throwable e);
    }
}
