/*
 * Stand-in of Vivo's ad SDK (the real one can't be had here): only what the Vivo unit calls.
 * init keeps the app id; an ad shown before init, or without a position id, fails.
 */
package com.vivo.mobilead;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class VivoAdManager {

    static final String TAG = "VivoAdSDK";

    static String appId;

    public static void init(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "init failed: app id is empty");
            return;
        }
        VivoAdManager.appId = appId;
        Log.d(TAG, "init appId = " + appId);
    }
}
