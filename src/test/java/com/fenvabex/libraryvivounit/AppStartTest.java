/*
 * Checks app start-up under Robolectric by reading the recorded log lines and activity shadows:
 * the ad and union SDK init lines, the IAP init that only logs when its app id meta-data is gone,
 * and the splash activity's orientation, hand-off to AppActivity and closing.
 */
package com.fenvabex.libraryvivounit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLog.getLogsForTag;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import com.fenvabex.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStart_initsAdAndVivoSdks_onlyLogsWithoutIapId() {
        // No code runs before these lines, so the first line under each tag was logged during the
        // application set-up that Robolectric does for each test; get(0) requires it to be the
        // first line under that tag.
        assertEquals("init appId = vivo-ad-app-id-sample", getLogsForTag("VivoAdSDK").get(0).msg);
        assertEquals("initSdk appId=vivo-iap-app-id-sample debug=false", getLogsForTag("VivoUnionSDK").get(0).msg);

        Application app = RuntimeEnvironment.getApplication();
        // Removing the key from the shadow package's meta-data leaves the second init below with
        // no IAP app id to read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("VIVO_IAP_APP_ID");
        // The log is cleared first so that the following assertions see only what this second init
        // wrote.
        ShadowLog.clear();
        VivoIAPImplement.init(app);
        assertTrue(getLogsForTag("VivoUnionSDK").isEmpty());
        assertEquals("init failed param is null", getLogsForTag("WJUtils").get(0).msg);
    }

    @Test
    public void splash_takesOrientation_opensGameOnFirstResume_andCloses() {
        VivoNativeSplashActivity splash =
                Robolectric.buildActivity(VivoNativeSplashActivity.class).setup().get();
        // setup() runs create, start and resume, so by this line the splash has already passed its
        // first resume.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, splash.getRequestedOrientation());
        assertEquals(AppActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splash_closesWhenBroughtToFront_andConsumesBackAndHome() {
        Intent front = new Intent(RuntimeEnvironment.getApplication(), VivoNativeSplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        VivoNativeSplashActivity splash =
                Robolectric.buildActivity(VivoNativeSplashActivity.class, front).setup().get();
        // Launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash is expected to finish without
        // starting AppActivity.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // create() alone stops before resume, so only the key handling is exercised here.
        splash = Robolectric.buildActivity(VivoNativeSplashActivity.class).create().get();
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(0, KeyEvent.KEYCODE_HOME)));
    }
}
