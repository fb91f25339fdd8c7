/*
 * Records in CloudBackupPrefs a manual cloud backup run over the address book and the calendar,
 * saving a result only for the address book. It then shows BackupResultFragment for that run in a
 * plain AppCompatActivity. The fragment is given a BRTargetFileInfo naming both modules. One row
 * is expected in buttonLayout per chosen module, two in all, even though only one module has a
 * saved result.
 */
package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.backup.modules.ModuleType;

import app.ui.binding.ScrollContentBinding2;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.ModuleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackupResultFragmentTest {

    @Test
    public void finishedBackupListsEachChosenTargetOfTheRun() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The process code ties startBackup, saveCloudBackupResult and the fragment to the same
        // run. The current time in milliseconds, as text, is used for it.
        String processCode = String.valueOf(System.currentTimeMillis());
        CloudBackupPrefs prefs = CloudBackupPrefs.getInstance(activity);
        prefs.startBackup(processCode, Arrays.asList(ModuleType.ADDRESS_BOOK, ModuleType.CALENDAR),
                BackupStatus.StorageType.CLOUD, BackupStatus.BackupType.MANUAL_BACKUP);
        prefs.saveCloudBackupResult(BackupStatus.BackupType.MANUAL_BACKUP, processCode, ModuleType.ADDRESS_BOOK,
                new BackupResult(3, 0, 3, 300L, 300L, 0L, 0L));

        BRTargetFileInfo chosen = new BRTargetFileInfo();
        chosen.putInfo(ModuleType.ADDRESS_BOOK, ModuleHelper.createBRInfoWithData(ModuleType.ADDRESS_BOOK, 300L, 3));
        chosen.putInfo(ModuleType.CALENDAR, ModuleHelper.createBRInfoWithData(ModuleType.CALENDAR, 100L, 1));
        BackupResultFragment fragment = BackupResultFragment.newInstance(5, processCode, false, chosen, new Bundle());
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup rows = ScrollContentBinding2.bind(fragment.getView()).buttonLayout;
        assertEquals(2, rows.getChildCount());
    }
}
