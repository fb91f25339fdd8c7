/*
 * Runs the SD calendar backup and restore through ProcessHost on a worker thread, against a
 * calendar provider registered under the CalendarContract authority and an external files dir
 * marked removable inside a temporary card folder. setUp saves six static fields, clears the three
 * AccountPreferences ones, sets the default backup mode, grants calendar permissions and writes
 * the account setting; tearDown writes every saved value back. Each test fills the provider, runs
 * SD_BACKUP, SD_RESTORE or both, then queries the provider. The checks are: both events return
 * after the provider is emptied, restoring over itself does not duplicate an untitled event,
 * private access and lastDate survive, and a Calendar.json cut off mid-event restores no calendar
 * and leaves no calendar_temp_ file in the cache.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import app.backup.modules.ModuleType;
import app.backup2.BackupFolders;
import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;
import app.contacts.AccountPreferences;
import app.contacts.BaseStorageUtility;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.FakeCalendarProvider;
import com.lanretix.android.welsavio.activities.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The SD calendar backup and restore as the process service runs them: a ProcessHost for CALENDAR
 * on a worker thread, writing Calendar.json to the removable card and reading it back.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSdBackupTest {
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();
    /** Static state the run changes: calendar account settings and the card paths and mode found. */
    private static final Class<?>[] OWNERS = {AccountPreferences.class, AccountPreferences.class, AccountPreferences.class,
            BaseStorageUtility.class, BaseStorageUtility.class, BaseStorageUtility.class};
    private static final String[] FIELDS = {"primaryPref", "secondaryPref", "tertiaryPref",
            "removableSDPath", "internalStoragePath", "backupMode"};
    private final Object[] saved = new Object[FIELDS.length];

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ContentResolver resolver;
    private File card;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < FIELDS.length; i++) {
            saved[i] = ReflectionHelpers.getStaticField(OWNERS[i], FIELDS[i]);
        }
        // Only the three account-preference fields are cleared to null here. The card paths keep
        // their saved values, and the mode is set by the next line.
        for (int i = 0; i < 3; i++) {
            ReflectionHelpers.setStaticField(OWNERS[i], FIELDS[i], null);
        }
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);
        app = RuntimeEnvironment.getApplication();
        // Reading and writing the provider both need these two permissions granted on the shadow
        // application.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // This model's phone calendar account, as the calendar settings file gives it.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("callendar_account",
                "[{\"name\":\"me@example.com\",\"type\":\"\",\"model\":\"" + AccountPreferences.getDeviceModel() + "\"}]").commit();
        // The provider is registered under CalendarContract.AUTHORITY, so the resolver's Events
        // and Calendars URIs reach it.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        resolver = app.getContentResolver();
        // A removable card holding the app's files dir (Robolectric adds Android/data/<pkg> below
        // the public dir, so the public dir sits at the card's app files dir).
        card = folder.newFolder("card");
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(card, "Android/data/" + app.getPackageName() + "/files").toPath());
        // This dir now lies under the card, and it is created because it must exist before it is
        // marked removable.
        File appFiles = app.getExternalFilesDir(null);
        appFiles.mkdirs();
        // Marking it removable is what makes this dir count as removable storage for the run.
        ShadowEnvironment.setExternalStorageRemovable(appFiles, true);
    }

    @After
    public void tearDown() {
        for (int i = 0; i < FIELDS.length; i++) {
            ReflectionHelpers.setStaticField(OWNERS[i], FIELDS[i], saved[i]);
        }
    }

    private void run(BaseProcess.ProcessType type) throws InterruptedException {
        // The process type travels in the request through setCallback and is read back with
        // getProcessType when the host runs.
        ScanRequest request = ScanRequest.newBuilder().setPolicy(ModuleType.CALENDAR)
                .setListener(ProcessHost.ProcessMode.Manual).setCallback(type).setTag("calendar").build();
        ProcessHost host = new ProcessHost(app, request);
        // The service runs processes off the main thread, and ProcessHost refuses the main thread.
        Thread worker = new Thread(() -> host.setProcessType(request.getProcessType()));
        worker.start();
        // The join waits at most 20 s, so a hung process fails the assertion instead of hanging
        // the suite.
        worker.join(20000);
        assertFalse("process still running", worker.isAlive());
    }

    /**
     * Arguments alternate key and value, and every value is stored as a String. For example,
     * ("calendar_id", 5L) stores "5". The new row id is parsed from the last path segment of the
     * returned Uri; an odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private long insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return Long.parseLong(resolver.insert(uri, values).getLastPathSegment());
    }

    private void addEvent(long calendarId, String title, long start) {
        // Each event lasts one hour: dtend is start plus 3,600,000 ms.
        insert(CalendarContract.Events.CONTENT_URI, "account_name", "me@example.com", "account_type", "",
                "calendar_id", calendarId, "title", title, "dtstart", start, "dtend", start + 3_600_000L,
                "eventTimezone", "UTC", "accessLevel", 0, "hasAlarm", 0, "allDay", 0);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Sorting by dtstart gives a fixed order, so titles can be compared as an array.
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{"title"}, null, null, "dtstart")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    private int calendars() {
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void backupToCardThenRestoreIntoEmptiedProviderBringsBothEventsBack() throws Exception {
        // The calendar's account name and empty type match the account written to the preferences
        // in setUp.
        long calendarId = insert(CalendarContract.Calendars.CONTENT_URI, "account_name", "me@example.com", "account_type", "",
                "calendar_displayName", "Mine", "name", "Mine", "calendar_color", 0xff00ff00,
                "calendar_access_level", 700, "calendar_timezone", "UTC", "sync_events", 1);
        // Dentist starts at 1,700,000,000,000 ms, before Haircut at 1,700,100,000,000 ms, so it
        // comes back first.
        addEvent(calendarId, "Dentist", 1_700_000_000_000L);
        addEvent(calendarId, "Haircut", 1_700_100_000_000L);

        run(BaseProcess.BaseProcessType.SD_BACKUP);
        // Both tables are emptied, so any row present after the restore must have come from the
        // card.
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        run(BaseProcess.BaseProcessType.SD_RESTORE);

        // Only one calendar is re-created, not one per event.
        assertEquals(1, calendars());
        assertArrayEquals(new Object[]{"Dentist", "Haircut"}, titles().toArray());
    }

    private long addCalendar() {
        // Uses the same calendar values as the first test's inline insert.
        return insert(CalendarContract.Calendars.CONTENT_URI, "account_name", "me@example.com", "account_type", "",
                "calendar_displayName", "Mine", "name", "Mine", "calendar_color", 0xff00ff00,
                "calendar_access_level", 700, "calendar_timezone", "UTC", "sync_events", 1);
    }

    @Test
    public void restoringOverTheBackedUpEventsAddsNoCopyOfAnUntitledOne() throws Exception {
        long calendarId = addCalendar();
        addEvent(calendarId, "Dentist", 1_700_000_000_000L);
        // This event has no title column at all.
        insert(CalendarContract.Events.CONTENT_URI, "account_name", "me@example.com", "account_type", "",
                "calendar_id", calendarId, "dtstart", 1_700_100_000_000L, "dtend", 1_700_103_600_000L,
                "eventTimezone", "UTC", "accessLevel", 0, "hasAlarm", 0, "allDay", 0);

        run(BaseProcess.BaseProcessType.SD_BACKUP);
        // The restore runs without clearing the provider, so it restores onto events it just
        // backed up.
        run(BaseProcess.BaseProcessType.SD_RESTORE);

        // Still two events: neither the titled nor the untitled one gained a copy.
        assertEquals(2, titles().size());
    }

    @Test
    public void aPrivateEventIsRestoredPrivate() throws Exception {
        long calendarId = addCalendar();
        // The event is stored with ACCESS_PRIVATE, which must come back unchanged after the
        // emptied provider is restored.
        insert(CalendarContract.Events.CONTENT_URI, "account_name", "me@example.com", "account_type", "",
                "calendar_id", calendarId, "title", "Doctor", "dtstart", 1_700_000_000_000L, "dtend", 1_700_003_600_000L,
                "eventTimezone", "UTC", "accessLevel", CalendarContract.Events.ACCESS_PRIVATE, "hasAlarm", 0, "allDay", 0);

        run(BaseProcess.BaseProcessType.SD_BACKUP);
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        run(BaseProcess.BaseProcessType.SD_RESTORE);

        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{"accessLevel"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(CalendarContract.Events.ACCESS_PRIVATE, c.getInt(0));
        }
    }

    @Test
    public void anEventsLastDateIsRestoredWhole() throws Exception {
        long calendarId = addCalendar();
        // lastDate is set equal to dtend, and the full millisecond value is expected back.
        insert(CalendarContract.Events.CONTENT_URI, "account_name", "me@example.com", "account_type", "",
                "calendar_id", calendarId, "title", "Doctor", "dtstart", 1_700_000_000_000L, "dtend", 1_700_003_600_000L,
                "lastDate", 1_700_003_600_000L, "eventTimezone", "UTC", "accessLevel", 0, "hasAlarm", 0, "allDay", 0);

        run(BaseProcess.BaseProcessType.SD_BACKUP);
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        run(BaseProcess.BaseProcessType.SD_RESTORE);

        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{"lastDate"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(1_700_003_600_000L, c.getLong(0));
        }
    }

    @Test
    public void brokenCalendarJsonRestoresNoCalendarAndLeavesNoTemporaryDatabase() throws Exception {
        // The file is placed where the restore looks, under BackupFolders.calendarPath on the
        // card, with no backup run first.
        File dir = new File(card, BackupFolders.calendarPath);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "Calendar.json"))) {
            // A whole calendar, then the file breaks off inside the first event.
            out.write("{\"calendar\":[{\"accountName\":\"me@example.com\",\"accountType\":\"\",\"name\":\"Mine\"}],"
                    + "\"event\":[{\"title\":");
        }

        run(BaseProcess.BaseProcessType.SD_RESTORE);

        // The calendar read before the break is not kept, so nothing from the broken file is
        // applied.
        assertEquals(0, calendars());
        // list returns null if the cache dir cannot be listed, which counts here as no files left.
        String[] left = app.getCacheDir().list((d, name) -> name.startsWith("calendar_temp_"));
        assertEquals(0, left == null ? 0 : left.length);
    }
}
