/*
 * Robolectric tests for the process-error screens. One test puts a MediaErrorFragment in a bare
 * activity and checks that its text view shows the code passed in its arguments. Two tests record
 * an automatic cloud backup in CloudBackupPrefs, open ProcessErrorActivity for the address book
 * the same way the app does, and look through every view for the rejected entry or the section
 * header.
 */
package errors;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.processerror.ProcessErrorActivity;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProcessErrorFragmentTest {

    @Test
    public void showsTheCodeTheErrorScreenHandsIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("key_code", "E01101");
        // The fragment's root view is a TextView, which is why getView is cast directly.
        ProcessErrorFragment fragment = new MediaErrorFragment();
        fragment.setArguments(args);
        // commitNow creates the view before returning, so the assertion can read it straight away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertTrue(((TextView) fragment.getView()).getText().toString().contains("E01101"));
    }

    @Test
    public void addressBookErrorScreenListsTheRejectedEntries() {
        // An automatic backup stored an address-book entry the server rejected.
        String code = String.valueOf(System.currentTimeMillis());
        CloudBackupPrefs prefs = CloudBackupPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveBackupInfo(code, BackupStatus.StorageType.CLOUD, BackupStatus.BackupType.AUTO_BACKUP);
        // The rejected entry is recorded against the same backup type and code, under the
        // address-book module.
        prefs.markValid(BackupStatus.BackupType.AUTO_BACKUP, code, ModuleType.ADDRESS_BOOK,
                BackupStatus.ErrorType.VALID_STR_ERROR, "Taro Yamada");

        ProcessErrorActivity screen = openAddressBookErrorScreen(code);

        assertTrue("rejected entry not listed", shows(screen.getWindow().getDecorView(), "Taro Yamada"));
    }

    @Test
    public void addressBookErrorScreenWithNoRejectedEntriesStillShowsItsHeader() {
        // The backup is stored, but no rejected entry is left to list.
        String code = String.valueOf(System.currentTimeMillis());
        CloudBackupPrefs.getInstance(RuntimeEnvironment.getApplication())
                .saveBackupInfo(code, BackupStatus.StorageType.CLOUD, BackupStatus.BackupType.AUTO_BACKUP);

        ProcessErrorActivity screen = openAddressBookErrorScreen(code);

        // The header is formatted from the same resources the screen uses, with the address book's
        // name inserted.
        String header = screen.getString(R.string.backup_list_status_header, screen.getString(BackupTarget.ADDRESS_BOOK.getName()));
        assertTrue("header not shown", shows(screen.getWindow().getDecorView(), header));
    }

    /** Opens the address book's error screen of the automatic cloud backup with this code, as the app does. */
    private static ProcessErrorActivity openAddressBookErrorScreen(String code) {
        // A plain activity acts as the launching screen.
        Activity latest = Robolectric.buildActivity(Activity.class).setup().get();
        ProcessErrorActivity.startActivity(latest, BackupStatus.StorageType.CLOUD, BackupStatus.BackupType.AUTO_BACKUP,
                code, ModuleType.ADDRESS_BOOK);
        // The intent that startActivity produced is used to build the real error screen.
        Intent opened = Shadows.shadowOf(latest).getNextStartedActivity();
        ProcessErrorActivity screen = Robolectric.buildActivity(ProcessErrorActivity.class, opened).setup().get();
        // The looper is idled so that posted list loading finishes before the views are searched.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * The search is depth first and matches a substring, so the text also counts when it sits
     * inside a longer label.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
