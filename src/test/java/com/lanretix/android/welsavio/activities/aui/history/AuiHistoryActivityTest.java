/*
 * Uploads address-book backups to the Cloud rule's server with the synchronous upload request,
 * then opens AuiHistoryActivity and checks its rows. With two backups, the header layout holds one
 * ViewAuiHistoryListItem per backup, newest first. Each row carries its backup's id and shows its
 * contact count, and the body layout stays gone. With a single backup the header stays empty and
 * the body layout shows instead. The upload helpers are public and static, and they always send
 * TOKEN.
 */
package com.lanretix.android.welsavio.activities.aui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrUploadSynchronousRequest;
import com.lanretix.android.welsavio.views.ViewAuiHistoryListItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The address-book history lists each backup held on the cloud, with its contact count. */
@RunWith(RobolectricTestRunner.class)
public class AuiHistoryActivityTest {
    /** The token the test's own uploads carry; the cloud stand-in keeps one store for all. */
    public static final String TOKEN = "token-1";

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    /** Uploads an address-book backup of count contacts and returns its id. */
    public static String upload(int count) throws Exception {
        // Every call rewrites the same cache file, so successive uploads send the same three
        // bytes. Only the count and the returned id tell the backups apart.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "address.zip");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        return upload(source, count);
    }

    /** Uploads source as an address-book backup of count contacts and returns its id. */
    public static String upload(File source, int count) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackupAddrUploadRequest upload = new BackupAddrUploadRequest(context);
        upload.setAuToken(TOKEN);
        upload.setFilePath(source.getPath());
        upload.setName("address.zip");
        upload.setDataCount(count);
        // The count set just above is the number the history row later shows. The test checks it
        // with contains on each row's text_view1.
        upload.setType(FileTypes.ADDRESS_BOOK2);
        upload.setUploadMode(BackupAddrUploadRequest.MODE_MANUAL);
        // Waits up to the 30000 passed in. The returned id is what a row reports through
        // getAddressId.
        return new BackupAddrUploadSynchronousRequest(upload, 30000).run().getUploaded().getId();
    }

    @Test
    public void listsEachAddressBookBackupWithItsCount() throws Exception {
        String first = upload(3);
        String second = upload(5);

        AuiHistoryActivity activity = Robolectric.buildActivity(AuiHistoryActivity.class).setup().get();
        // The rows arrive after setup, so the test polls for both before asserting.
        TestSupport.waitFor(() -> activity.binding.headerLayout.getChildCount() == 2);

        assertEquals(2, activity.binding.headerLayout.getChildCount());
        assertEquals(View.GONE, activity.binding.bodyLayout.getVisibility());
        // Newest first: the first row is the current backup.
        String[] ids = {second, first};
        String[] counts = {"5", "3"};
        for (int i = 0; i < 2; i++) {
            ViewAuiHistoryListItem row = (ViewAuiHistoryListItem) activity.binding.headerLayout.getChildAt(i);
            assertEquals(ids[i], row.getAddressId());
            // A nonzero left edge would mean the rows were laid out next to each other rather than
            // stacked.
            assertEquals("rows side by side", 0, row.getLeft());
            String count = ((TextView) row.findViewById(R.id.text_view1)).getText().toString();
            // contains rather than equals, since the text may carry more than the bare number. The
            // two counts, "5" and "3", can't match each other's rows.
            assertTrue(count, count.contains(counts[i]));
        }
        // The rows scroll under the toolbar: each part checked on its own.
        TestSupport.assertEveryControlShows(activity.binding.scrollView.getChildAt(0));
        TestSupport.assertEveryControlShows(activity.binding.bottomBar.getRoot());
    }

    @Test
    public void theOnlyBackupIsTheCurrentOneSoNoPastDataShows() throws Exception {
        upload(3);

        AuiHistoryActivity activity = Robolectric.buildActivity(AuiHistoryActivity.class).setup().get();
        // With one backup the wait is for the body layout, not for rows, since no row is expected.
        TestSupport.waitFor(() -> activity.binding.bodyLayout.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.binding.bodyLayout.getVisibility());
        assertEquals(0, activity.binding.headerLayout.getChildCount());
    }
}
