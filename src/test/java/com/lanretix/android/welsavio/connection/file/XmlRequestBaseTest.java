/*
 * Points FileEndpoints at a MockWebServer through a system property, then checks that
 * WelsavioInfoRequest fetches /xml/settings.xml, reads the version despite unknown elements, and
 * returns null for XML it cannot parse.
 */
package com.lanretix.android.welsavio.connection.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The info XML fetched from a local file server through the base URL setting of FileEndpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlRequestBaseTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        String base = server.url("/").toString();
        // The trailing slash of server.url("/") is cut off, because the request appends a path
        // that begins with "/".
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, base.substring(0, base.length() - 1));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the property keeps later tests from reaching this stopped server.
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
        server.shutdown();
    }

    @Test
    public void welsavioInfoIsReadFromTheInfoXml() throws Exception {
        // The unknown element must be skipped without failing the parse.
        server.enqueue(new MockResponse().setBody(
                "<root><items><IDPWInfo><version>7</version></IDPWInfo><unknown>x</unknown></items></root>"));

        WelsavioInfoResponse response = new WelsavioInfoRequest(10).run();

        assertTrue(response.isSuccess());
        assertEquals("7", response.items.getIDPWInfo().getVersion());
        assertEquals("/xml/settings.xml", server.takeRequest().getPath());
    }

    @Test
    public void malformedXmlGivesNoResponse() throws Exception {
        server.enqueue(new MockResponse().setBody("<root><items>"));

        // Truncated XML gives a null response rather than an exception.
        assertNull(new WelsavioInfoRequest(10).run());
    }
}
