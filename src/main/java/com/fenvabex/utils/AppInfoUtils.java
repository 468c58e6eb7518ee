/*
 * Keeps the application context in a static field and reads the manifest's application meta-data
 * through it. Every other method dereferences that field, so calling any of them before init
 * throws a NullPointerException.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 应用信息：manifest的meta-data配置、渠道和应用名。需要先由BaseApplication调用init。
 */
public class AppInfoUtils {

    private static Context sContext;

    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so an Activity given here
        // is not held.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 读取manifest中application下的meta-data，数字值也按字符串返回；没有时返回null。
     */
    public static String getMetaDataString(String key) {
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.get returns the raw typed value; integer meta-data 5 comes back as an Integer
            // and String.valueOf turns it into "5".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppInfoUtils", "get meta data failed. " + e);
            return null;
        }
    }

    public static String getFenvabexChannel() {
        return getMetaDataString("FENVABEX_CHANNEL");
    }

    public static String getAppName() {
        return sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()).toString();
    }
}
