/*
 * Sets immersive-sticky flags on the view so both system bars hide and reappear only briefly after
 * an edge swipe. The LAYOUT_ flags let content lay out behind the bars, so it does not shift when
 * they appear.
 */
package com.fenvabex.libmoregame.utils;

import android.view.View;

/**
 * @des 隐藏系统栏
 */
public class AndroidBarUtils {

    /**
     * 隐藏导航栏和状态栏（沉浸式，滑动边缘时临时出现）
     */
    public static void hideNavigationBar(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
