/*
 * Watches package install and removal broadcasts for the more-games panel. It shares the EventPool
 * that MoreGame gives to MoreGamePop, so it can read the click data stored there. Both actions
 * refresh the package cache and the install state shown in the panel. An install is reported only
 * if the package is in the current promo list, carries the tag written on click, and has not timed
 * out in the pool.
 */
package com.fenvabex.libmoregame.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenvabex.libmoregame.stat.MoreGameEventStatisticsImp;
import com.fenvabex.libmoregame.utils.MoreGameUtils;
import com.fenvabex.utils.SPUtils;

public class APPStatusReceiver extends BroadcastReceiver {

    /**
     * This is the same EventPool instance that MoreGamePop fills when an app is clicked.
     */
    private EventPool eventPool;

    public APPStatusReceiver(EventPool eventPool) {
        this.eventPool = eventPool;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("moregame", "onReceive: ");
        Uri data = intent.getData();
        String action = intent.getAction();
        if (action == null)
            return;
        String packageName = null;
        if (data != null)
            packageName = data.getSchemeSpecificPart();
        if (packageName == null) {
            Log.w("moregame", "onReceive. package name is null.");
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            MoreGameUtils.refreshPackageInfo(context);
            // Runs before the promo filter, so the panel updates its install state for any
            // package, promoted or not.
            MoreGame.getInstance().refreshAppStatus(packageName);
            // 判断是不是活动游戏的安装
            if(!MoreGame.getInstance().isPromoApp(packageName))
                return;
            // 判断是不是moregame应用安装
            if (!verifyTag(packageName)) {
                Log.w("moregame", "event should not send by promo inter. package: " + packageName);
                return;
            }
            // 安装超时，不统计
            if (eventPool.isTimeOut(packageName))
                return;
            EventPool.EventInfoBean eventInfoBean = eventPool.getEventInfoBean(packageName);
            // The report carries the position and form saved at click time, together with the
            // installed package name.
            MoreGameEventStatisticsImp.promoEventStatistics(3, eventInfoBean.eventPosition, packageName, eventInfoBean.form);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            MoreGameUtils.refreshPackageInfo(context);
            MoreGame.getInstance().refreshAppStatus(packageName);
        }
    }

    private boolean verifyTag(String pkgName) {
        // Uses the same "promo_ad" table name as PromoInter, but matches only the value
        // "moregame", so a tag written by the interstitial ad never passes here.
        String value = SPUtils.getInstance(MoreGame.PROMO_TAG).getString(pkgName);
        if (MoreGame.PROMO_EVENT_VALUE.equals(value)) {
            SPUtils.getInstance(MoreGame.PROMO_TAG).remove(pkgName);
            return true;
        }
        return false;
    }
}
