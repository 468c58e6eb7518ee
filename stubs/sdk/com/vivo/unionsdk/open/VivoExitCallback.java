/*
 * Stand-in for Vivo's union (sign-in) SDK, which can't be had here: the exit callback.
 */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {

    void onExitConfirm();

    void onExitCancel();
}
