/*
 * Turns the FENVABEX_SCREEN_ORIENTATION meta-data into an ActivityInfo constant. Matching is exact
 * and case-sensitive, so a value such as "Landscape" falls back to unspecified.
 */
package com.fenvabex.utils;

import android.content.pm.ActivityInfo;

public class BuildConfigUtils {

    /**
     * 屏幕方向，来自meta-data FENVABEX_SCREEN_ORIENTATION（landscape / portrait），没有配置时不指定。
     */
    public static int getScreenOrientation() {
        String orientation = AppInfoUtils.getMetaDataString("FENVABEX_SCREEN_ORIENTATION");
        if ("landscape".equals(orientation))
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if ("portrait".equals(orientation))
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
