/*
 * Points in the game at which an ad can be requested, passed to JNIAdHandler.showChartboost.
 */
package com.fenvabex.jni;

/**
 * 游戏请求广告的位置
 */
public enum ChartboostLevel {
    LEVEL_CLICK_PLAY_BUTTON,
    LEVEL_RESUME,
    LEVEL_PICTURE,
    LEVEL_LOADING_IN_GAME,
    LEVEL_LOADING_OUT_GAME
}
