package com.fenvabex.statistics.service;

import android.util.Log;

import com.fenvabex.utils.AppInfoUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 广告事件统计：每个事件在后台线程发送到服务器的stat接口，失败只记日志。
 */
public class AdEventStatistics {

    public enum AdEvent {
        EVENT_GET, EVENT_SHOW, EVENT_CLICK, EVENT_INSTALL
    }

    public enum PromoForm {
        BANNER, TABLE
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();

    public static void innerAdEventStatistics(AdEvent event, String[] ids, String[] values) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("app", AppInfoUtils.getContext().getPackageName());
        body.put("channel", AppInfoUtils.getFenvabexChannel());
        body.put("event", event.name());
        body.put("ids", ids);
        body.put("values", values);
        Request request;
        try {
            request = new Request.Builder()
                    .url(AppInfoUtils.getMetaDataString("FENVABEX_SERVER_URL") + "stat")
                    .post(RequestBody.create(JSON, new Gson().toJson(body)))
                    .build();
        } catch (IllegalArgumentException e) {
            Log.e("statistics", "bad server url. " + e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("statistics", "send " + event + " failed. " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful())
                    Log.e("statistics", "send " + event + " failed. code " + response.code());
                response.close();
            }
        });
    }
}
