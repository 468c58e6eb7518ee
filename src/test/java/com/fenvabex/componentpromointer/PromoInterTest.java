/*
 * Robolectric tests for PromoInter, backed by a MockWebServer. Its dispatcher answers ad requests
 * with a swappable response, records ad and statistics request bodies, and serves a red or blue
 * PNG for any other path. The helpers sleep on the test thread so network threads can progress,
 * and advance the main looper so posted callbacks, Picasso loads and broadcasts are delivered. The
 * tests cover what a load sends, showing, tapping, closing and reloading, install reporting,
 * refused ads and failures, and repeated loads.
 */
package com.fenvabex.componentpromointer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.fenvabex.componentpromointer.imp.PromoInter;
import com.squareup.picasso.PicassoProvider;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes bitmaps hold real pixels, so tests can read the shown image's colours
 * and corner transparency.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoInterTest {
    static final String AD = "com.ad.game";
    final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write lists are used because the dispatcher appends from a server thread while the
     * test thread reads.
     */
    final List<String> promoBodies = new CopyOnWriteArrayList<>(), stats = new CopyOnWriteArrayList<>(), heard = new CopyOnWriteArrayList<>();
    /**
     * volatile so a response swapped in by a test is seen by the server thread on the next ad
     * request.
     */
    volatile MockResponse answer;
    /**
     * The two colours let a test tell which orientation's image was displayed.
     */
    byte[] landPng, portPng;
    Activity activity;
    PromoInter promo;

    @Before
    public void setUp() throws Exception {
        landPng = png(Color.RED);
        portPng = png(Color.BLUE);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String p = r.getPath();
                // Ad requests return whatever answer holds at that moment. Statistics requests get
                // an empty 200 response. Every other path is an image: paths containing "land" get
                // red and all others get blue.
                if (p.equals("/promo/inter")) { promoBodies.add(r.getBody().readUtf8()); return answer; }
                if (p.equals("/stat")) { stats.add(r.getBody().readUtf8()); return new MockResponse(); }
                return new MockResponse().setBody(new Buffer().write(p.contains("land") ? landPng : portPng));
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the server URL meta-data at the mock server so HttpUtils requests reach the
        // dispatcher.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("FENVABEX_SERVER_URL", server.url("/").toString());
        // Picasso starts from its content provider, so it must be registered under this authority
        // before images can load.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvabex.libraryvivounit.com.squareup.picasso");
        // Another app is installed first so the installed-package list sent with a load is not
        // empty.
        install("com.other.app");
        answer = ad();
        promo = new PromoInter(activity);
        // Each callback is recorded by name so tests can check and count them.
        promo.setPromoInterListener(new PromoInter.IPromoInterListener() {
            public void onSuccess() { heard.add("success"); }
            public void onFailed() { heard.add("failed"); }
            public void onShow() { heard.add("show"); }
            public void onClick() { heard.add("click"); }
            public void onDismiss() { heard.add("dismiss"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static byte[] png(int color) {
        // A 40x40 image filled with one colour and encoded as lossless PNG, so the colour survives
        // decoding.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    MockResponse ad() {
        // Ad JSON with AD's id, store link and launch URL, the open flag set to true, and one
        // mock-server image URL per orientation.
        return new MockResponse().setBody("{\"data\":{\"appId\":\"" + AD + "\",\"appLink\":\"market://details?id=" + AD
                + "\",\"appLaunchUrl\":\"" + AD + "://open\",\"ifAdOpen\":true,\"image\":{\"landscapeUrl\":\""
                + server.url("/image/land.png") + "\",\"portraitUrl\":\"" + server.url("/image/port.png") + "\"}}}");
    }

    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        // Adds the package to the package manager, then sends the PACKAGE_ADDED broadcast that the
        // code under test listens for.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    void await(BooleanSupplier c) throws InterruptedException {
        // Polls up to 300 rounds, each sleeping 10 ms and advancing the main looper 10 ms (about 3
        // s in all), then asserts so a timeout fails the test.
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(c.getAsBoolean());
    }

    void settle() throws InterruptedException {
        // Runs 30 rounds of 10 ms with no condition, giving late or duplicate events time to
        // appear before a test asserts their absence.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    long count(String what, List<String> list) {
        // Matches a callback name exactly, or a JSON body holding it as a quoted string. For
        // example, count("EVENT_CLICK", stats) counts bodies that contain "EVENT_CLICK" in quotes.
        return list.stream().filter(s -> s.equals(what) || s.contains("\"" + what + "\"")).count();
    }

    void loadAndShow() throws InterruptedException {
        promo.load();
        await(() -> promo.isLoaded());
        promo.show();
        // Waits for the decoded bitmap to be set on the dialog's image view, not just for the
        // dialog to exist.
        await(() -> imageBitmap() != null);
    }

    Dialog dialog() {
        // Returns the latest dialog Robolectric recorded, or null when none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    ImageView image() {
        return dialog().findViewById(R.id.promo_inter_image);
    }

    Bitmap imageBitmap() {
        return image().getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image().getDrawable()).getBitmap() : null;
    }

    String nextStarted() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Consumes the next started intent, so a later call sees the one after it; returns null
        // when none is left.
        return i == null ? null : i.getDataString();
    }

    @Test
    public void loadPostsAppAndInstalledListAndHearsSuccess() throws Exception {
        promo.load();
        await(() -> heard.contains("success"));
        assertTrue(promo.isLoaded());
        String body = promoBodies.get(0);
        // The ad request body must carry the app's own id, the channel and the other installed
        // package.
        assertTrue(body, body.contains("\"appId\":\"com.fenvabex.libraryvivounit\"") && body.contains("\"channel\":\"vivo\"")
                && body.contains("com.other.app"));
        // One load must report exactly one EVENT_GET.
        await(() -> count("EVENT_GET", stats) == 1);
    }

    @Test
    public void showWithNothingLoadedLoadsThenShowsRoundedImageForOrientation() throws Exception {
        // A show with nothing loaded only starts a load and displays no dialog; the second show,
        // after loading, displays it.
        promo.show();
        await(() -> promo.isLoaded());
        assertNull(dialog());
        promo.show();
        await(() -> imageBitmap() != null);
        assertTrue(dialog().isShowing());
        Bitmap b = imageBitmap();
        // Blue is the image served for the portrait URL, read at the centre where rounding cannot
        // touch it.
        assertEquals(Color.BLUE, b.getPixel(b.getWidth() / 2, b.getHeight() / 2)); // portrait screen
        // A fully transparent top-left pixel shows the image is drawn with rounded corners.
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
        assertTrue(heard.contains("show"));
        await(() -> count("EVENT_SHOW", stats) == 1);
    }

    @Test
    public void tapOpensStoreLinkWhenNotInstalledAndReportsClick() throws Exception {
        loadAndShow();
        image().performClick();
        // AD is not installed, so the tap opens its store link.
        assertEquals("market://details?id=" + AD, nextStarted());
        assertTrue(heard.contains("click"));
        await(() -> count("EVENT_CLICK", stats) == 1);
    }

    @Test
    public void closeDismissesAndLoadsNextDestroyClosesAndUnregisters() throws Exception {
        loadAndShow();
        // The close button both dismisses the dialog and triggers a second ad request.
        dialog().findViewById(R.id.promo_inter_close).performClick();
        assertFalse(dialog().isShowing());
        await(() -> promoBodies.size() == 2 && promo.isLoaded());
        assertTrue(heard.contains("dismiss"));
        promo.show();
        assertTrue(dialog().isShowing());
        // destory must dismiss the dialog and unregister the package receiver; the second call
        // checks that repeating it does not throw.
        promo.destory();
        assertFalse(dialog().isShowing());
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AD))));
        promo.destory();
    }

    @Test
    public void installAfterTapReportsOnceAndRefreshesInstalledList() throws Exception {
        loadAndShow();
        image().performClick();
        // Discards the store intent from the first tap so the later check sees only the second
        // tap's intent.
        nextStarted();
        install(AD);
        // Two install broadcasts for the tapped app must still yield a single EVENT_INSTALL
        // report.
        install(AD);
        await(() -> count("EVENT_INSTALL", stats) == 1);
        settle();
        assertEquals(1, count("EVENT_INSTALL", stats));
        image().performClick();
        // After the install, the refreshed installed list makes the tap open the launch URL
        // instead of the store.
        assertEquals(AD + "://open", nextStarted());
    }

    @Test
    public void closedAdOrFailedLoadLeavesNothingLoaded() throws Exception {
        promo.load();
        await(() -> promo.isLoaded());
        // An ad with the open flag false loads without error but leaves nothing loaded and fires
        // neither success nor failed; the counts below prove both.
        answer = new MockResponse().setBody("{\"data\":{\"ifAdOpen\":false}}");
        promo.load();
        await(() -> promoBodies.size() == 2 && !promo.isLoading());
        assertFalse(promo.isLoaded());
        assertEquals(1, count("success", heard));
        // A 500 status and a non-JSON body each end the load with one failed callback.
        for (MockResponse bad : new MockResponse[]{new MockResponse().setResponseCode(500), new MockResponse().setBody("oops")}) {
            answer = bad;
            promo.load();
            await(() -> !promo.isLoading());
            assertFalse(promo.isLoaded());
        }
        assertEquals(2, count("failed", heard));
    }

    @Test
    public void secondLoadWhileLoadingIsRefused() throws Exception {
        promo.load();
        // The second load while the first is in flight is refused: one request and one success.
        promo.load();
        await(() -> promo.isLoaded());
        settle();
        assertEquals(1, promoBodies.size());
        assertEquals(1, count("success", heard));
    }

    @Test
    public void installUntaggedOrTooLateIsNotReported() throws Exception {
        loadAndShow();
        // An app that was never tapped is not reported when installed.
        install("com.untagged.app");
        image().performClick();
        await(() -> count("EVENT_CLICK", stats) == 1);
        // Advances the looper 31 minutes past the tap, so the later install of AD is not reported.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(31));
        install(AD);
        settle();
        assertEquals(0, count("EVENT_INSTALL", stats));
    }
}
