/*
 * Thin facade over PromoInterUtils, so the more-games screen and the interstitial share one
 * installed-package cache, and a refresh from either side updates what both see. isChinese
 * compares only the language code of the default locale, so zh_CN and zh_TW both count as Chinese.
 */
package com.fenvabex.libmoregame.utils;

import android.app.Activity;
import android.content.Context;

import com.fenvabex.componentpromointer.utils.PromoInterUtils;

import java.util.Locale;

/**
 * @des 更多游戏的工具：应用检查和打开交给 {@link PromoInterUtils}，另有语言判断。
 */
public class MoreGameUtils {

    public static void refreshPackageInfo(Context context) {
        PromoInterUtils.refreshPackageInfo(context);
    }

    public static boolean isAppInstalled(String packageName) {
        return PromoInterUtils.isAppInstalled(packageName);
    }

    public static void openAppLuncher(Activity activity, String launchUrl) {
        PromoInterUtils.openAppLuncher(activity, launchUrl);
    }

    public static void openLink(Activity activity, String link) {
        PromoInterUtils.openLink(activity, link);
    }

    /**
     * 默认语言是否中文
     */
    public static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
