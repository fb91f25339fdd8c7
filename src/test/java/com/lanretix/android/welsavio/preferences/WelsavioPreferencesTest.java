/*
 * Checks the app preferences for auto backup targets and the calendar support file. Targets read
 * back as int values, 1 for on and 0 for off, even when the value was stored as a boolean. Targets
 * with no auto backup key read as 0. The calendar test parses a JSON document with Gson and saves
 * it with the current time. It then checks that a listed account is recognised and that no refresh
 * is due.
 */
package com.lanretix.android.welsavio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.connection.file.CalendarSupportInfoResponse;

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
        // Enabling IMAGE leaves VIDEO untouched, so each target is stored under its own key.
        assertEquals(1, prefs.getAutoBackupTargetValue(BackupTarget.IMAGE));
        assertEquals(0, prefs.getAutoBackupTargetValue(BackupTarget.VIDEO));
        // Targets without an auto-backup key read as off.
        assertEquals(0, prefs.getAutoBackupTargetValue(BackupTarget.BOOKMARK));
    }

    @Test
    public void aTargetStoredAsABooleanIsConvertedToTheIntSetting() {
        Context context = RuntimeEnvironment.getApplication();
        // A boolean is written straight into the "app" preferences file under target_auto_video.
        // getAutoBackupTargetValue must turn this stored form into the int 1.
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("target_auto_video", true).commit();

        assertEquals(1, WelsavioPreferences.getInstance(context).getAutoBackupTargetValue(BackupTarget.VIDEO));
    }

    @Test
    public void aCalendarSupportFileWithEmptyListsIsSavedWhole() {
        // The calendar support file as the server may send it: some lists empty. It is read as the
        // app reads it.
        CalendarSupportInfoResponse response = new Gson().fromJson("{\"callendar\": {"
                + "\"body_callendar_account\": [\"LOCAL\"], \"no_backup_callendar_display_name\": [],"
                + " \"restore_search\": [], \"restore_ignore\": [], \"multi_account\": [],"
                + " \"holiday_callendars_display\": [], \"holiday_callendars_models\": []},"
                + " \"support\": {\"no_support\": [], \"no_sdslot_cardreader\": [], \"no_sdslot_rootsearch\": []}}",
                CalendarSupportInfoResponse.class);
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(RuntimeEnvironment.getApplication());

        // The time passed is the save time from which the refresh interval is counted, so passing
        // now means no refresh is due yet.
        prefs.saveCalendarSupportInfo(response, System.currentTimeMillis());

        // LOCAL is the only entry of body_callendar_account in the parsed JSON, so this account is
        // recognised.
        assertTrue(prefs.isBodyCallendarAccount("LOCAL"));
        // Saved to its end: the file is not fetched again until its interval has passed.
        assertFalse(prefs.needsCalendarSupportRefresh());
    }
}
