/*
 * Checks the share-to-backup flow under Robolectric against the cloud server held by the Cloud
 * rule. A single shared image opens the backup start fragment, and back closes the activity. Two
 * shared photos travel through the backup service to the cloud. Twenty-six oversized photos lead
 * to a capacity dialog whose add-storage button opens a page. Each test builds the activity from a
 * share intent, waits for the item row, ticks it and taps the start title. processStart then finds
 * the service start the activity recorded, and the test hands it to a service built by hand.
 */
package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.LaunchActivity;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.commons.BackupStatusMessageDialog;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.BackupProcessService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareBackupActivityTest {
    /**
     * The rule gives the tests a server whose membership flag they set and whose received photos
     * they read. JUnit requires a rule field to be public.
     */
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void sharedDataOpensTheBackupScreenAndBackLeaves() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        share.setClassName(RuntimeEnvironment.getApplication(), ShareBackupActivity.class.getName());

        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // fragment it adds is in place before the manager is queried.
        ShareBackupActivity activity = Robolectric.buildActivity(ShareBackupActivity.class, share).setup().get();

        // The start fragment is looked up directly in android.R.id.content, the root content
        // container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BackupStartFragment);
        // Back goes through the dispatcher, so any callback the activity registered runs. With the
        // start fragment as the only screen, back must end in finish.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A gallery's share of two photos finds the app; on the share screen the person ticks the
     * photos and starts: signed in, with membership granted by the test, both reach the cloud.
     */
    @Test
    public void twoSharedPhotosAreBackedUpToTheCloud() throws Exception {
        // Membership is granted before any screen or service talks to the server.
        cloud.server.setMember(true);
        // The phone: permissions granted, charging, on Wi-Fi, two photos in its media store, the backup service.
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Uri> photos = TestSupport.phoneWithPhotos("a.jpg", "b.jpg");
        ServiceController<BackupProcessService> service = Robolectric.buildService(BackupProcessService.class).create();
        // Registering this binder makes the activity's bindService connect to this same instance,
        // the one whose onStartCommand is driven by hand below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackupProcessService.class), service.get().onBind(null));

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
        // Resolves a multiple-image share against the manifest. Only LaunchActivity may answer it,
        // so the screen is then built the way LaunchActivity passes the share on.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(1, targets.size());
        assertEquals(LaunchActivity.class.getName(), targets.get(0).activityInfo.name);
        // As LaunchActivity hands a share on.
        ShareBackupActivity activity = Robolectric.buildActivity(ShareBackupActivity.class, new Intent(app, ShareBackupActivity.class)
                .setAction(share.getAction()).putExtras(share.getExtras())).setup().get();
        // The row isn't there right after setup, so the test polls with waitFor until it exists,
        // then ticks it.
        TestSupport.waitFor(() -> activity.findViewById(R.id.itemRoot) != null);
        activity.findViewById(R.id.itemRoot).performClick();
        BackupStartFragment screen = (BackupStartFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The shown price text doubles as the assertion message, so a failure reports what the
        // screen displayed.
        assertTrue(screen.binding.priceText.getText().toString(), screen.binding.priceText.getText().toString().endsWith(" 38B"));
        screen.binding.titleText.performClick();

        TestSupport.waitFor(() -> processStart(app) != null);
        // Robolectric only records started services, so the recorded intent is delivered by hand
        // with flags 0 and startId 1.
        service.get().onStartCommand(processStart(app), 0, 1);
        // Until both photos are up and the service's run has ended.
        TestSupport.waitFor(() -> TestSupport.cloudPhotos().size() == 2 && CloudBackupPrefs.getInstance(app).getBackupProcessRunning() != 2);
        List<String> uploaded = TestSupport.cloudPhotos();
        // The service is destroyed before the assertion, so a mismatch still leaves it torn down.
        service.destroy();
        // The list is compared in order, so the uploads must arrive in the order the photos were
        // shared.
        assertEquals(List.of("a.jpg", "b.jpg"), uploaded);
    }

    /** 26 shared photos of 2 GB, more than the cloud's 50 GB: the capacity dialog's add-storage button opens the storage page. */
    @Test
    public void photosBeyondTheFreeSpaceOfferMoreStorage() throws Exception {
        cloud.server.setMember(true);
        Application app = RuntimeEnvironment.getApplication();
        // The names run from p0.jpg to p25.jpg. Twenty-six photos of 2 GB each make 52 GB, which
        // exceeds the 50 GB cloud.
        String[] names = new String[26];
        for (int i = 0; i < names.length; i++) {
            names[i] = "p" + i + ".jpg";
        }
        ArrayList<Uri> photos = TestSupport.phoneWithPhotos(names);
        // As on a phone with scoped storage: no file path, and the media store's size, the largest the app uploads.
        ContentValues row = new ContentValues();
        row.putNull("_data");
        // 2L << 30 is 2 × 2^30 = 2,147,483,648 bytes. The long literal matters: 2 << 30 as an int
        // would give 2^31, which wraps to a negative value.
        row.put("_size", 2L << 30);
        for (Uri photo : photos) {
            app.getContentResolver().update(photo, row, null, null);
        }
        ShareBackupActivity activity = Robolectric.buildActivity(ShareBackupActivity.class, new Intent(app, ShareBackupActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.itemRoot) != null);
        activity.findViewById(R.id.itemRoot).performClick();
        ((BackupStartFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).binding.titleText.performClick();
        // The capacity dialog is found by its fragment tag, and only then are the latest dialog's
        // views read.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(BackupStatusMessageDialog.TAG) != null);
        // The view with id second is the dialog's button that must carry the add-storage label.
        TextView more = ShadowDialog.getLatestDialog().findViewById(R.id.second);
        assertEquals(app.getString(R.string.preview_result_message_dialog_7), more.getText().toString());
        more.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        // The null check turns a missing activity start into an assertion failure rather than a
        // NullPointerException.
        assertEquals("https://example.com/membership/storage", page == null ? null : page.getDataString());
    }

    /**
     * Scans every service start the shadow application recorded and returns the first with the
     * process-start action. It returns null while there is none, which lets waitFor keep polling.
     */
    private static Intent processStart(Application app) {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if ("com.lanretix.android.datadefend.service.ACTION_PROCESS_START".equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }
}
