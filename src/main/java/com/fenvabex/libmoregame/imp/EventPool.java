/*
 * Click cache keyed by package name, recording where, in which form and when an app was clicked.
 * Unlike the interstitial pool it is per instance, so each owner has its own map and clicks stored
 * in one instance are invisible to another. A repeated put replaces the earlier click.
 */
package com.fenvabex.libmoregame.imp;

import android.os.SystemClock;

import com.fenvabex.statistics.service.AdEventStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存更多游戏的点击（包名 -> 位置、形式、时间）。点击后 {@link #TIME_LIMIT}（30 分钟）内的安装才统计；
 * 没有点击记录的包也算超时。
 */
public class EventPool {

    /**
     * 点击到安装的时限，毫秒
     */
    private static final long TIME_LIMIT = 30 * 60 * 1000;

    private Map<String, EventInfoBean> events = new HashMap<>();

    public void put(String packageName, int position, AdEventStatistics.PromoForm form) {
        events.put(packageName, new EventInfoBean(position, form, SystemClock.elapsedRealtime()));
    }

    public boolean isTimeOut(String packageName) {
        EventInfoBean bean = events.get(packageName);
        // A click at elapsed 60,000 ms stays valid through 1,860,000 ms and counts as timed out
        // after that.
        return bean == null || SystemClock.elapsedRealtime() - bean.time > TIME_LIMIT;
    }

    public EventInfoBean getEventInfoBean(String packageName) {
        return events.get(packageName);
    }

    public static class EventInfoBean {
        public final int eventPosition;
        public final AdEventStatistics.PromoForm form;
        final long time;

        EventInfoBean(int eventPosition, AdEventStatistics.PromoForm form, long time) {
            this.eventPosition = eventPosition;
            this.form = form;
            this.time = time;
        }
    }
}
