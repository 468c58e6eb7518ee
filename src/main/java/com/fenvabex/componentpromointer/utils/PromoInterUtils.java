/*
 * Keeps the package names of installed apps in a static list and answers install checks from that
 * list. refreshPackageInfo replaces the whole list, so isAppInstalled reflects only the last
 * refresh and returns false for everything before the first one. Links are opened with an
 * ACTION_VIEW intent.
 */
package com.fenvabex.componentpromointer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 已安装应用的缓存，以及打开应用和商店链接。
 */
public class PromoInterUtils {

    /**
     * 已安装应用的包名缓存
     */
    private static List<String> packageInfos = new ArrayList<>();

    /**
     * 刷新已安装应用的包名缓存
     */
    public static void refreshPackageInfo(Context context) {
        List<String> names = new ArrayList<>();
        // Flag 0 asks for basic package info only; of that, just the package name is kept.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        // The new list is assigned only once it is fully built, so readers keep the old list until
        // then.
        packageInfos = names;
    }

    public static List<String> getPackageInfos() {
        return packageInfos;
    }

    /**
     * 应用是否已安装（查缓存）
     */
    public static boolean isAppInstalled(String pkg) {
        return packageInfos.contains(pkg);
    }

    /**
     * 通过应用的启动url打开应用
     */
    public static void openAppLuncher(Activity activity, String launchUrl) {
        openLink(activity, launchUrl);
    }

    /**
     * 打开链接（商店链接等）
     */
    public static void openLink(Activity activity, String link) {
        try {
            // Uri.parse does not validate the string; if no activity can handle the intent, the
            // error is logged and nothing else happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Log.e("promo_inter", "open link failed: " + link + " " + e);
        }
    }
}
