package com.lanretix.android.ausdbackup.process.sdbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;


import app.backupmode.ProcessHost;
import app.contacts.AccountPreferences;
import com.google.gson.Gson;
import com.lanretix.android.welsavio.connection.file.CalendarSupportInfoResponse;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CalendarBackupTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        resolver = app.getContentResolver();
        // The calendar support list, as the server sends it, names this model's phone calendar account.
        String json = "{\"callendar\":{\"callendar_account\":[{\"name\":\"PC\",\"type\":\"LOCAL\",\"model\":\""
                + AccountPreferences.getDeviceModel() + "\"}],\"body_callendar_account\":[\"LOCAL\"]},\"support\":{}}";
        WelsavioPreferences.getInstance(app).saveCalendarSupportInfo(new Gson().fromJson(json, CalendarSupportInfoResponse.class), System.currentTimeMillis());
    }

    private ProgressTrackingTask processor(final File dir) {
        return new ProgressTrackingTask(app, new RecordingListener(), ProcessHost.ProcessMode.Auto, null) {
            @Override protected String getBackupDirPath() { return dir.getPath() + File.separator; }
            @Override public String getRestoreDirectory() { return dir.getPath() + File.separator; }
        };
    }

    private int count(android.net.Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void brokenFileRestoresNothingAndLeavesNoTemporaryDatabase() throws Exception {
        File dir = folder.newFolder("broken");
        try (FileWriter out = new FileWriter(new File(dir, "Calendar.json"))) {
            out.write("{\"calendar\":[{\"name\":");
        }
        processor(dir).restore();
        assertEquals(0, count(CalendarContract.Calendars.CONTENT_URI));
        String[] left = app.getCacheDir().list((d, name) -> name.startsWith("calendar_temp_"));
        assertFalse(left != null && left.length > 0);
    }
}
