/*
 * Runs the calendar cloud backup module end to end. It uses a calendar content provider registered
 * with Robolectric and a local cloud server started by the Cloud rule. Setup grants calendar
 * permissions, saves the calendar support file fetched from the file server, and seeds one
 * calendar with two events. The backup tests read the first uploaded calendar.zip back through the
 * app's own download request and check the JSON inside and the stored hash. The restore test
 * empties the provider and restores upload 1. The last two tests show that a stop before the run
 * uploads nothing and that a failed upload stores no hash.
 */
package com.lanretix.android.welsavio.services.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.file.CalendarSupportInfoRequest;
import com.lanretix.android.welsavio.preferences.ActionKind;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.ScanRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import app.backup.modules.ModuleType;
import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost;
import cloudserver.CloudServer;

/**
 * The calendar cloud module against a calendar provider: a backup reads it and uploads
 * calendar.zip to the cloud API stand-in; a restore downloads that file and writes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarCloudBackupModuleTest {

    /**
     * The same token labels each scan request and is passed to the download in uploadedJson, so
     * the upload and the read use one token.
     */
    private static final String TOKEN = "token-1";

    /**
     * The rule provides the cloud server. The failed upload test stops it and replaces the server
     * field.
     */
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Context context;
    private FakeCalendarProvider provider;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Read is granted for backup and write for restore.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // This model's phone calendar account: the calendar settings file, fetched from the file server.
        WelsavioPreferences.getInstance(context).saveCalendarSupportInfo(
                new CalendarSupportInfoRequest(30000).run(), System.currentTimeMillis());
        // The provider is registered under the calendar authority, so the module's calendar
        // queries reach it. Tests seed and inspect its db directly.
        provider = Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);

        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "Phone");
        calendar.put("account_type", "LOCAL");
        calendar.put("calendar_displayName", "Mine");
        calendar.put("name", "Mine");
        calendar.put("calendar_color", 0xff00ff00);
        // 700 is the owner access level defined by CalendarContract.
        calendar.put("calendar_access_level", 700);
        calendar.put("calendar_timezone", "UTC");
        calendar.put("sync_events", 1);
        // The row id returned here is the calendar_id the events below are linked to.
        long calendarId = provider.db.insert("calendars", null, calendar);
        addEvent(calendarId, "Dentist", 1_700_000_000_000L);
        addEvent(calendarId, "Haircut", 1_700_100_000_000L);
    }

    /**
     * Adds a one-hour event (dtend is 3,600,000 ms after dtstart) on the phone account of the
     * given calendar.
     */
    private void addEvent(long calendarId, String title, long start) {
        ContentValues event = new ContentValues();
        event.put("account_name", "Phone");
        event.put("account_type", "LOCAL");
        event.put("calendar_id", calendarId);
        event.put("title", title);
        event.put("dtstart", start);
        event.put("dtend", start + 3_600_000L);
        event.put("eventTimezone", "UTC");
        event.put("accessLevel", 0);
        event.put("hasAlarm", 0);
        event.put("allDay", 0);
        provider.db.insert("events", null, event);
    }

    private CalendarCloudBackupModule module() {
        // The default info used by backups; the restore test passes its own info with a selected
        // id.
        return module(new BRHistoryInfo(1000, 1));
    }

    private CalendarCloudBackupModule module(BRInfo info) {
        // The listener is a dynamic proxy that reacts to nothing. Each call returns false, 0, 0L
        // or null according to its return type, so no callback alters the run.
        MediaScanListener listener = (MediaScanListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MediaScanListener.class},
                (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    return null;
                });
        // The request ties the module to the calendar module type, manual process mode and the
        // test token.
        ScanRequest request = ScanRequest.newBuilder()
                .setLabel(TOKEN)
                .setInfo(info)
                .setConfig(DeviceInfo.create(context))
                .setPolicy(ModuleType.CALENDAR)
                .setListener(ProcessHost.ProcessMode.Manual)
                .setTag("calendar")
                .build();
        // Each call builds a new module with its own listener and request; the stop test keeps one
        // to call requestStop on it first.
        return new CalendarCloudBackupModule(context, listener, request);
    }

    /** The JSON inside the first upload on the stand-in, fetched with the app's download request. */
    private String uploadedJson() throws Exception {
        // Downloads go to a dl folder in the cache directory, which is created if missing.
        File dir = new File(context.getCacheDir(), "dl");
        dir.mkdirs();
        BackupDownloadSynchronousRequest download = (BackupDownloadSynchronousRequest)
                new BackupDownloadSynchronousRequest(TOKEN, 30000)
                        .setFilePath(dir.getAbsolutePath()).setFileName("calendar.zip");
        // File id 1 is the first upload on the server, the same one the restore test selects.
        download.setFileId("1");
        BackupDownloadResponse response = download.run(context);
        // Any failed download returns null, including when nothing was uploaded; the stop and
        // failed upload tests expect that null.
        if (response == null || !response.isSuccess() || response.getFile() == null) {
            return null;
        }
        // The zip must hold a calendar.json entry, whose bytes are read whole as UTF-8.
        try (ZipFile zip = new ZipFile(response.getFile().getFilePath());
             InputStream in = zip.getInputStream(zip.getEntry("calendar.json"))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String lastHash() {
        // Reads the hash stored after a completed calendar backup; it stays null when no backup
        // completed.
        return CloudPreferences.create(context).getLastCompletedStringHash(ModuleType.CALENDAR);
    }

    @Test
    public void backupUploadsTheProvidersCalendarAndEvents() throws Exception {
        // Checks the premise first, so a failure here is not mistaken for a fault in the module.
        assertTrue("calendar is no cloud backup target", BackupTarget.CALENDAR.isCloudTarget(ActionKind.Backup));
        module().runBackup();

        String json = uploadedJson();
        assertNotNull("nothing uploaded", json);
        assertTrue(json, json.contains("Dentist"));
        assertTrue(json, json.contains("Haircut"));
        assertTrue(json, json.contains("Mine"));
        // A completed upload records a hash for the calendar module.
        assertNotNull(lastHash());
    }

    private int rows(String table) {
        return (int) android.database.DatabaseUtils.queryNumEntries(provider.db, table);
    }

    @Test
    public void restoreWritesTheUploadedCalendarAndEventsBackIntoTheProvider() throws Exception {
        module().runBackup();
        // Events are deleted before calendars, and both tables are emptied so that the restore has
        // to recreate everything.
        provider.db.delete("events", null, null);
        provider.db.delete("calendars", null, null);

        // A fresh info with a different second argument is used for the restore run.
        BRHistoryInfo info = new BRHistoryInfo(1000, 2);
        // Selecting id 1 restores the upload that uploadedJson reads.
        info.setSelectId("1");
        module(info).runRestore();

        // Exactly one calendar comes back, the one that was backed up.
        assertEquals(1, rows("calendars"));
        try (android.database.Cursor c = provider.db.query("events", new String[]{"title", "calendar_id"},
                null, null, null, null, "dtstart")) {
            assertTrue(c.moveToFirst());
            assertEquals("Dentist", c.getString(0));
            try (android.database.Cursor cal = provider.db.query("calendars", new String[]{"_id"},
                    null, null, null, null, null)) {
                assertTrue(cal.moveToFirst());
                // The restored event points at the calendar row that the restore created.
                assertEquals(cal.getLong(0), c.getLong(1));
            }
            // Sorted by dtstart, Dentist (1,700,000,000,000) comes before Haircut
            // (1,700,100,000,000), and both events are back.
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void stopRequestedBeforeBackupUploadsNothing() throws Exception {
        CalendarCloudBackupModule module = module();
        // A stop requested before runBackup ends the run before any upload, so no file 1 exists
        // and no hash is stored.
        module.requestStop();
        module.runBackup();

        assertNull(uploadedJson());
        assertNull(lastHash());
    }

    @Test
    public void failedUploadStoresNoHashSoTheNextBackupStillUploads() throws Exception {
        // With the server stopped, the upload cannot reach it and the run stores no hash.
        cloud.server.stop();
        module().runBackup();
        assertNull(lastHash());

        // A new server is started, and its base URL is published through
        // CloudServer.BASE_URL_PROPERTY, because the stopped server no longer answers.
        cloud.server = new CloudServer(0).start();
        System.setProperty(CloudServer.BASE_URL_PROPERTY, cloud.server.baseUrl());
        module().runBackup();
        // With no hash stored by the failed run, the unchanged calendar is uploaded again, and the
        // new server's first upload is readable.
        assertNotNull("the unchanged calendar was not uploaded again", uploadedJson());
    }
}
