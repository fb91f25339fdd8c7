/*
 * Drives the cloud trash screen against the Cloud rule's server. Two photos are uploaded with the
 * signed-in token, moved to the trash by a media delete and listed by CloudTrashActivity's "Trash"
 * fragment. Tapping the first row opens a detail fragment in layout_change_fragment. Each of the
 * detail's footer buttons, confirmed in a dialog, either restores the photo or deletes it for
 * good. The outcome is checked on the server with a media search that includes trashed items, or
 * in the list's rows. Two tests recreate the activity first. One of them also holds back
 * background tasks, so the restore finishes while the list's page fetch is still pending.
 */
package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaDeleteSynchronousRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudTrashActivityTest {

    /**
     * Gives each test fresh files for the uploaded photos.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    /**
     * Set by openFirstTrashedPhoto and replaced after a recreate. detail() reads this field, so it
     * must point at the live activity.
     */
    private CloudTrashActivity activity;
    private ActivityController<CloudTrashActivity> controller;
    /** The person's token: the trash screen checks the sign-in first. */
    private static String token;

    @Before
    public void setUp() throws Exception {
        // Static so the static cloudPhotos can use it. Set again before each test.
        token = TestSupport.signIn();
    }

    @Test
    public void trashOpensItsListForTheAccount() {
        Intent intent = CloudTrashActivity.createIntent(RuntimeEnvironment.getApplication(), "account1");
        // A local that hides the field; this test never calls detail().
        CloudTrashActivity activity = Robolectric.buildActivity(CloudTrashActivity.class, intent).setup().get();

        boolean listShown = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // |= so any one CloudTrashListFragment among the fragments is enough.
            listShown |= fragment instanceof CloudTrashListFragment;
        }
        assertTrue(listShown);
    }

    /** Two photos in the cloud's trash; the trash screen lists them and a tap opens the first one's detail. */
    private void openFirstTrashedPhoto() throws Exception {
        // The server treats the account as a member before anything is uploaded.
        cloud.server.setMember(true);
        // Each photo uses its file name as its hash, so the two uploads differ in name, hash and
        // content.
        List<String> photos = List.of(uploadPhoto(folder, token, "a.jpg", "a.jpg"), uploadPhoto(folder, token, "b.jpg", "b.jpg"));
        // Deleting the two ids moves them to the trash, which is where cloudPhotos reports them as
        // ":trash".
        new MediaDeleteSynchronousRequest(token, 30000).addMediaIds(photos).run();
        controller = Robolectric.buildActivity(CloudTrashActivity.class,
                CloudTrashActivity.createIntent(RuntimeEnvironment.getApplication(), "account1")).setup();
        activity = controller.get();
        View list = activity.getSupportFragmentManager().findFragmentByTag("Trash").getView();
        RecyclerView rows = list.findViewById(R.id.recycler_view_3);
        // The rows arrive after setup, so the test polls for both before checking the empty
        // message and controls.
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("empty message shown", View.GONE, list.findViewById(R.id.main_area).getVisibility());
        TestSupport.assertEveryControlShows(list);
        // The tap goes to the row's middle_divider view.
        rows.getChildAt(0).findViewById(R.id.middle_divider).performClick();
        TestSupport.waitFor(() -> detail() != null && detail().getView() != null);
    }

    private Fragment detail() {
        // Found by container id. It is null once the detail has been removed, which the tests take
        // as the sign that a restore or delete has finished.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_change_fragment);
    }

    /** A tap on one of the detail's footer buttons, then on the confirm dialog's yes. */
    private void tapAndConfirm(int button) throws Exception {
        detail().getView().findViewById(button).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // title_2 is the confirm dialog's yes button.
        ShadowDialog.getLatestDialog().findViewById(R.id.title_2).performClick();
    }

    /** Uploads a photo of this name and hash with the token; returns its id on the cloud. */
    public static String uploadPhoto(TemporaryFolder folder, String token, String name, String hash) throws Exception {
        File photo = folder.newFile(name);
        // The content differs by name, e.g. "jpeg a.jpg" against "jpeg b.jpg".
        Files.write(photo.toPath(), ("jpeg " + name).getBytes());
        return ((BackupUploadResponse) new BackupUploadRequest(token, 30000).setFilePath(photo.getPath())
                .setName(name).setType(FileTypes.PHOTO).setHash(hash).setBackupDate(System.currentTimeMillis())
                .setUploadMode(BackupUploadRequest.MODE_MANUAL).run(RuntimeEnvironment.getApplication()))
                .getUploaded().getId();
    }

    /** The cloud's photos as "id:trash" or "id:live". */
    private static List<String> cloudPhotos() throws Exception {
        List<String> photos = new ArrayList<>();
        for (BackupMediaSearchResponse.Response.Media media : new BackupMediaSearchSynchronousRequest(
                token, 30000).setMediaType(List.of(FileTypes.PHOTO)).setGetTrash(true).run()
                .getResponse().getMediaList()) {
            photos.add(media.getMediaId() + (media.isMediaTrash() ? ":trash" : ":live"));
        }
        // Natural-order sort, so results compare the same whatever order the server returns them
        // in.
        photos.sort(null);
        return photos;
    }

    @Test
    public void detailRestoresThePhoto() throws Exception {
        openFirstTrashedPhoto();
        // The photo fills the screen under the detail's toolbar and footer.
        ImageView photo = detail().getView().findViewById(R.id.thumbnail);
        TestSupport.waitFor(() -> photo.getDrawable() != null);
        assertNotNull("no photo", photo.getDrawable());
        assertEquals(activity.findViewById(android.R.id.content).getHeight(), photo.getHeight());
        TestSupport.assertEveryControlShows(detail().getView());
        tapAndConfirm(R.id.second_view);
        TestSupport.waitFor(() -> detail() == null);
        // Of the two trashed photos, only the restored one is live; the other stays in the trash.
        assertEquals(1, cloudPhotos().stream().filter(p -> p.endsWith(":live")).count());
    }

    /** The phone turns on the detail; the photo restored there then leaves the trash list. */
    @Test
    public void afterATurnTheDetailRestoresThePhotoAndTheListDropsIt() throws Exception {
        openFirstTrashedPhoto();
        // Recreating rebuilds the activity, so the detail has to be found and waited for again.
        activity = controller.recreate().get();
        TestSupport.waitFor(() -> detail() != null && detail().getView() != null);
        tapAndConfirm(R.id.second_view);
        TestSupport.waitFor(() -> detail() == null);
        RecyclerView rows = activity.getSupportFragmentManager().findFragmentByTag("Trash").getView()
                .findViewById(R.id.recycler_view_3);
        // Starts at two rows; dropping to one shows the restored photo left the trash list.
        TestSupport.waitFor(() -> rows.getChildCount() == 1);
        assertEquals(1, rows.getChildCount());
    }

    /** The photo is restored while the turned list's first page is still on its way: the list reloads with the other photo. */
    @Test
    public void aRestoreDuringThePageFetchReloadsTheList() throws Exception {
        openFirstTrashedPhoto();
        List<Runnable> held = new ArrayList<>();
        // Background tasks are collected into held instead of running, so the test decides which
        // of them go.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        activity = controller.recreate().get();
        TestSupport.waitFor(() -> detail() != null && detail().getView() != null);
        tapAndConfirm(R.id.second_view);
        // The two held tasks are the turned list's page fetch and the restore. The restore, queued
        // after the confirm, is the last one.
        TestSupport.waitFor(() -> held.size() == 2);
        // Only the restore goes through; the page fetch stays on its way until the restore's answer.
        held.get(held.size() - 1).run();
        // Tasks run normally again. The held page fetch is never run by the test, so the single
        // row awaited next has to come from a fetch made after the restore.
        ShadowPausedAsyncTask.overrideExecutor(null);
        RecyclerView rows = activity.getSupportFragmentManager().findFragmentByTag("Trash").getView()
                .findViewById(R.id.recycler_view_3);
        TestSupport.waitFor(() -> detail() == null && rows.getChildCount() == 1);
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void detailDeletesThePhotoForGood() throws Exception {
        openFirstTrashedPhoto();
        tapAndConfirm(R.id.third_view);
        TestSupport.waitFor(() -> detail() == null);
        // The search includes trashed items, so a count of one means the deleted photo is gone
        // from the server entirely and only the other, still trashed, remains.
        assertEquals(1, cloudPhotos().size());
    }
}
