/*
 * Builds a JSON body with the app package, channel, event name, ids and values, in that key order
 * because of the LinkedHashMap. It is sent as an asynchronous OkHttp call from HttpUtils.newCall
 * to the stat path. Nothing is returned or retried, and each outcome is only logged.
 * AppInfoUtils.init must have run first, since the body reads its context.
 */
package com.fenvabex.statistics.service;

import android.util.Log;

import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.HttpUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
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

    public static void innerAdEventStatistics(AdEvent event, String[] ids, String[] values) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("app", AppInfoUtils.getContext().getPackageName());
        body.put("channel", AppInfoUtils.getFenvabexChannel());
        body.put("event", event.name());
        body.put("ids", ids);
        body.put("values", values);
        Call call;
        try {
            // An IllegalArgumentException from building the call is treated as a bad server URL,
            // and the event is dropped.
            call = HttpUtils.newCall("stat", new Gson().toJson(body));
        } catch (IllegalArgumentException e) {
            Log.e("statistics", "bad server url. " + e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("statistics", "send " + event + " failed. " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful())
                    Log.e("statistics", "send " + event + " failed. code " + response.code());
                // The response is closed on both the success and the error path so its connection
                // is released.
                response.close();
            }
        });
    }
}
