/*
 * Uploads two backups from another device through the app's own upload request, opens the
 * device-selection activity under Robolectric, and checks the BackupDeviceListFragment it hosts.
 * Both tests follow the same path: upload, build the activity, take the manager's first fragment,
 * wait for the device rows, then click the first row's header so the row loads its backups. One
 * test counts the device and backup rows and checks that every control is visible. The other opens
 * the history dialog from the loaded row and checks that recreating the activity does not bring
 * the dialog back.
 */
package app.backupdelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.status.DataDepositConfirmSelectDeviceActivity;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.views.DataSmartPassSelectDeviceDataWithTargetsItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * The other-devices screen lists the device whose backups are on the cloud stand-in, and opening
 * its row loads that device's backups.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDeviceListFragmentTest {

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    /** One backup of the given type from another device, through the app's upload request. */
    static void upload(FileTypes type, String imei) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file is named after the enum constant, so SMS gives "SMS.dat". A second upload of
        // the same type overwrites that file before sending it.
        File file = new File(context.getCacheDir(), type.name() + ".dat");
        Files.write(file.toPath(), "backup data".getBytes());
        BackupUploadRequest request = new BackupUploadRequest("test-token", 30000);
        // The IMEI marks which device the backup belongs to. Both tests pass the same one, so the
        // screen has exactly one other device to list.
        request.setName(file.getName()).setDataCount(1).setType(type).setUploadMode("manual")
                .setIMEI(imei).setBackupDate(System.currentTimeMillis()).setFilePath(file.getPath());
        // The upload's outcome is checked here, so a failed upload fails at this point instead of
        // showing up later as a missing row.
        assertTrue("upload failed", request.run(context).isSuccess());
    }

    @Test
    public void listsTheDeviceAndLoadsItsBackups() throws Exception {
        // Both uploads use the same type and IMEI, so they belong to one device and one backup
        // row.
        upload(FileTypes.SMS, "imei-other");
        upload(FileTypes.SMS, "imei-other"); // two backups: the row links to its history
        DataDepositConfirmSelectDeviceActivity activity =
                Robolectric.buildActivity(DataDepositConfirmSelectDeviceActivity.class).setup().get();
        // This assumes the first fragment in the support manager is the device list; if it is not,
        // the cast throws ClassCastException.
        BackupDeviceListFragment fragment = (BackupDeviceListFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        // Rows are added only after the list loads, so the test waits for the first child before
        // it counts.
        TestSupport.waitFor(() -> fragment.binding.firstLayout.getChildCount() > 0);
        // There is one row, even after two uploads, because both uploads carry "imei-other".
        assertEquals("device rows", 1, fragment.binding.firstLayout.getChildCount());
        assertEveryControlShows(fragment);

        DataSmartPassSelectDeviceDataWithTargetsItemView row =
                (DataSmartPassSelectDeviceDataWithTargetsItemView) fragment.binding.firstLayout.getChildAt(0);
        // Clicking the header is what starts loading this device's backups, and row.isLoaded
        // reports when that has finished.
        row.findViewById(R.id.header).performClick();
        TestSupport.waitFor(row::isLoaded);
        assertTrue("device backups not loaded", row.isLoaded());
        // The two SMS backups appear as a single row under targetContainer, not as two.
        assertEquals("backup rows of the device", 1,
                ((ViewGroup) row.findViewById(R.id.targetContainer)).getChildCount());
        // Checked again after expansion, because the added backup rows lengthen the scrolled
        // content.
        assertEveryControlShows(fragment);
    }

    @Test
    public void historyDialogDoesNotStayEmptyAfterRotation() throws Exception {
        upload(FileTypes.SMS, "imei-other");
        upload(FileTypes.SMS, "imei-other");
        ActivityController<DataDepositConfirmSelectDeviceActivity> controller =
                Robolectric.buildActivity(DataDepositConfirmSelectDeviceActivity.class).setup();
        BackupDeviceListFragment fragment = (BackupDeviceListFragment)
                controller.get().getSupportFragmentManager().getFragments().get(0);
        TestSupport.waitFor(() -> fragment.binding.firstLayout.getChildCount() > 0);
        DataSmartPassSelectDeviceDataWithTargetsItemView row =
                (DataSmartPassSelectDeviceDataWithTargetsItemView) fragment.binding.firstLayout.getChildAt(0);
        row.findViewById(R.id.header).performClick();
        TestSupport.waitFor(row::isLoaded);
        // Clicking text3 on a loaded row opens the history dialog. The dialog is looked up by the
        // fragment class's simple name, used as its tag.
        row.findViewById(R.id.text3).performClick();
        // Idling the main looper runs the pending fragment transaction, so the dialog can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        String tag = BackupDeviceListFragment.class.getSimpleName();
        assertNotNull("history dialog", controller.get().getSupportFragmentManager().findFragmentByTag(tag));

        // recreate() destroys the activity and builds a new one, and the fragment manager restores
        // fragments from saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Its rows were handed over by reference and are gone: the dialog must not come back empty.
        assertNull("empty history dialog", controller.get().getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** The screen scrolls: each control against the rest of the scrolled part, then the toolbar. */
    private static void assertEveryControlShows(BackupDeviceListFragment fragment) {
        // Only the scroll view's single child is checked, so a control is judged against the full
        // scrolled content, not just the visible window.
        TestSupport.assertEveryControlShows(fragment.binding.scrollView.getChildAt(0));
        // The footer sits outside the scroll view, so it is checked on its own.
        TestSupport.assertEveryControlShows(fragment.binding.footerSection.getRootLayout());
    }

}
