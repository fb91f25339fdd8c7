/*
 * Checks that a cloud backup run started under a code keeps each module's result. A run for the
 * image module is started, its counts and sizes are saved, and a read through the prefs singleton
 * returns them. It also shows that a run with successes becomes the module's latest backup, and
 * that an unknown code reads as null.
 */
package com.lanretix.android.welsavio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.backup.modules.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupPrefsTest {

    @Test
    public void aRunsModuleResultIsStoredAndReadBackWithItsStatus() {
        Context context = RuntimeEnvironment.getApplication();
        // The run code is the current time in milliseconds as a string, and getCloudBackupTime
        // later returns this same string.
        String code = String.valueOf(System.currentTimeMillis());
        CloudBackupPrefs.getInstance(context).startBackup(code, Collections.singletonList(ModuleType.IMAGE),
                BackupStatus.StorageType.CLOUD, BackupStatus.BackupType.MANUAL_BACKUP);
        // The result arguments start with success count 3, failed 1 and total 4, followed by
        // sizes. The success size 300 is read back below.
        CloudBackupPrefs.getInstance(context).saveCloudBackupResult(BackupStatus.BackupType.MANUAL_BACKUP, code,
                ModuleType.IMAGE, new BackupResult(3, 1, 4, 300L, 400L, 300L, 400L));

        CloudBackupPrefs prefs = CloudBackupPrefs.getInstance(context);
        BackupResult result = prefs.loadCloudBackupInfoWithResults(BackupStatus.BackupType.MANUAL_BACKUP, code)
                .getResult(ModuleType.IMAGE);
        assertEquals(3, result.getSuccessCount());
        assertEquals(1, result.getFailedCount());
        assertEquals(4, result.getTotalCount());
        assertEquals(300L, result.getSuccessSize());
        // A backup with successes becomes the module's latest one.
        assertEquals(code, prefs.getCloudBackupTime(ModuleType.IMAGE));
        // An unknown run has no status.
        assertNull(prefs.loadCloudBackupInfoWithResults(BackupStatus.BackupType.MANUAL_BACKUP, "1"));
    }
}
