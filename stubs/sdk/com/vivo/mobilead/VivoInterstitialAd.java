/*
 * Stand-in of Vivo's ad SDK: an interstitial ad is a plain dialog naming its kind and position id,
 * with a close button.
 */
package com.vivo.mobilead;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

public class VivoInterstitialAd {

    private final Activity activity;
    private final String posId;
    private final VivoAdListener listener;

    public VivoInterstitialAd(Activity activity, String posId, VivoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void showAd() {
        show(activity, "Interstitial ad", posId, listener);
    }

    static void show(Activity activity, String kind, String posId, VivoAdListener listener) {
        if (VivoAdManager.appId == null) {
            Log.e(VivoAdManager.TAG, kind + " failed: sdk not initialised");
            listener.onAdFailed("sdk not initialised");
            return;
        }
        if (TextUtils.isEmpty(posId)) {
            Log.e(VivoAdManager.TAG, kind + " failed: position id is empty");
            listener.onAdFailed("position id is empty");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(kind)
                .setMessage("position id: " + posId)
                .setPositiveButton("Close", null)
                .show();
        Log.d(VivoAdManager.TAG, kind + " shown, position id = " + posId);
        listener.onAdShow();
    }
}
