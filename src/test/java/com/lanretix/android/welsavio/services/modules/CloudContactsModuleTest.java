/*
 * Robolectric tests that seed a fake contacts provider, run the address-book module through a
 * ProcessHost for cloud backup and restore, and then check the provider's rows and the FinishEvent
 * and ErrorEvent objects posted on the default config's bus. The test object registers on that bus
 * in setUp and unregisters in tearDown, and it collects events in lists that tolerate additions
 * from another thread, because each run happens on a worker thread. The tests read finish events
 * by index in run order, so the first run's event is at index 0 and the second run's is at index
 * 1.
 */
package com.lanretix.android.welsavio.services.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.lanretix.android.ausdbackup.process.sdbackup.FakeContactsProvider;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.FinishEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.backup.modules.DefaultConfig;
import app.backup.modules.ModuleFactory;
import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;
import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess.CloudProcessType;
import app.backupmode.ProcessHost;

/**
 * The address book backed up to the cloud API stand-in and restored from it, each run as the
 * process service runs it: a ProcessHost for ADDRESS_BOOK on a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudContactsModuleTest {

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Application app;
    private ContentResolver resolver;
    /**
     * Copy-on-write lists let subscriber callbacks add entries from the worker thread while the
     * test thread reads them after the join.
     */
    private final List<FinishEvent> finished = new CopyOnWriteArrayList<>();
    private final List<ErrorEvent> errors = new CopyOnWriteArrayList<>();

    /**
     * Otto calls this for every FinishEvent once the object is registered in setUp; the tests read
     * the entries by index, one per run.
     */
    @Subscribe public void onFinish(FinishEvent e) { finished.add(e); }

    @Subscribe public void onError(ErrorEvent e) { errors.add(e); }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the provider is set up, so the module's contact
        // reads and the restore's writes are not refused.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Registers FakeContactsProvider under the real contacts authority, so every
        // ContactsContract URI used through the resolver reaches the in-memory provider.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        resolver = app.getContentResolver();
        // Registering on the shared singleton bus is what routes events to onFinish and onError;
        // tearDown removes the object so no earlier test's instance keeps collecting events.
        DefaultConfig.getDefaultConfig().register(this);
    }

    @After
    public void tearDown() {
        DefaultConfig.getDefaultConfig().unregister(this);
    }

    /**
     * Adds one raw contact and two data rows keyed to it: a structured name (data2 holds the given
     * name and data3 the family name) and a phone number in data1.
     */
    private void addContact(String given, String family, String phone) {
        ContentValues raw = new ContentValues();
        raw.put("account_name", "Phone");
        // The new raw contact's id is the last path segment of the URI that the provider returns;
        // both data rows below need it as raw_contact_id.
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", id);
        name.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        name.put("data2", given);
        name.put("data3", family);
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues number = new ContentValues();
        number.put("raw_contact_id", id);
        number.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        number.put("data1", phone);
        resolver.insert(ContactsContract.Data.CONTENT_URI, number);
    }

    /**
     * Joins one column of every data row of the given MIME type, sorted by that column, with each
     * value followed by ';'. For example, two family names give "Jones;Smith;", and no rows give
     * "".
     */
    private String values(String mimeType, String column) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{column}, "mimetype=?",
                new String[]{mimeType}, column)) {
            while (c.moveToNext()) {
                out.append(c.getString(0)).append(';');
            }
        }
        return out.toString();
    }

    /** Runs one cloud process for the address book with a signed-in token, as the process service does. */
    private void run(BaseProcess.ProcessType type, BRInfo info) throws InterruptedException {
        // The policy selects the address book, and Manual mode plus the callback type tell the
        // host which process to run; the label carries the token that the cloud calls use.
        ScanRequest request = ScanRequest.newBuilder().setPolicy(ModuleType.ADDRESS_BOOK)
                .setListener(ProcessHost.ProcessMode.Manual).setCallback(type).setTag("contacts")
                .setLabel("token-1").setConfig(DeviceInfo.create(app)).setInfo(info).build();
        ProcessHost host = new ProcessHost(app, request);
        // setProcessType starts the run on a worker thread, as the process service does. The join
        // waits at most 20 seconds, so a hung process fails the assertion below instead of
        // blocking the test forever.
        Thread worker = new Thread(() -> host.setProcessType(request.getProcessType()));
        worker.start();
        worker.join(20000);
        assertFalse("process still running", worker.isAlive());
    }

    /** What the restore screen hands the process: the server's count run through the module. */
    private BRInfo restoreInfo(int count) {
        // Builds history info with a size of count × 1024 bytes and the given count (for count 2
        // that is 2048 bytes and 2 items), then passes it through the module's applyInfo.
        return ((ModuleListener) ModuleFactory.createModule(app, ModuleType.ADDRESS_BOOK)).applyInfo(new BRHistoryInfo(count * 1024L, count));
    }

    @Test
    public void backupToCloudThenRestoreIntoEmptiedProviderBringsBothContactsBack() throws Exception {
        addContact("Alice", "Smith", "0311112222");
        addContact("Bob", "Jones", "0633334444");
        // The module counts the two contacts just added, and that size info becomes the backup
        // request's info.
        BRInfo sizeInfo = ModuleFactory.createModule(app, ModuleType.ADDRESS_BOOK).getSizeInfo();
        assertEquals(2, sizeInfo.getCount());
        run(CloudProcessType.CLOUD_BACKUP, sizeInfo);
        // Index 0 holds the backup run's finish event.
        assertEquals(2, finished.get(0).getSuccessCount());

        // Data rows are deleted before raw contacts, which empties the provider, so the later
        // queries can only find rows that the restore wrote.
        resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        run(CloudProcessType.CLOUD_RESTORE, restoreInfo(2));

        // values sorts each column separately, so these three checks prove that every value came
        // back but not which given name pairs with which family name.
        assertEquals("Jones;Smith;", values(StructuredName.CONTENT_ITEM_TYPE, "data3"));
        assertEquals("Alice;Bob;", values(StructuredName.CONTENT_ITEM_TYPE, "data2"));
        assertEquals("0311112222;0633334444;", values(Phone.CONTENT_ITEM_TYPE, "data1"));
        assertEquals(2, finished.get(1).getSuccessCount());
        // errors.toString() is the failure message, so any collected error events are shown.
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void restoreWhenTheServerHoldsNoAddressBookCountsEveryContactFailed() throws Exception {
        // Nothing was backed up in this test, so the server holds no address book, yet the restore
        // info claims 3 contacts.
        run(CloudProcessType.CLOUD_RESTORE, restoreInfo(3));

        assertEquals("", values(StructuredName.CONTENT_ITEM_TYPE, "data3"));
        assertEquals(1, finished.size());
        assertEquals(0, finished.get(0).getSuccessCount());
        // The failed count equals the 3 contacts that restoreInfo passed in.
        assertEquals(3, finished.get(0).getFailedCount());
    }
}
