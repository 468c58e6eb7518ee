/*
 * Hosts the game in an activity whose content is an empty FrameLayout and creates one
 * WJUtilsVivoNative, handing it the activity through start. Each lifecycle callback runs the
 * superclass step first and then forwards to the helper. Key presses go to the helper first, and
 * the default handling runs only when the helper returns false.
 */
package com.fenvabex;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.fenvabex.libraryvivounit.WJUtilsVivoNative;

import wj.utils.WJUtilsInterface;

/**
 * 游戏的Activity: 启动WJUtilsVivoNative, 转发生命周期和返回键
 */
public class AppActivity extends Activity implements WJUtilsInterface {

    /**
     * Set in onCreate; every other callback here uses it without a null check, so each relies on
     * onCreate having run first.
     */
    private WJUtilsVivoNative wjUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        wjUtils = new WJUtilsVivoNative();
        wjUtils.start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        wjUtils.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wjUtils.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wjUtils.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wjUtils.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wjUtils.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return wjUtils.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
