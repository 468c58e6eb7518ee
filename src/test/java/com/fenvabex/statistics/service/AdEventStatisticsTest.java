/*
 * Points the statistics service at a local MockWebServer through the FENVABEX_SERVER_URL
 * meta-data, then checks the JSON body that innerAdEventStatistics posts and that a 500 reply ends
 * in an error log line rather than an exception. Because the request and the log line may come
 * from another thread, both tests wait for them with timeouts.
 */
package com.fenvabex.statistics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdEventStatisticsTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is set before each test and holds the server's base URL ending in '/',
        // under which the event is expected at /stat.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("FENVABEX_SERVER_URL", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void deliversTheEventWithItsNameAndValues() throws Exception {
        server.enqueue(new MockResponse());
        AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_CLICK,
                new String[]{"com.example.game"}, new String[]{"land.png", "port.png"});

        // takeRequest waits at most 5 s for the event and returns null if none arrives.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/stat", request.getPath());
        JsonObject body = new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class);
        assertEquals("EVENT_CLICK", body.get("event").getAsString());
        assertEquals("com.example.game", body.getAsJsonArray("ids").get(0).getAsString());
        assertEquals("port.png", body.getAsJsonArray("values").get(1).getAsString());
        // The body also carries "channel" = "vivo", which the test never passes in.
        assertEquals("vivo", body.get("channel").getAsString());
    }

    @Test
    public void aFailingServerIsLoggedNotThrown() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_SHOW, new String[]{"a"}, new String[]{});

        server.takeRequest(5, TimeUnit.SECONDS);
        // The error is logged after the reply arrives, possibly on another thread, so the loop
        // polls the log every 20 ms for up to 5 s for an ERROR line naming the event.
        long end = System.currentTimeMillis() + 5000;
        boolean logged = false;
        while (!logged && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("statistics"))
                logged |= item.type == Log.ERROR && item.msg.contains("EVENT_SHOW");
        }
        assertTrue(logged);
    }
}
