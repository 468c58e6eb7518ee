/*
 * Drives the Vivo unit through the same entry points the game calls: WJUtils.sendMessage and
 * getRetStringMessage with numeric ids, and showChartboost with an ad level. Each ad that is shown
 * appears as an AlertDialog, so ads() collects the dialogs shown since its last call as text and
 * compares it with the I, R and V constants. The main looper and Robolectric's clock are stepped
 * by hand through later(), so cooldowns and pause-to-resume gaps are measured in exact
 * milliseconds.
 */
package com.fenvabex.libraryvivounit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.fenvabex.AppActivity;
import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import wj.utils.WJUtils;

/** The unit is instrumented so that its clock is Robolectric's (cooldown, resume time). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.fenvabex.libraryvivounit", "wj.utils"}, qualifiers = "xxhdpi")
public class WJUtilsVivoNativeTest {

    // One ad as ads() prints it (title, space, message, ';'): the title "Interstitial ad" and the
    // message "position id: vivo-native-interstitial-sample" give this constant.
    private static final String I = "Interstitial ad position id: vivo-native-interstitial-sample;";
    private static final String R = "Interstitial ad position id: vivo-rewarded-native-interstitial-sample;";
    // R.substring(15) drops the 15-character title "Interstitial ad", so V is "Rewarded video ad
    // position id: vivo-rewarded-native-interstitial-sample;", which has the same position id as R
    // but a different kind.
    private static final String V = "Rewarded video ad" + R.substring(15);

    // JUnit creates a new instance for each test method, so every test starts with a freshly
    // created, started and resumed AppActivity; the levels test builds a second one to start the
    // game again.
    private ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();

    // The cast requires WJUtils.getInstance() to hold the Vivo unit; any other instance throws
    // ClassCastException.
    private static WJUtilsVivoNative vivo() {
        return (WJUtilsVivoNative) WJUtils.getInstance();
    }

    /** Ads shown since the last call. */
    private static String ads() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ShadowAlertDialog a = shadowOf((AlertDialog) d);
            sb.append(a.getTitle()).append(' ').append(a.getMessage()).append(';');
        }
        // Resetting the shown-dialog list makes each call report only ads shown after the previous
        // call, and "" when there are none.
        ShadowDialog.reset();
        return sb.toString();
    }

    private static void message(int id, String param) {
        WJUtils.sendMessage(id, param);
        // Running the tasks already due on the main looper lets any work that the message posted
        // finish before the caller asserts.
        later(0);
    }

    private static void later(long ms) {
        // idleFor moves Robolectric's clock forward by ms and runs every main-looper task due by
        // then; the instrumented packages read this same clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Back, then the exit dialog's button. */
    private boolean back(int button) {
        // The returned flag tells whether AppActivity consumed Back; the exit dialog is then taken
        // to be the most recent AlertDialog.
        boolean consumed = game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        later(0);
        return consumed;
    }

    @Test
    public void game_logsIn_backOpensExitDialog_cancelKeeps_exitCloses() {
        // The login line is expected second under this tag, after the SDK init line that
        // AppStartTest checks as the first.
        assertEquals("login from com.fenvabex.AppActivity", ShadowLog.getLogsForTag("VivoUnionSDK").get(1).msg);
        assertTrue(back(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(game.get().isFinishing());
        back(AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void ads_showAtTheirPositions_videoOnceNativeVersionAnnounced() {
        vivo().showChartboost(ChartboostLevel.LEVEL_PICTURE);
        // In the cooldown test, a second ad in the same millisecond is blocked, so each later(1)
        // moves the next ad just past the previous one.
        later(1);
        message(135, null);
        later(1);
        message(51, null);
        // The picture level gives I, then messages 135 and 51 each give the rewarded native
        // interstitial R.
        assertEquals(I + R + R, ads());

        later(1);
        // Once query 136 with "2" answers "Y", message 51 shows a rewarded video (V) in place of
        // the R it gave before.
        assertEquals("Y", WJUtils.getRetStringMessage(136, "2"));
        message(51, null);
        assertEquals(V, ads());
    }

    @Test
    public void levels_playSkippedOnFirstLaunch_resumeAfter90s_everyThirdOutOfGame() {
        vivo().showChartboost(ChartboostLevel.LEVEL_CLICK_PLAY_BUTTON);
        // With the first AppActivity the play-button level shows nothing; the second activity
        // built next does get I.
        assertEquals("", ads());
        game = Robolectric.buildActivity(AppActivity.class).setup();
        vivo().showChartboost(ChartboostLevel.LEVEL_CLICK_PLAY_BUTTON);
        assertEquals(I, ads());

        game.pause();
        // A 90,000 ms pause gives no ad on resume, while the 90,001 ms pause below gives I, so the
        // gap has to exceed 90 s.
        later(90_000);
        game.resume();
        vivo().showChartboost(ChartboostLevel.LEVEL_RESUME);
        game.pause();
        later(90_001);
        game.resume();
        vivo().showChartboost(ChartboostLevel.LEVEL_RESUME);
        assertEquals(I, ads());

        for (ChartboostLevel level : new ChartboostLevel[]{ChartboostLevel.LEVEL_LOADING_IN_GAME,
                ChartboostLevel.LEVEL_LOADING_OUT_GAME, ChartboostLevel.LEVEL_LOADING_OUT_GAME,
                ChartboostLevel.LEVEL_LOADING_OUT_GAME}) {
            later(1);
            vivo().showChartboost(level);
        }
        // Trace: in-game load gives R, the first and second out-of-game loads give R, and the
        // third out-of-game load gives I.
        assertEquals(R + R + R + I, ads());
    }

    @Test
    public void message31_skipsParams1And2() {
        message(31, "1");
        message(31, "2");
        message(31, "");
        // Params "1" and "2" show nothing, and "" shows I; no clock step is needed because the
        // first two produced no ad.
        assertEquals(I, ads());
    }

    @Test
    public void cooldown_blocksUntilTimePasses_rewardedExcludable_failureDoesNotCount() {
        vivo().showChartboost(ChartboostLevel.LEVEL_PICTURE);
        vivo().showChartboost(ChartboostLevel.LEVEL_PICTURE);
        vivo().showChartboost(ChartboostLevel.LEVEL_LOADING_IN_GAME);
        assertEquals(I, ads());

        vivo().setCooldownIncludeRewarded(false);
        vivo().showChartboost(ChartboostLevel.LEVEL_LOADING_IN_GAME);
        vivo().showChartboost(ChartboostLevel.LEVEL_PICTURE);
        // With rewarded ads taken out of cooldown, the in-game load still shows R at the same
        // instant, while the picture level stays blocked.
        assertEquals(R, ads());

        vivo().setCooldownIncludeRewarded(true);
        later(1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("VIVO_NATIVE_INTERSTITIAL_ID");
        vivo().showChartboost(ChartboostLevel.LEVEL_PICTURE);
        vivo().showChartboost(ChartboostLevel.LEVEL_LOADING_IN_GAME);
        // The interstitial now has no position id, so the picture level fails; a failure doesn't
        // start the cooldown, so the in-game load right after still shows R.
        assertEquals(R, ads());
    }

    @Test
    public void message2_mailWithStoreHintThroughChooser() {
        // The '|' fields are address, subject, body and a fourth field that sends the mail through
        // a chooser; the store link in the body is replaced by the hint text.
        message(2, "a@b.c|Title|Play it https://play.google.com/store/apps/details?id=x|Share");
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Title", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play it 请打开“软件商店”搜索 “Fenvabex Game”。", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mailParsing_noChooserKeepsContent_chooserWithoutLinkSendsHint() {
        // An empty address gives no EXTRA_EMAIL, and with no fourth field the mail goes out
        // directly as ACTION_SENDTO with its link kept.
        message(2, "|Title|See https://play.google.com/x");
        Intent mail = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("See https://play.google.com/x", mail.getStringExtra(Intent.EXTRA_TEXT));

        // With a chooser and a body that has no link, the body "Hello" is replaced by the hint
        // alone.
        message(2, "a@b.c|Title|Hello|Share");
        mail = shadowOf(game.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("请打开“软件商店”搜索 “Fenvabex Game”。", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void queries_answer() {
        // Query 52 gives "1" while a network is active and "0" once the active network info is
        // null; 79 gives "0", 105 the device id and 57 "".
        assertEquals("1", WJUtils.getRetStringMessage(52, null));
        assertEquals("0", WJUtils.getRetStringMessage(79, null));
        assertEquals("{900,171}", WJUtils.getRetStringMessage(102, null));
        assertEquals(DeviceUtils.getDeviceIdV2(), WJUtils.getRetStringMessage(105, null));
        assertEquals("", WJUtils.getRetStringMessage(57, null));

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        assertEquals("0", WJUtils.getRetStringMessage(52, null));
    }

    @Test
    public void bannerSize_isComputedOnceAndCached() {
        assertEquals("{900,171}", WJUtils.getRetStringMessage(102, null));
        // Density is changed only after the first query; getting the same answer back shows that
        // the size is kept from the first computation, not computed again.
        game.get().getResources().getDisplayMetrics().density = 1f;
        assertEquals("{900,171}", WJUtils.getRetStringMessage(102, null));
    }
}
