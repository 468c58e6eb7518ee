package com.fenvabex.libmoregame.imp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvabex.libmoregame.bean.MoreGameDataBean;
import com.fenvabex.utils.AppInfoUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @des 更多游戏数据请求：GET FENVABEX_SERVER_URL + "moregame"，结果在主线程回调。
 */
public class DataCenter {

    private static final OkHttpClient client = new OkHttpClient();

    public static void load(String packageName, String channel, final IDataListener listener) {
        try {
            Request request = new Request.Builder()
                    .url(AppInfoUtils.getMetaDataString("FENVABEX_SERVER_URL") + "moregame?packageName=" + packageName + "&channel=" + channel)
                    .get()
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(listener, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful())
                            throw new IOException("http " + response.code());
                        final MoreGameDataBean bean = new Gson().fromJson(response.body().string(), MoreGameDataBean.class);
                        if (bean == null || (bean.getAct() == 0 && bean.getData() == null))
                            throw new IOException("no data");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(bean);
                            }
                        });
                    } catch (Exception e) {
                        fail(listener, e);
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            fail(listener, e);
        }
    }

    private static void fail(final IDataListener listener, final Throwable e) {
        Log.e("moregame", "load data error: " + e);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(e);
            }
        });
    }

    public interface IDataListener {
        void onSuccess(MoreGameDataBean obj);

        void onFailure(Throwable e);
    }
}
