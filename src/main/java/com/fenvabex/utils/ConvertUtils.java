/*
 * Converts dp to whole pixels, rounding to nearest: 3 dp at density 1.5 is 4.5 px, which becomes
 * 5. AppInfoUtils.init must have run first.
 */
package com.fenvabex.utils;

public class ConvertUtils {

    public static int dip2px(float dpValue) {
        float scale = AppInfoUtils.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
