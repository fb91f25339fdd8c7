/*
 * Runs the SD-card backup and restore of the address book end to end under Robolectric. A shadowed
 * context reports a removable card directory beside the primary one, and the fake contacts
 * provider answers the contacts authority. runScreen opens the running screen, checks which
 * service it started, then drives that service until it stops itself. Tests seed or wipe the
 * provider's tables directly, then check the rows and the restore counts kept in CloudBackupPrefs.
 * The card path lives in a static field, so setUp must set it before any screen runs, and tearDown
 * clears it so later tests see only the primary directory.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import app.backup.modules.ModuleType;
import app.contacts.BaseStorageUtility;
import com.lanretix.android.ausdbackup.RunningProcessActivity;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.process.ProcessDataStatus;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The SD running screen backs the address book up to a removable card through the backup service
 * and restores it from there through the restore service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdContactsBackupTest.ShadowCardContext.class)
public class SdContactsBackupTest {
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();
    /** Robolectric gives one external files dir; a device with a card also lists the card's. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowCardContext extends ShadowContextImpl {
        /**
         * Static so the test can set it even though Robolectric creates the shadow instances
         * itself; null means no card is present.
         */
        static File cardFiles;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Keeps Robolectric's own first entry as the primary directory and appends the card
            // after it; with no card the array has a single element.
            File primary = super.getExternalFilesDirs(type)[0];
            return cardFiles == null ? new File[]{primary} : new File[]{primary, cardFiles};
        }
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private FakeContactsProvider provider;
    private File contactsDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries and inserts
        // to these in-memory tables.
        provider = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        File card = folder.newFolder("card");
        // The backup is expected under the card root, not under the app's files directory inside
        // it; both tests read and write Contacts1.json here.
        contactsDir = new File(card, "auBackupApps/contacts");
        // Mirrors a real card's app-specific path, Android/data/<package>/files, below the card
        // root.
        ShadowCardContext.cardFiles = new File(card, "Android/data/" + app.getPackageName() + "/files");
        ShadowCardContext.cardFiles.mkdirs();
        // Makes Environment.isExternalStorageRemovable report true for this directory, as for a
        // real card.
        ShadowEnvironment.setExternalStorageRemovable(ShadowCardContext.cardFiles, true);
        // The backup mode is static state, so it is reset here and again in tearDown to keep one
        // test's mode from reaching another.
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);
    }

    @After
    public void tearDown() {
        ShadowCardContext.cardFiles = null;
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);
    }

    /**
     * Inserts one raw contact and three data rows linked to its generated id, each with its
     * mimetype and its value in data1.
     */
    private void addContact(String name, String phone, String email) {
        ContentValues raw = new ContentValues();
        raw.put("account_name", "Phone");
        long id = provider.db.insert("raw_contacts", null, raw);
        for (String[] row : new String[][]{{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, phone}, {Email.CONTENT_ITEM_TYPE, email}}) {
            ContentValues data = new ContentValues();
            data.put("raw_contact_id", id);
            data.put("mimetype", row[0]);
            data.put("data1", row[1]);
            provider.db.insert("data", null, data);
        }
    }

    /**
     * Returns every data1 of one mimetype in sorted order, each followed by ';'. For example, the
     * two names give "Alice Smith;Bob Jones;", and no rows give an empty string.
     */
    private String values(String mimeType) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = provider.db.rawQuery("SELECT data1 FROM data WHERE mimetype=? ORDER BY data1", new String[]{mimeType})) {
            while (c.moveToNext()) {
                out.append(c.getString(0)).append(';');
            }
        }
        return out.toString();
    }

    private Activity runScreen(boolean backup, Class<? extends Service> serviceClass) throws Exception {
        return runScreen(app, BackupTarget.ADDRESS_BOOK, backup, serviceClass);
    }

    /** Opens the running screen for one target and runs the service it starts to its end. */
    public static Activity runScreen(Application app, BackupTarget target, boolean backup,
            Class<? extends Service> serviceClass) throws Exception {
        ArrayList<ProcessDataStatus> checkList = new ArrayList<>();
        checkList.add(new ProcessDataStatus(target, true, true));
        // The selection screen marks the process running before it opens the running screen.
        if (backup) {
            CloudBackupPrefs.getInstance(app).setBackupProcessRunning(2);
        } else {
            CloudBackupPrefs.getInstance(app).setRestoreProcessRunning(2);
        }
        // The screen reads the backup flag under key_process_type and the one-entry check list;
        // the flag decides whether it starts the backup or the restore service.
        Intent open = new Intent(app, RunningProcessActivity.class)
                .putExtra("key_process_type", backup).putExtra("key_extra_target_check_list", checkList);
        Activity screen = Robolectric.buildActivity(RunningProcessActivity.class, open).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(serviceClass.getName(), started.getComponent().getClassName());
        // The service works off the main thread, so the loop idles the main looper every 20 ms
        // until the service stops itself or 20 seconds pass.
        ServiceController<? extends Service> service = Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20_000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("service did not finish", shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Lets the messages the service posted during its work reach the screen and the prefs
        // before the caller reads the result code or the counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    private BackupResult restoreResult() {
        // Restore counts are read from the SD restore results stored in prefs for the address book
        // module.
        return CloudBackupPrefs.getInstance(app).getSdRestoreResults().getResult(ModuleType.ADDRESS_BOOK);
    }

    @Test
    public void backupToCardThenRestoreBringsTheContactsBack() throws Exception {
        addContact("Alice Smith", "0311112222", "alice@example.com");
        addContact("Bob Jones", "0633334444", "bob@example.com");
        Activity backup = runScreen(true, BackupProcessService.class);
        assertEquals(Activity.RESULT_OK, shadowOf(backup).getResultCode());
        // The backup writes its contacts as Contacts1.json under the card's contacts directory.
        assertTrue(new File(contactsDir, "Contacts1.json").isFile());

        // Empties both tables so that the rows checked below can only come from the restore.
        provider.db.delete("data", null, null);
        provider.db.delete("raw_contacts", null, null);
        runScreen(false, RestoreProcessService.class);

        assertEquals(2, DatabaseUtils.queryNumEntries(provider.db, "raw_contacts"));
        assertEquals("Alice Smith;Bob Jones;", values(StructuredName.CONTENT_ITEM_TYPE));
        assertEquals("0311112222;0633334444;", values(Phone.CONTENT_ITEM_TYPE));
        assertEquals("alice@example.com;bob@example.com;", values(Email.CONTENT_ITEM_TYPE));
        // Two contacts were backed up, so two successes are expected.
        assertEquals(2, restoreResult().getSuccessCount());
    }

    @Test
    public void truncatedBackupFileKeepsTheContactsReadBeforeTheBreakAndCountsTheRestFailed() throws Exception {
        contactsDir.mkdirs();
        // The file holds one complete contact followed by a second one cut off in the middle of
        // its name value.
        Files.write(new File(contactsDir, "Contacts1.json").toPath(), ("[{\"structuredName\":{\"data1\":\"Carol\"},"
                + "\"phone\":[{\"data1\":\"0700000000\",\"data2\":\"2\"}]},{\"structuredName\":{\"data1\":").getBytes(StandardCharsets.UTF_8));

        runScreen(false, RestoreProcessService.class);

        // Only the contact read before the break is inserted, and the cut-off one is counted as a
        // failure.
        assertEquals(1, DatabaseUtils.queryNumEntries(provider.db, "raw_contacts"));
        assertEquals("Carol;", values(StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(1, restoreResult().getSuccessCount());
        assertEquals(1, restoreResult().getFailedCount());
    }
}
