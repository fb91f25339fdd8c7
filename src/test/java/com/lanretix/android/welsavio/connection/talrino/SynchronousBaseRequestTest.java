/*
 * Points cloud requests at a MockWebServer through the welsavio.cloud.baseUrl property. It then
 * checks several things: the form body and headers an album-create POST sends, how stat fail and
 * an HTTP 503 are reported, that a notice without a link is dropped, and that a multipart download
 * keeps the file name from its part header.
 */
package com.lanretix.android.welsavio.connection.talrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanretix.android.welsavio.commons.NotificationPicker;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumCreateResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumCreateSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.file.FileDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.file.FileDownloadResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A cloud API request sent to a local server through the base URL setting of TalriNoApiHost.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronousBaseRequestTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The base URL includes the /v3/service path, and every request posts to that path itself.
        System.setProperty("welsavio.cloud.baseUrl", server.url("/v3/service").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("welsavio.cloud.baseUrl");
        server.shutdown();
    }

    @Test
    public void albumCreatePostsItsParametersAndParsesTheResponse() throws Exception {
        server.enqueue(new MockResponse()
                .setHeader("Content-Type", "application/json")
                .setBody("{\"stat\":\"ok\",\"response\":{\"album\":{\"id\":\"42\"}}}"));

        AlbumCreateResponse response = new AlbumCreateSynchronousRequest("token-1", 10)
                .setAlbumName("Trip")
                .addMediaId("5")
                .addMediaId("7")
                .run();

        assertTrue(response.isSuccess());
        // The id arrives as the string "42" and is read as a long.
        assertEquals(42L, response.getResponse().getAlbum().getId());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/v3/service", request.getPath());
        // The API method name is sent both as this header and as the method form field.
        assertEquals("auone.photoapi.album.create", request.getHeader("X-Service-Method"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("album_name=Trip"));
        // The two media ids are joined with a comma, which form encoding writes as %2C.
        assertTrue(body, body.contains("media_id=5%2C7"));
        assertTrue(body, body.contains("cpAuoneToken=token-1"));
        assertTrue(body, body.contains("method=auone.photoapi.album.create"));
    }

    @Test
    public void serverFailureStatIsNotASuccess() throws Exception {
        server.enqueue(new MockResponse()
                .setHeader("Content-Type", "application/json")
                .setBody("{\"stat\":\"fail\",\"code\":\"01101\"}"));

        AlbumCreateResponse response = new AlbumCreateSynchronousRequest("token-1", 10).run();

        assertFalse(response.isSuccess());
        // The failure code stays a string, so its leading zero survives.
        assertEquals("01101", response.code);
    }

    @Test
    public void httpErrorEndsInHttpRequestExceptionCarryingTheResponse() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));

        try {
            new AlbumCreateSynchronousRequest("token-1", 10).run();
            fail("an HTTP 503 must end in HttpRequestException");
        } catch (HttpRequestException e) {
            assertEquals(HttpRequestException.NETWORK, e.getType());
            // The 503 is reported with the NETWORK type and keeps the HTTP response.
            assertEquals(503, e.getResponse().code());
        }
        // Exactly one request reaches the server, so the error is not retried.
        assertEquals(1, server.getRequestCount());
    }

    /** A notice the server sends without a link is left out as invalid, and the app goes on. */
    @Test
    public void aNoticeWithoutALinkIsLeftOut() throws Exception {
        // The notice has every field except a link, which is why the picker returns nothing for
        // it.
        server.enqueue(new MockResponse()
                .setHeader("Content-Type", "application/json")
                .setBody("{\"stat\":\"ok\",\"response\":{\"notification_count\":\"1\",\"notification_list\":[{"
                        + "\"notification_id\":\"1\",\"priority\":\"1\",\"note\":\"Maintenance\",\"push_flag\":\"1\","
                        + "\"appver_Android\":\"100\",\"interval\":\"72\",\"displaystart\":\"09:00\",\"displayend\":\"18:00\","
                        + "\"timestamp\":\"2024-01-01 09:00:00\"}]}}"));

        GetNotificationInfoResponse response = new GetNotificationInfoSynchronousRequest("token-1", 10).run();
        NotificationPicker picker = new NotificationPicker(RuntimeEnvironment.getApplication(),
                response.getResponse().getNotificationList());

        assertNull(picker.pickNotification(NotificationPicker.NotificationType.Push));
    }

    /** A download without a name of its own saves the file under the name its part header gives. */
    @Test
    public void fileDownloadKeepsAJapaneseNameFromThePartHeader() throws Exception {
        String json = "{\"stat\":\"ok\",\"response\":{\"file_list\":[{\"id\":\"9\",\"name\":\"日本語.eml\"}]}}";
        // The JSON part's Content-Length counts UTF-8 bytes, not characters, because the Japanese
        // name takes several bytes per character.
        server.enqueue(new MockResponse()
                .setHeader("Content-Type", "multipart/mixed; boundary=B")
                .setBody("--B\r\nContent-Type: application/json\r\nContent-Length: "
                        + json.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + json
                        + "\r\n--B\r\nContent-Type: application/octet-stream; name=日本語.eml\r\n"
                        + "Content-Transfer-Encoding: binary\r\nContent-Length: 3\r\n\r\nabc\r\n--B--\r\n"));

        FileDownloadRequest request = new FileDownloadRequest("token-1", 10);
        request.setFileId("9");
        // The request is given a download location in the cache directory but no file name of its
        // own.
        request.setFilePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl").getAbsolutePath());
        FileDownloadResponse response = request.run(RuntimeEnvironment.getApplication());

        // The response's file name and the saved file's final path segment both come from the name
        // parameter of the octet-stream part.
        assertEquals("日本語.eml", response.getFile().getName());
        assertEquals("日本語.eml", new File(response.getFile().getFilePath()).getName());
    }
}
