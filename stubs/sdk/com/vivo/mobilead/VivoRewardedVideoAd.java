/*
 * Stand-in of Vivo's ad SDK: a rewarded video ad is a plain dialog naming its kind and position id,
 * with a close button.
 */
package com.vivo.mobilead;

import android.app.Activity;

public class VivoRewardedVideoAd {

    private final Activity activity;
    private final String posId;
    private final VivoAdListener listener;

    public VivoRewardedVideoAd(Activity activity, String posId, VivoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void showAd() {
        VivoInterstitialAd.show(activity, "Rewarded video ad", posId, listener);
    }
}
