/*
 * Wraps the vivo union SDK. A static init, run from the application, reads the app id from
 * meta-data, and a lazily created singleton forwards login and the exit confirmation dialog. The
 * user's exit choice comes back through IExitCallBack.
 */
package com.fenvabex.libraryvivounit;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenvabex.utils.AppInfoUtils;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import wj.utils.WJLog;

public class VivoIAPImplement {

    public interface IExitCallBack {
        void onCancel();

        void onExit();
    }

    private static VivoIAPImplement instance;

    public static VivoIAPImplement getInstance() {
        if (instance == null) {
            synchronized (VivoIAPImplement.class) {
                if (instance == null) {
                    instance = new VivoIAPImplement();
                }
            }
        }
        return instance;
    }

    public void pay() {

    }

    public static void init(Context context) {

        String appId = AppInfoUtils.getMetaDataString("VIVO_IAP_APP_ID");
        // A missing meta-data entry only logs and returns, so the SDK is not initialised for later
        // login and exit calls.
        if (appId == null) {
            Log.e("WJUtils", "init failed param is null");
            return;
        }

        VivoUnionSDK.initSdk(context,
                appId,
                false);

    }


    void login(Activity activity) {
        // Any exception from the SDK login is logged and swallowed, so the caller carries on.
        try {
            VivoUnionSDK.login(activity);
        } catch (Exception exception) {
            exception.printStackTrace();
            WJLog.LOGE("login exception: " + exception.toString());
        }
    }

    void exit(Activity activity, final IExitCallBack callBack) {
        // callBack must be non-null: confirming maps to onExit and cancelling maps to onCancel.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                callBack.onExit();
            }

            @Override
            public void onExitCancel() {
                callBack.onCancel();
            }
        });
    }
}
