/*
 * Entry screen that forwards to the game's main activity, which it finds by class name. mCanJump
 * works as a two-step gate: onCreate and the following onResume each call next, and the second
 * call starts the target. An intent that only brought the task to the front finishes this screen
 * at once, and back and home presses are consumed while it shows.
 */
package com.fenvabex.libraryvivounit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.fenvabex.utils.BuildConfigUtils;

import wj.utils.WJLog;

public class VivoNativeSplashActivity extends Activity {

    private static final String VIVO_NATIVE_SPLASH_ID = "VIVO_NATIVE_SPLASH_ID";

    /**
     * 是否可以跳转
     */
    private boolean mCanJump = false;

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes this activity without
        // forwarding.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // 设置当前Activity的显示方向
        setRequestedOrientation(BuildConfigUtils.getScreenOrientation());
        next();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace on first launch: onCreate's next sets mCanJump to true, so this call jumps and
        // clears it, and the line below sets it to true again. After a pause, which clears the
        // flag, the next resume only re-arms it.
        if (mCanJump) {
            next();
        }
        mCanJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCanJump = false;
    }

    private void showSplashAd() {
    }

    private void next() {
        if (mCanJump) {
            toNextAct();
            mCanJump = false;
        } else {
            mCanJump = true;
        }
    }

    private void toNextAct() {
        try {
            if (!isFinishing()) {
                // The target is looked up by name; if the class is absent, the error is logged and
                // this screen stays open. Otherwise it is started with NEW_TASK and this screen
                // finishes.
                Class<?> targetClass = Class.forName("com.fenvabex.AppActivity");
                Intent intent = new Intent(this, targetClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            WJLog.LOGE("ERROR: do not find AppActivity.class.");
        }
    }

    /**
     * 禁用按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back and home consumes those keys, and every other key gets the
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME
                || super.onKeyDown(keyCode, event);
    }

}
