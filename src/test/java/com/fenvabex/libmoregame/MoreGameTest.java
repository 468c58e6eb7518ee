/*
 * Robolectric tests for MoreGame, using a MockWebServer whose dispatcher keeps statistics bodies
 * and records every other requested path. Only the data path gets the swappable answer; icons get
 * 404. data() builds responses in which the banner and table list the same apps. The tests cover
 * the load request, popup rows and banner rotation with pause and resume, the corner entry button,
 * tap routing and tagging, install and removal updates, destroy, and how each kind of response
 * enables or disables the feature.
 */
package com.fenvabex.libmoregame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.fenvabex.libmoregame.imp.*;
import com.fenvabex.utils.SPUtils;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MoreGameTest {
    static final String STORE = "market://details?id=", A = "com.game.a", B = "com.game.b", C = "com.game.c";
    final MockWebServer server = new MockWebServer();
    final List<String> asks = new CopyOnWriteArrayList<>(), stats = new CopyOnWriteArrayList<>();
    /**
     * A 500 response used wherever a load should fail.
     */
    static final MockResponse FAIL = new MockResponse().setResponseCode(500);
    volatile MockResponse answer;
    /**
     * The same object is used through the whole test and destroyed in tearDown.
     */
    MoreGame mg = MoreGame.getInstance();
    Activity activity;
    FrameLayout root;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                // Statistics bodies go to stats; every other path is recorded in asks, and only
                // paths starting with /moregame get the current answer.
                if (r.getPath().equals("/stat")) { stats.add(r.getBody().readUtf8()); return new MockResponse(); }
                asks.add(r.getPath());
                return r.getPath().startsWith("/moregame") ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("FENVABEX_SERVER_URL", server.url("/").toString());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvabex.libraryvivounit.com.squareup.picasso");
        // A bare FrameLayout is passed to init as the root, so the entry button can be inspected
        // as its first child.
        activity.setContentView(root = new FrameLayout(activity));
        // B starts installed, so its row reads Open and tapping it launches the app.
        install(B);
        answer = data(true, A, B, C);
    }

    @After
    public void tearDown() throws Exception {
        mg.destroy();
        server.shutdown();
    }

    MockResponse data(boolean open, String... apps) {
        StringBuilder l = new StringBuilder();
        for (String a : apps)
            l.append(l.length() > 0 ? "," : "").append(String.format("{'appId':'%s','icon':'%s','androidLaunchUrl':'%1$s://open',"
                    + "'androidLink':'market://details?id=%1$s'}", a, server.url("/icon/" + a)));
        // The same list fills both banner and table, with a rotation interval of 3; single quotes
        // are replaced by double quotes to form JSON.
        return new MockResponse().setBody(String.format("{'act':0,'msg':'ok','data':{'ifMoreGameOpen':%s,'bannerRolliInterval':3,"
                + "'appBannerData':[%s],'appTableData':[%2$s]}}", open, l).replace('\'', '"'));
    }

    void load() throws Exception {
        mg.loadData();
        // Polls up to 500 rounds of 10 ms (about 5 s), running due main-looper tasks each round,
        // until loading ends.
        for (int i = 0; i < 500 && mg.isLoading(); i++) { Thread.sleep(10); idle(0); }
    }

    void loadExpecting(MockResponse a, boolean available) throws Exception {
        answer = a;
        load();
        assertEquals(available, mg.isMoreGameAvailable());
    }

    void start() throws Exception {
        mg.init(activity, root);
        loadExpecting(answer, true);
    }

    void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits up to ms for a statistics body holding part. */
    boolean stat(String part, int ms) throws Exception {
        // The sleep sits in the loop update, so the checks repeat every 10 ms; for example, 3000
        // gives 300 checks.
        for (int i = 0; i < ms / 10; i++, Thread.sleep(10))
            for (String s : stats) if (s.contains(part)) return true;
        return false;
    }

    PopupWindow pop() {
        idle(0);
        // Runs pending main-thread work first so a popup that was just shown is registered.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    ListView list() {
        return pop().getContentView().findViewById(R.id.grid_moregame);
    }

    /** The app at column col of list row (row 1 is the first after the banner). */
    View app(int row, int col) {
        // Row 0 holds the banner; each later row is a group of app views indexed by column.
        return ((ViewGroup) list().getChildAt(row)).getChildAt(col);
    }

    CharSequence word(int row, int col) {
        return ((TextView) app(row, col).findViewById(R.id.moregame_item_button)).getText();
    }

    /** Taps v and answers the link it opened. */
    String tap(View v) {
        v.performClick();
        // Returns the data URI of the activity the tap started; it throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    void install(String pkg) {
        PackageInfo i = new PackageInfo();
        i.packageName = pkg;
        // Only changes the package manager; receivers learn of the change through broadcast().
        shadowOf(activity.getPackageManager()).installPackage(i);
    }

    void awaitAsk(String path) throws Exception {
        // Up to 300 rounds of 10 ms, about 3 s.
        for (int i = 0; i < 300 && !asks.contains(path); i++) { Thread.sleep(10); idle(0); }
        assertTrue(path, asks.contains(path));
    }

    void broadcast(String action, String pkg) {
        activity.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        idle(0);
    }

    @Test
    public void loadAsksOnceWithPackageAndChannel() throws Exception {
        mg.init(activity, root);
        mg.loadData();
        load();
        // Two loadData calls before completion produce a single request carrying the package name
        // and channel as query parameters.
        assertEquals("[/moregame?packageName=com.fenvabex.libraryvivounit&channel=vivo]", asks.toString());
        assertTrue(mg.isMoreGameAvailable());
    }

    @Test
    @Config(qualifiers = "land")
    public void popupShowsPagesAndRowsPlaysAndCloses() throws Exception {
        // The land qualifier plus landscape orientation gives the two-column layout checked below.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        start();
        final StringBuilder heard = new StringBuilder();
        mg.setMoreGamePopListener(new MoreGamePop.IMoreGameListener() {
            public void onShow() { heard.append("show "); }
            public void onDismiss() { heard.append("dismiss "); }
        });
        mg.showMoreGamePop();
        // Three apps at two per row make two rows, plus one banner row.
        assertEquals(1 + 2, list().getCount());
        // Row 1 holds A, not installed (Get), beside B, installed (Open).
        assertEquals("Get Open", word(1, 0) + " " + word(1, 1));
        ViewGroup banner = (ViewGroup) ((ViewGroup) list().getChildAt(0)).getChildAt(0);
        assertEquals(3, banner.getChildCount());
        // After one 3-second interval the banner child at index 1 opens B. While paused, another 3
        // s leaves it unchanged; after resume, the next interval moves it to C's store link.
        idle(3);
        assertEquals(B + "://open", tap(banner.getChildAt(1)));
        mg.onPause();
        idle(3);
        assertEquals(B + "://open", tap(banner.getChildAt(1)));
        mg.onResume();
        idle(3);
        assertEquals(STORE + C, tap(banner.getChildAt(1)));
        pop().getContentView().findViewById(R.id.close_moregame).performClick();
        assertFalse(pop().isShowing());
        mg.showMoreGamePop();
        View decor = pop().getContentView().getRootView();
        // A back key down and up on the popup's root view dismisses it.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(pop().isShowing() || mg.isShown());
        // Each open and close, whether by button or back key, fires exactly one show and one
        // dismiss.
        assertEquals("show dismiss show dismiss ", heard.toString());
    }

    @Test
    public void entryButtonInCornerCyclesIconsOpensPopupHides() throws Exception {
        start();
        // The button sits at the top-end corner with right margin 10 and top margin 20; width -2
        // is WRAP_CONTENT.
        mg.showMoreGameButton(10, 20, 2, 1);
        View button = root.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(Gravity.END | Gravity.TOP, lp.gravity);
        assertEquals("10 20 -2", lp.rightMargin + " " + lp.topMargin + " " + lp.width);
        // The button requests A's icon first and, after 5 s, B's.
        awaitAsk("/icon/" + A);
        idle(5);
        awaitAsk("/icon/" + B);
        button.performClick();
        assertTrue(mg.isShown());
        // Without the land qualifier, the same three apps fill three rows under the banner.
        assertEquals(1 + 3, list().getCount());
        // Opening from the button reports a click with the main-entry id.
        assertTrue(stat("\"EVENT_CLICK\",\"ids\":[\"moregame_butt_main_entry\"]", 3000));
        mg.hideMoreGameButton();
        // hideMoreGameButton leaves the view attached but invisible, whereas destroy makes it
        // GONE.
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void tapsOpenInstalledAppElseTagReportStore() throws Exception {
        start();
        mg.showMoreGamePop();
        // A is not installed, so its button opens the store and tags A with "moregame" in the
        // promo_ad table; the click stat carries TABLE and position 0.
        assertEquals(STORE + A, tap(app(1, 0).findViewById(R.id.moregame_item_button)));
        assertEquals("moregame", SPUtils.getInstance("promo_ad").getString(A));
        assertTrue(stat("\"EVENT_CLICK\",\"ids\":[\"" + A + "\"],\"values\":[\"TABLE\",\"0\"]", 3000));
        // Tapping B's row launches the installed app and leaves no tag.
        assertEquals(B + "://open", tap(app(2, 0)));
        assertEquals("", SPUtils.getInstance("promo_ad").getString(B));
    }

    @Test
    public void tappedAppInstallReportedOnceRowsFollow() throws Exception {
        start();
        mg.showMoreGamePop();
        // Tapping C's row tags it; two PACKAGE_ADDED broadcasts then report one install with
        // position 2, and the row switches to Open.
        app(3, 0).performClick();
        install(C);
        broadcast(Intent.ACTION_PACKAGE_ADDED, C);
        broadcast(Intent.ACTION_PACKAGE_ADDED, C);
        assertTrue(stat("\"EVENT_INSTALL\",\"ids\":[\"" + C + "\"],\"values\":[\"TABLE\",\"2\"]", 3000));
        assertEquals("Open", word(3, 0));
        // Removing B switches its row back to Get.
        shadowOf(activity.getPackageManager()).deletePackage(B);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, B);
        assertEquals("Get", word(2, 0));
        // The half-second wait gives any duplicate install stat time to arrive before counting.
        Thread.sleep(500);
        assertEquals(1, stats.stream().filter(s -> s.contains("EVENT_INSTALL")).count());
    }

    @Test
    public void destroyClosesPopupRemovesButtonAndUnregisters() throws Exception {
        start();
        mg.showMoreGameButton(0, 0, 1, 1);
        mg.showMoreGamePop();
        PopupWindow p = pop();
        mg.destroy();
        assertFalse(p.isShowing());
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + A))));
    }

    @Test
    public void otherActKeepsDataClosedEmptyFailedDisable() throws Exception {
        start();
        // A non-zero act keeps the earlier data available, a closed flag or empty list disables
        // it, good data enables it again, and a failed request disables it.
        loadExpecting(new MockResponse().setBody("{\"act\":1,\"msg\":\"busy\"}"), true);
        loadExpecting(data(false, A), false);
        loadExpecting(data(true), false);
        loadExpecting(data(true, A), true);
        loadExpecting(FAIL, false);
    }

    @Test
    public void buttonAskedEarlyShowsOnDataUnlessHidden() throws Exception {
        // A button requested and then hidden while unavailable stays absent when data arrives; one
        // requested while unavailable is added, visible, once data loads.
        mg.init(activity, root);
        loadExpecting(FAIL, false);
        mg.showMoreGameButton(0, 0, 1, 1);
        mg.hideMoreGameButton();
        loadExpecting(data(true, A), true);
        assertEquals(0, root.getChildCount());
        loadExpecting(FAIL, false);
        mg.showMoreGameButton(0, 0, 1, 1);
        assertEquals(0, root.getChildCount());
        loadExpecting(data(true, A), true);
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
    }

    @Test
    public void installsUntaggedOrTooLateAreNotReported() throws Exception {
        start();
        mg.showMoreGamePop();
        // A is installed without a tap. C is tapped, but the system clock is advanced 31 minutes
        // before its install, so neither is reported.
        broadcast(Intent.ACTION_PACKAGE_ADDED, A);
        app(3, 0).performClick();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        broadcast(Intent.ACTION_PACKAGE_ADDED, C);
        assertFalse(stat("EVENT_INSTALL", 1500));
    }
}
