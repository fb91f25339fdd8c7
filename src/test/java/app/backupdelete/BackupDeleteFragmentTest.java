/*
 * Runs the backup delete screen against backups uploaded through
 * BackupDeviceListFragmentTest.upload under another device id. It then counts the server's files
 * with BackupFileSearchSynchronousRequest to see what the delete did. With the default non-member
 * account, it waits for the join page, confirms through the fragment's callback, and expects the
 * one upload to remain. After cloud.server.setMember(true), it ticks the SMS and calendar rows,
 * confirms with the dialog's Yes, and waits until none remain. Answers arrive later, so both tests
 * poll with waitFor.
 */
package app.backupdelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.status.DataDepositDeleteActivityBase;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchSynchronousRequest;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The delete screen sits behind the membership check. The stand-in's account is no member, so the
 * screen offers the join page and a confirmed delete removes nothing from the server; a member
 * (granted by the test) deletes what is ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDeleteFragmentTest {

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void nonMemberIsOfferedTheJoinPageAndNothingIsDeleted() throws Exception {
        // One SMS backup under another device id, so exactly 1 should be left afterwards.
        BackupDeviceListFragmentTest.upload(FileTypes.SMS, "imei-other");
        DataDepositDeleteActivityBase activity =
                Robolectric.buildActivity(DataDepositDeleteActivityBase.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The delete screen is taken to be the activity's first fragment.
        BackupDeleteFragment fragment = (BackupDeleteFragment) fm.getFragments().get(0);
        // The join page shows up in the delete fragment's parent manager once the membership
        // answer arrives.
        TestSupport.waitFor(() -> joinPage(fragment) != null);
        assertNotNull("no join page for a non-member", joinPage(fragment));
        assertEveryControlShows(fragment);

        // Taps delete, then calls onPositive(0, null) on the callback directly instead of going
        // through the dialog view.
        fragment.binding.titleText.performClick();
        fragment.getCallback().onPositive(0, null);
        // A fixed wait lets any request sent reach the server before the files are counted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // A count of 1 means the confirmed delete removed nothing for a non-member.
        assertEquals("backups left on the server", 1, new BackupFileSearchSynchronousRequest("test-token", 30000)
                .run().getResponse().getFileList().size());
    }

    /**
     * A member ticks another device's SMS and calendar backups, taps delete and confirms with
     * "Yes": both are gone from the cloud.
     */
    @Test
    public void memberDeletesAnotherDevicesTickedBackups() throws Exception {
        // Membership is set before the uploads and before the screen is built, so the screen sees
        // a member from the start.
        cloud.server.setMember(true);
        BackupDeviceListFragmentTest.upload(FileTypes.SMS, "imei-other");
        BackupDeviceListFragmentTest.upload(FileTypes.CALENDAR, "imei-other");
        DataDepositDeleteActivityBase activity =
                Robolectric.buildActivity(DataDepositDeleteActivityBase.class).setup().get();
        BackupDeleteFragment fragment =
                (BackupDeleteFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ViewGroup rows = fragment.binding.secondSection;
        // The rows are added later, so the loop waits until at least one exists.
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only the SMS and calendar rows are ticked, each by clicking its itemRoot.
            if (rows.getChildAt(i) instanceof StoreTargetSelectItemView row
                    && (row.getTarget() == BackupTarget.SMS || row.getTarget() == BackupTarget.CALENDAR)) {
                row.findViewById(R.id.itemRoot).performClick();
            }
        }
        assertEveryControlShows(fragment);
        // After ticking, titleText serves as the delete control and must be enabled.
        assertTrue("delete button disabled", fragment.binding.titleText.isEnabled());
        fragment.binding.titleText.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment3.TAG);
        // The dialog's title_2 view is taken as its positive choice. The label is checked so the
        // click lands on "Yes".
        TextView positive = confirm.getDialog().findViewById(R.id.title_2);
        assertEquals("Yes", positive.getText().toString());
        positive.performClick();
        // Polls until the server reports no files left for the token.
        TestSupport.waitFor(() -> backupsLeft() == 0);
        assertEquals("backups left on the server", 0, backupsLeft());
    }

    /** The screen scrolls: each control against the rest of the scrolled part, then the toolbar. */
    private static void assertEveryControlShows(BackupDeleteFragment fragment) {
        // The scrolled content and the footer are checked separately, as the comment above says.
        TestSupport.assertEveryControlShows(fragment.binding.scrollView.getChildAt(0));
        TestSupport.assertEveryControlShows(fragment.binding.footerSection.getRootLayout());
    }

    /**
     * Wraps the checked exception in an AssertionError, so the call can be used inside the waitFor
     * lambda.
     */
    private static int backupsLeft() {
        try {
            return new BackupFileSearchSynchronousRequest("test-token", 30000).run().getResponse().getFileList().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first join page in the parent manager, or null until one is added.
     */
    private static Fragment joinPage(BackupDeleteFragment fragment) {
        for (Fragment f : fragment.getParentFragmentManager().getFragments()) {
            if (f instanceof SmartPassJoinFragment) {
                return f;
            }
        }
        return null;
    }
}
