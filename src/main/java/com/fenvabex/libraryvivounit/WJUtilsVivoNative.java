/*
 * Platform layer for vivo builds that answers the engine's ad, exit and query messages through
 * WJUtils hooks. Ad requests become vivo interstitial or rewarded-video ads, gated by one shared
 * AdTimeInterval created in start, and each ad that shows stamps its time. Exit goes through the
 * vivo confirmation dialog, and login runs when the activity is created. Numeric message ids are
 * dispatched in onHandleMessage, which asks WJUtils first, and in onHandleRetStringMessage, which
 * falls back to WJUtils. The IAP and notification hooks are empty.
 */
package com.fenvabex.libraryvivounit;

import android.os.Message;
import android.text.TextUtils;

import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.jni.JNIAdHandler;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.vivo.mobilead.VivoAdListener;
import com.vivo.mobilead.VivoInterstitialAd;
import com.vivo.mobilead.VivoRewardedVideoAd;

import wj.utils.WJLog;
import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

public class WJUtilsVivoNative extends WJUtils implements JNIAdHandler {

    public WJUtilsVivoNative() {
        WJLog.LOGE("INTO THIS WJUtilsVivoNative");
    }

    /**
     * Counts LEVEL_LOADING_OUT_GAME requests and is reset to 0 on every third one.
     */
    private int outGameCount;

    /**
     * Banner size in pixels, computed on the first query with id 102 and reused afterwards.
     */
    private int mBannerHeight;
    private int mBannerWidth;

    /**
     * Created in start; the ad methods dereference it, so they must not run before start.
     */
    private AdTimeInterval adTimeInterval;

    private static final String GOOGLE_PLAY_URL = "https://play.google.com/";

    private static final String VIVO_NATIVE_INTERSTITIAL_ID = "VIVO_NATIVE_INTERSTITIAL_ID";

    private static final String VIVO_REWARDED_NATIVE_INTERSTITIAL_ID = "VIVO_REWARDED_NATIVE_INTERSTITIAL_ID";

    private static final String VIVO_NATIVE_BANNER_ID = "VIVO_NATIVE_BANNER_ID";


    /**
     * Two days in milliseconds: 2*24*60*60*1000 = 172,800,000, which still fits in the int
     * arithmetic before it is widened to long.
     */
    static final long TIME_INTERVAL_BN_CLOSE_BT_HIDE = 2 * 24 * 60 * 60 * 1000;  // 48 hour


    @Override
    public void start(WJUtilsInterface wjiu) {
        super.start(wjiu);
        adTimeInterval = new AdTimeInterval();
    }

    @Override
    public void extractObbFile() {

    }

    @Override
    protected boolean canExitGame() {
        // Returning false leaves the decision to the vivo exit dialog: exitGame runs only on
        // confirm, and cancel leaves the game running.
        VivoIAPImplement.getInstance().exit(getActivity(), new VivoIAPImplement.IExitCallBack() {
            @Override
            public void onExit() {
                exitGame();
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });

        return false;
    }

    @Override
    protected void onActivityCreate() {
        // Login starts through the shared singleton as soon as the activity is created.
        VivoIAPImplement.getInstance().login(getActivity());
    }

    @Override
    protected void onActivityStart() {

    }

    @Override
    protected void onActivityStop() {

    }

    @Override
    protected void onActivityResume() {

    }

    @Override
    protected void onActivityPause() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unRegisterIap();
    }

    @Override
    protected String getPlatformMoreGameUrl() {
        return null;
    }


    @Override
    public String getStoreName() {
        return "VIVO";
    }


    @Override
    public String getPlatformName() {
        return "GooglePlay";
    }


    public void setCooldownIncludeRewarded(boolean isIncludeRewarded) {
        // If this is called before start, the setting is dropped.
        if (adTimeInterval != null) {
            adTimeInterval.setIncludeRewarded(isIncludeRewarded);
        }
    }

    @Override
    public void showChartboost(ChartboostLevel level) {
        if (level != null) {
            switch (level) {
                case LEVEL_CLICK_PLAY_BUTTON:
                    // No ad is shown on the first open; later play presses show a normal
                    // interstitial.
                    if (isFirstOpen()) {
                        return;
                    }
                    showInterstitial(false);
                    break;
                case LEVEL_RESUME:
                    // Shows an ad only if the gap between onResumeTime and onPausedTime exceeds 90
                    // s; for example, pausing at 10,000 ms and resuming at 105,000 ms gives 95,000
                    // and shows one.
                    long duration = onResumeTime - onPausedTime;
                    if (duration > 90 * 1000) {
                        showInterstitial(false);
                    }
                    break;
                case LEVEL_PICTURE:
                    showInterstitial(false);
                    break;
                case LEVEL_LOADING_IN_GAME:
                    showInterstitial(true);
                    break;
                case LEVEL_LOADING_OUT_GAME:
                    // Every third out-of-game load shows the normal interstitial and resets the
                    // count, and the other two show the rewarded one. Trace: 1 rewarded, 2
                    // rewarded, 3 normal, then back to 0.
                    outGameCount++;
                    if (outGameCount == 3) {
                        outGameCount = 0;
                        showInterstitial(false);
                    } else {
                        showInterstitial(true);
                    }
                    break;
            }
        }
    }

    private void actionPlayVideo() {
        // When isNewNativeCode is true a rewarded video ad is used; otherwise the rewarded
        // interstitial placement is used.
        if (isNewNativeCode()) {
            showRewardedVideo();
        } else {
            showInterstitial(true);
        }
    }

