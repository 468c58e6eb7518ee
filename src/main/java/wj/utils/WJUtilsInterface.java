/*
 * The hosting activity exposed here is the one WJUtils finishes on exit and uses to start the mail
 * intent.
 */
package wj.utils;

import android.app.Activity;

/**
 * 游戏Activity交给WJUtils.start()的接口
 */
public interface WJUtilsInterface {

    Activity getActivity();
}
