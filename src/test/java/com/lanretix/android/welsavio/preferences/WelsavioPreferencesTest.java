package com.lanretix.android.welsavio.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelsavioPreferencesTest {

    @Test
    public void autoBackupTargetIsWrittenAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        WelsavioPreferences.getInstance(context).setAutoBackupTargetEnabled(BackupTarget.IMAGE, true);

        WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        assertEquals(1, prefs.getAutoBackupTargetValue(BackupTarget.IMAGE));
        assertEquals(0, prefs.getAutoBackupTargetValue(BackupTarget.VIDEO));
        // Targets without an auto-backup key read as off.
        assertEquals(0, prefs.getAutoBackupTargetValue(BackupTarget.BOOKMARK));
    }

    @Test
    public void aTargetStoredAsABooleanIsConvertedToTheIntSetting() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("target_auto_video", true).commit();

        assertEquals(1, WelsavioPreferences.getInstance(context).getAutoBackupTargetValue(BackupTarget.VIDEO));
    }
}
