/*
 * Stand-in for Vivo's union (sign-in) SDK, which can't be had here. It keeps the calls the unit makes:
 * initSdk and login only log; exit shows a plain dialog whose two buttons call the callback.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class VivoUnionSDK {

    private static final String TAG = "VivoUnionSDK";

    public static void initSdk(Context context, String appId, boolean isDebug) {
        Log.d(TAG, "initSdk appId=" + appId + " debug=" + isDebug);
    }

    public static void login(Activity activity) {
        Log.d(TAG, "login from " + activity.getClass().getName());
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("Vivo")
                .setMessage("Exit the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
