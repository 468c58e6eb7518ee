/*
 * Records ad clicks per app id, with their image and click time, so that a later install can be
 * checked against the 30-minute window. The map is static and shared by the whole process. A
 * second put for the same id overwrites the earlier click and restarts its clock.
 */
package com.fenvabex.componentpromointer.imp;

import android.os.SystemClock;

import com.fenvabex.componentpromointer.bean.PromoInterResponseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * @des 广告点击的缓存池。点击后 {@link #TIME_OUT} （30分钟）内的安装才统计；
 * 未点击过的应用视为超时。
 */
public class EventPool {

    /**
     * 点击到安装的时限：30分钟
     */
    static final long TIME_OUT = 30 * 60 * 1000L;

    /**
     * Nothing in this class removes entries; an entry stays until a later click on the same id
     * replaces it.
     */
    private static final Map<String, EventInfoBean> pool = new HashMap<>();

    public static void put(String appId, PromoInterResponseBean.AppInfoBean.ImageBean image) {
        pool.put(appId, new EventInfoBean(appId, image, SystemClock.elapsedRealtime()));
    }

    public static boolean isTimeOut(String appId) {
        EventInfoBean bean = pool.get(appId);
        // elapsedRealtime counts from boot and includes sleep, so wall-clock changes don't affect
        // the check; a click at 1,000,000 ms times out from 2,800,001 ms on.
        return bean == null || SystemClock.elapsedRealtime() - bean.time > TIME_OUT;
    }

    public static EventInfoBean getEventInfoBean(String appId) {
        return pool.get(appId);
    }

    public static class EventInfoBean {
        public final String appId;
        public final PromoInterResponseBean.AppInfoBean.ImageBean image;
        /**
         * 点击时间
         */
        final long time;

        EventInfoBean(String appId, PromoInterResponseBean.AppInfoBean.ImageBean image, long time) {
            this.appId = appId;
            this.image = image;
            this.time = time;
        }
    }
}
