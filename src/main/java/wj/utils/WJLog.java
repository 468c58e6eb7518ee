/*
 * Thin wrappers that write error and debug log lines under one fixed tag.
 */
package wj.utils;

import android.util.Log;

public class WJLog {

    private static final String TAG = "WJUtils";

    public static void LOGE(String msg) {
        Log.e(TAG, msg);
    }

    public static void LOGD(String msg) {
        Log.d(TAG, msg);
    }
}
