package com.lanretix.android.welsavio.activities.aui.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryActivityTest;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrSearchSynchronousRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Deleting the address-book backup through its screen removes it from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class AuiDeleteActivityTest {

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    /** The current backup's id stands for the whole address book: the past backup goes too. */
    @Test
    public void confirmedDeleteRemovesEveryAddressBookBackupFromTheCloud() throws Exception {
        AuiHistoryActivityTest.upload(3);
        // A second upload, so that a past backup exists besides the current one.
        AuiHistoryActivityTest.upload(4);

        AuiDeleteActivity activity = deleteConfirmed();

        assertEquals(View.VISIBLE, activity.binding.completeLayout.getVisibility());
        // Asks the cloud directly, not the screen. An empty list shows that the past backup was
        // deleted too.
        assertTrue(new BackupAddrSearchSynchronousRequest(AuiHistoryActivityTest.TOKEN, 30000).run()
                .getResponse().getFileList().isEmpty());
    }

    @Test
    public void backOnTheCompletionScreenLeaves() throws Exception {
        AuiHistoryActivityTest.upload(3);
        AuiDeleteActivity activity = deleteConfirmed();

        // Both key events are sent because Android handles Back on key-up, after a matching
        // key-down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNothingOnTheCloudItSaysSoAndLeaves() throws Exception {
        // Nothing is uploaded here, so the lookup finds no backup and the screen shows its notice
        // dialog.
        AuiDeleteActivity activity = Robolectric.buildActivity(AuiDeleteActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment3.TAG) != null);
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment3.TAG);
        // This is the dialog's positive text, as in deleteConfirmed; tapping it closes the screen.
        alert.getDialog().findViewById(R.id.title_2).performClick();

        assertTrue(activity.isFinishing());
        // The screen closes without the completion view ever showing.
        assertEquals(View.GONE, activity.binding.completeLayout.getVisibility());
    }

    /** Opens the delete screen, taps delete and confirms it; returns once the completion screen shows. */
    private static AuiDeleteActivity deleteConfirmed() throws Exception {
        AuiDeleteActivity activity = Robolectric.buildActivity(AuiDeleteActivity.class).setup().get();
        // A statusCode of 0 is taken as the sign that the screen's lookup has finished.
        TestSupport.waitFor(() -> activity.statusCode == 0);
        TestSupport.assertEveryControlShows(activity.getWindow().getDecorView());
        activity.binding.deleteButton.performClick();
        // Runs the fragment transaction that shows the confirm dialog, so that findFragmentByTag
        // can find it.
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment3.TAG);
        // Its positive button is the "third" text of the dialog's layout.
        confirm.getDialog().findViewById(R.id.title_2).performClick();
        // The delete runs in the background. The completion view turns visible only once it is
        // done, waiting at most ten seconds.
        TestSupport.waitFor(() -> activity.binding.completeLayout.getVisibility() == View.VISIBLE);
        return activity;
    }
}
