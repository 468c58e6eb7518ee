/*
 * Stand-in of Vivo's ad SDK: the ad callbacks.
 */
package com.vivo.mobilead;

public interface VivoAdListener {

    void onAdShow();

    void onAdFailed(String error);
}
