/*
 * Tests the start screen against a local mock HTTP server. setUp points the file endpoints' base
 * URL property at the server, and tearDown clears the property and stops the server. Each test
 * queues canned responses, then builds the screen and runs the main looper until it finishes. It
 * then checks the requests made, what the preferences hold and the result code. The Settled rule
 * makes sure the screen's background fetch has ended before the next test begins.
 */
package com.lanretix.android.welsavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanretix.android.welsavio.connection.file.FileEndpoints;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start screen with no UI of its own: it fetches the calendar support file from the file
 * server, stores it, and finishes with RESULT_OK (API 23+ devices are always supported).
 */
@RunWith(RobolectricTestRunner.class)
public class AuInitPermissionsActivityTest {
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        String base = server.url("/").toString();
        // server.url("/") ends in a slash; dropping it leaves only scheme, host and port, because
        // the app adds paths such as "/json/calendar_support.json" itself.
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, base.substring(0, base.length() - 1));
    }

    @After
    public void tearDown() throws Exception {
        // System properties are shared by the whole JVM, so this one is cleared before any later
        // test could reach a stopped server's port.
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
        server.shutdown();
    }

    private AuInitPermissionsActivity runUntilFinished() throws InterruptedException {
        AuInitPermissionsActivity activity = Robolectric.buildActivity(AuInitPermissionsActivity.class).setup().get();
        // At most 250 rounds of 20 ms, about five seconds. Each round idles the main looper so
        // that callbacks posted by the background fetch run.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("screen did not finish", activity.isFinishing());
        return activity;
    }

    @Test
    public void calendarSupportInfoIsFetchedAndStored() throws Exception {
        // The "callendar" key is spelled as the server's file spells it.
        server.enqueue(new MockResponse().setBody(
                "{\"callendar\":{\"restore_ignore\":[\"Holidays\"]},\"support\":{\"no_support\":[\"OLD-1\"]}}"));

        AuInitPermissionsActivity activity = runUntilFinished();

        WelsavioPreferences preferences = WelsavioPreferences.getInstance(activity);
        // takeRequest returns the first request the server recorded, here the only fetch.
        assertEquals("/json/calendar_support.json", server.takeRequest().getPath());
        assertTrue(preferences.isNoSupport("OLD-1"));
        assertFalse("stored info not marked fresh", preferences.needsCalendarSupportRefresh());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void failedFetchIsRetriedOnceThenFinishesWithoutInfo() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        // This good body is queued third only to prove it is never fetched. A third request would
        // take it and store "OLD-1".
        server.enqueue(new MockResponse().setBody("{\"callendar\":{},\"support\":{\"no_support\":[\"OLD-1\"]}}"));

        AuInitPermissionsActivity activity = runUntilFinished();

        assertEquals("one fetch and one retry", 2, server.getRequestCount());
        // Both fetches failed, so nothing was stored and the info is still marked as needing a
        // refresh.
        assertTrue(WelsavioPreferences.getInstance(activity).needsCalendarSupportRefresh());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
