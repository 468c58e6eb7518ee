/*
 * Reads screen facts from the given activity's or context's resources: orientation mapped to 0 or
 * 1, and the display size in pixels.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 当前屏幕方向：0 横屏，1 竖屏
     */
    public static int getActivityScreenOrientation(Activity activity) {
        // Any orientation other than landscape, including undefined, is reported as portrait (1).
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    /**
     * 屏幕宽高，单位px
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The values come from the current configuration, so width and height swap when the device
        // rotates.
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