    private void showInterstitial(boolean isRewarded) {
        // Both placements share one cooldown, so a recent show of either kind blocks the other;
        // rewarded requests bypass the cooldown when includeRewarded is false.
        if (!adTimeInterval.isOverFixedTime(isRewarded)) {
            WJLog.LOGD("interstitial skipped: cooldown");
            return;
        }
        String posId = AppInfoUtils.getMetaDataString(isRewarded
                ? VIVO_REWARDED_NATIVE_INTERSTITIAL_ID : VIVO_NATIVE_INTERSTITIAL_ID);
        new VivoInterstitialAd(getActivity(), posId, new VivoAdListener() {
            @Override
            public void onAdShow() {
                // The time is stamped only when the ad actually shows, so a failed load does not
                // start a cooldown.
                adTimeInterval.setLastShowTime(System.currentTimeMillis());
            }

            @Override
            public void onAdFailed(String error) {
                WJLog.LOGE("interstitial failed: " + error);
            }
        }).showAd();
    }


    private void showRewardedVideo() {
        // The check runs as rewarded, so it passes whenever rewarded ads are excluded from the
        // cooldown.
        if (!adTimeInterval.isOverFixedTime(true)) {
            WJLog.LOGD("rewarded video skipped: cooldown");
            return;
        }
        String posId = AppInfoUtils.getMetaDataString(VIVO_REWARDED_NATIVE_INTERSTITIAL_ID);
        new VivoRewardedVideoAd(getActivity(), posId, new VivoAdListener() {
            @Override
            public void onAdShow() {
                adTimeInterval.setLastShowTime(System.currentTimeMillis());
            }

            @Override
            public void onAdFailed(String error) {
                WJLog.LOGE("rewarded video failed: " + error);
            }
        }).showAd();
    }

    @Override
    public void registerIap() {


    }

    @Override
    protected void requestIap(String skuID) {

    }

    @Override
    public void unRegisterIap() {

    }

    @Override
    public void registerNotification() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // WJUtils handles the message first; only ids it does not handle reach the switch below,
        // and ids the switch does not know return false.
        if (super.onHandleMessage(msg)) {
            return true;
        }

        int id = msg.what;
        String param = msg.getData().getString("param");
        switch (id) {
            case 31:
                WJLog.LOGE("param:" + param);

                // A param of 1 or 2 is consumed without an ad; any other value, including an empty
                // or missing one, shows a normal interstitial.
                if (!TextUtils.isEmpty(param)
                        && ("1".equals(param) || "2".equals(param))) {
                    WJLog.LOGD("skip chartboost home screen ad location");
                    return true;
                } else {
                    showInterstitial(false);
                }
                return true;

            case 51:
                actionPlayVideo();
                return true;

            case 135:
                showInterstitial(true);
                return true;
            case 2:
                sendMail(param);
                return true;
            case 25:
                return true;
            case 12:
            case 13:
            case 19:
            case 20:
            case 35:
            case 21:
                // do nothing since it is not supported
                return true;
        }
        return false;
    }

    @Override
    protected String onHandleRetStringMessage(int id, String param) {
        // A null result means the id is not handled here and goes to WJUtils; ids 57 and 36 break
        // with null, so WJUtils answers them.
        String ret = null;
        switch (id) {
            case 52:
                ret = WJUtils.isInternetConnected() ? "1" : "0";
                break;
            case 79:
                ret = "0";
                break;
            case 102:
                // The size is computed once from 300x57 dp; at density 2 this returns {600,114}.
                if (mBannerHeight == 0 || mBannerWidth == 0) {
                    mBannerHeight = WJUtils.dip2px(getActivity(), 57);
                    mBannerWidth = WJUtils.dip2px(getActivity(), 300);
                }
                ret = "{" + mBannerWidth + "," + mBannerHeight + "}";
                break;
            case 57:
                break;
            case 36:
                break;
            case 136:
                WJLog.LOGD("native callback, version = " + param);
                ret = "Y";
                break;
            case 105:
                ret = DeviceUtils.getDeviceIdV2();
                break;

        }

        if (ret != null) {
            return ret;
        } else {
            return super.onHandleRetStringMessage(id, param);
        }
    }


    public static void sendMail(String param) {
        // param is split on '|' into address, title, content and chooser title. An empty first
        // field gives no address, and String.split drops trailing empty fields, so 'a@x||' yields
        // only the address. When a chooser title is present, content is cut at the Google Play
        // link, or replaced when it has no link or is missing, and a hint to search the software
        // store for the app name is appended.
        String[] params = param.split("\\|");
        String address = "".equals(params[0]) ? null : params[0];
        String title = params.length >= 2 ? params[1] : null;
        String content = params.length >= 3 ? params[2] : null;
        String chooser = params.length >= 4 ? params[3] : null;

        if (chooser != null) {
            if (content != null && content.contains(GOOGLE_PLAY_URL)) {
                int index = content.indexOf(GOOGLE_PLAY_URL);
                content = content.substring(0, index)
                        + "请打开“软件商店”搜索 " + "“" + AppInfoUtils.getAppName() + "”。";
            } else {
                content = "请打开“软件商店”搜索 " + "“" + AppInfoUtils.getAppName() + "”。";
            }
        }

        // Passes a one-element recipient array to the four-argument sendMail, or null when no
        // address was given.
        sendMail(address != null ? new String[]{address} : null, title, content, chooser);
    }

}
