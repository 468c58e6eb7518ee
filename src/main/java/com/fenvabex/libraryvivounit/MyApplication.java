/*
 * Application entry that resets the static rewarded-game flag, then starts the vivo ad SDK and
 * then the vivo union SDK, each with an app id read from manifest meta-data.
 */
package com.fenvabex.libraryvivounit;

import com.fenvabex.utils.AppInfoUtils;
import com.vivo.mobilead.VivoAdManager;

import wj.utils.BaseApplication;

public class MyApplication extends BaseApplication {

    private static final String VIVO_AD_APP_ID = "VIVO_AD_APP_ID";
    /**
     * Process-wide flag, reset to false in every onCreate and reachable through static accessors
     * without a context.
     */
    private static boolean isAdRewardGame;

    public static boolean isAdRewardGame() {
        return isAdRewardGame;
    }

    public static void setAdRewardGame(boolean _isAdRewardGame) {
        isAdRewardGame = _isAdRewardGame;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setAdRewardGame(false);
        initADSDK();
        VivoIAPImplement.init(this);
    }

    private void initADSDK() {
        VivoAdManager.init(this, AppInfoUtils.getMetaDataString(VIVO_AD_APP_ID));
    }
}
