/*
 * Watches package install and removal broadcasts for the interstitial promo ad. Each broadcast
 * refreshes the cached package list through PromoInterUtils. An install is reported as an ad
 * install only if three things hold: the package carries the tag that PromoInter writes when its
 * ad is clicked, EventPool has not timed the click out, and EventPool still has the click's data.
 * The install event then carries the stored app id and both image URLs.
 */
package com.fenvabex.componentpromointer.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenvabex.componentpromointer.utils.PromoInterUtils;
import com.fenvabex.statistics.service.AdEventStatistics;
import com.fenvabex.utils.SPUtils;

/**
 * @des 对应用安装和卸载进行监听。根据package区分是不是广告应用。
 */
public class APPStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("promo_inter appReceiver", "onReceive: ");
        Uri data = intent.getData();
        String action = intent.getAction();
        if (action == null)
            return;
        String packageName = null;
        // For a "package:" data URI the scheme-specific part is the bare package name, so
        // "package:com.example.game" yields "com.example.game".
        if (data != null)
            packageName = data.getSchemeSpecificPart();
        if (packageName == null) {
            Log.w("promo_inter", "onReceive. package name is null.");
            return;
        }
        // Both actions refresh the package list, so the install list sent by the next ad request
        // matches what is on the device.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            PromoInterUtils.refreshPackageInfo(context);
            // 判断是不是活动应用安装
            if (!verifyTag(packageName)) {
                Log.w("promo_inter", "event should not send by promo inter. package: " + packageName);
                return;
            }
            // 安装超时，不统计
            if (EventPool.isTimeOut(packageName))
                return;
            // Runs only after the tag and timeout checks, so it relies on the bean that PromoInter
            // put into EventPool at click time.
            EventPool.EventInfoBean eventInfoBean = EventPool.getEventInfoBean(packageName);
            AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_INSTALL, new String[]{eventInfoBean.appId}, new String[]{eventInfoBean.image.getLandscapeUrl(), eventInfoBean.image.getPortraitUrl()});
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
            PromoInterUtils.refreshPackageInfo(context);
    }

    /**
     * 判断是否是广告应用，通过使用SP存判断表的方式来实现。
     */
    private boolean verifyTag(String pkgName) {
        // The tag is removed as soon as it matches, so a later reinstall of the same package is
        // not reported a second time.
        String value = SPUtils.getInstance(PromoInter.PROMO_TAG).getString(pkgName);
        if (PromoInter.PROMO_EVENT_VALUE.equals(value)) {
            SPUtils.getInstance(PromoInter.PROMO_TAG).remove(pkgName);
            return true;
        }
        return false;
    }
}
