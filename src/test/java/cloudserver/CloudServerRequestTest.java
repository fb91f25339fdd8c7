/*
 * Runs the app's backup request classes end to end against the local cloud API server that the
 * Cloud rule makes reachable. It covers an address-book round trip (upload, search, download),
 * deleting a past address-book backup by its id, a download when nothing is stored, and a photo
 * whose file name is not ASCII. Source files are written into a TemporaryFolder, and each restore
 * goes to a new "restore" folder inside it. Each request is a synchronous class whose run call
 * returns the parsed response on the test thread.
 */
package cloudserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryActivityTest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDeleteSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrUploadResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrUploadSynchronousRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The app's own address-book backup requests against the local cloud API server, found through
 * the welsavio.cloud.baseUrl setting.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServerRequestTest {

    /**
     * Every request in these tests sends this same token.
     */
    private static final String TOKEN = "token-1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void uploadThenSearchThenDownloadGivesTheBytesBack() throws Exception {
        // The vCard uses CRLF line ends and is compared byte for byte at the end, so any change to
        // its encoding or line ends fails the test.
        byte[] vcard = "BEGIN:VCARD\r\nFN:Taro\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8);
        File source = folder.newFile("address.vcf");
        Files.write(source.toPath(), vcard);

        BackupAddrUploadRequest upload = new BackupAddrUploadRequest(context);
        upload.setAuToken(TOKEN);
        upload.setFilePath(source.getPath());
        upload.setName("address.vcf");
        // The same IMEI and type are set on the download below, so the download asks for this
        // upload.
        upload.setIMEI("imei-1");
        upload.setDataCount(1);
        upload.setType(FileTypes.ADDRESS_BOOK2);
        upload.setUploadMode(BackupAddrUploadRequest.MODE_MANUAL);
        // The 30000 is passed as given, and run() blocks until a response is parsed.
        BackupAddrUploadResponse uploaded = new BackupAddrUploadSynchronousRequest(upload, 30000).run();
        assertTrue(uploaded.isSuccess());

        BackupAddrSearchResponse found = new BackupAddrSearchSynchronousRequest(TOKEN, 30000).run();
        assertTrue(found.isSuccess());
        // Only one address book was uploaded in this test, so the first list entry is that upload.
        BackupFileSearchResponse.Response.File file = found.getResponse().getFileList().get(0);
        assertEquals(uploaded.getUploaded().getId(), file.getFileId());
        assertEquals("address.vcf", file.getFileName());
        // The size is compared with the UTF-8 byte count of the vCard, not its character count.
        assertEquals(vcard.length, file.getFileBytes());

        BackupAddrDownloadRequest download = new BackupAddrDownloadRequest(context);
        download.setAuToken(TOKEN);
        download.setIMEI("imei-1");
        download.setType(FileTypes.ADDRESS_BOOK2);
        download.setDownLoadDirPath(folder.newFolder("restore").getPath());
        BackupAddrDownloadResponse restored = new BackupAddrDownloadSynchronousRequest(download, 30000).run();
        assertTrue(restored.isSuccess());
        // The data count comes back as the string "1", matching setDataCount(1) on the upload.
        assertEquals("1", restored.getTopFileInfo().getDataCont());
        // The restored file is found by the name it was uploaded under, then read back whole.
        String path = restored.getDownloadedFilePath("address.vcf");
        assertArrayEquals(vcard, Files.readAllBytes(new File(path).toPath()));
    }

    /** A past address-book backup's delete by its own id (the history screen's) leaves the current one. */
    @Test
    public void deletingAPastAddressBookBackupKeepsTheCurrentOne() throws Exception {
        // Two address-book backups are stored through the history test's helper, each returning
        // the address id used below.
        String past = AuiHistoryActivityTest.upload(3);
        String current = AuiHistoryActivityTest.upload(5);
        // Only the past backup's address id is given to the delete request.
        assertTrue(new BackupDeleteSynchronousRequest(TOKEN, 30000).setAddressId(past).run().isSuccess());

        List<BackupFileSearchResponse.Response.File> left =
                new BackupAddrSearchSynchronousRequest(TOKEN, 30000).run().getResponse().getFileList();
        assertEquals(1, left.size());
        // Exactly one backup remains, and its address id is the current one's.
        assertEquals(current, left.get(0).getAddressId());
    }

    @Test
    public void downloadWithNothingHeldReportsTheApiError() throws Exception {
        // Only the token and a target directory are set; no IMEI or type is given.
        BackupAddrDownloadRequest download = new BackupAddrDownloadRequest(context);
        download.setAuToken(TOKEN);
        download.setDownLoadDirPath(folder.newFolder("restore").getPath());
        BackupAddrDownloadResponse response = new BackupAddrDownloadSynchronousRequest(download, 30000).run();
        assertFalse(response.isSuccess());
        // The failure keeps the API's own code string "01101" in code, and there is no top file
        // info to read.
        assertEquals("01101", response.code);
        assertNull(response.getTopFileInfo());
    }

    /** A photo with a Japanese name goes up and comes back down whole. */
    @Test
    public void aPhotoWithAJapaneseNameComesBackWhole() throws Exception {
        // Seven fixed bytes, compared whole after the round trip.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File source = folder.newFile("花火.jpg");
        Files.write(source.toPath(), photo);
        // The upload is built as a chain and sent by run(context), which returns the response with
        // the new file's id.
        BackupUploadResponse uploaded = new BackupUploadRequest(TOKEN, 30000).setType(FileTypes.PHOTO)
                .setName("花火.jpg").setFilePath(source.getPath()).setUploadMode(BackupUploadRequest.MODE_MANUAL)
                .setBackupDate(System.currentTimeMillis()).run(context);
        assertTrue(uploaded.isSuccess());

        BackupDownloadSynchronousRequest download = new BackupDownloadSynchronousRequest(TOKEN, 30000);
        // The download names the photo by the id the upload response returned.
        download.setMediaId(uploaded.getUploaded().getId());
        download.setFilePath(folder.newFolder("restore").getPath());
        BackupDownloadResponse restored = download.run(context);

        assertTrue(restored.isSuccess());
        // The name must come back exactly as sent, so it survives the round trip both ways.
        assertEquals("花火.jpg", restored.getDownloadFile().getName());
        assertArrayEquals(photo, Files.readAllBytes(new File(restored.getDownloadFile().getFilePath()).toPath()));
    }
}
