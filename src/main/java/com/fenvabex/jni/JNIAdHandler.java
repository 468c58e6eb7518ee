/*
 * Single-method callback through which the game asks its implementer to show an ad for a given
 * ChartboostLevel.
 */
package com.fenvabex.jni;

/**
 * 游戏native层请求广告的入口
 */
public interface JNIAdHandler {

    void showChartboost(ChartboostLevel level);
}
