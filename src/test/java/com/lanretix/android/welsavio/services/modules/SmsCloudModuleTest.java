/*
 * Drives the SMS cloud module's backup, restore, card backup and restore, refusal and hidden-state
 * paths against two fake messaging apps registered as receivers in the test's own process. Most
 * tests install a fake package with a chosen version code and build a module through module(...),
 * which gives it a ScanRequest and a listener that does nothing. They then run its blocking job
 * through run(...), which idles the main looper so the fake apps' replies get delivered. The
 * receivers store whatever an import was handed in the shared field imported, and uploads are
 * checked by downloading file id "1" from the cloud rule. setUp registers the receivers; tearDown
 * removes them and resets the static card and backup-mode state.
 */
package com.lanretix.android.welsavio.services.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.lanretix.android.ausdbackup.process.sms.SmsResultReceiver;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.db.RcsDatabaseHelper;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule.SmsBRInfo;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.backup.modules.ModuleType;
import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;
import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;
import app.backupmode.ProcessHost;
import app.contacts.BaseStorageUtility;

/**
 * SMS cloud backup hands the export to the messaging app by broadcast and uploads the file it
 * answers with; restore downloads that file and hands it to the app's import. The SD side does the
 * same through a removable card. The test plays the messaging app with receivers of its own: the
 * older version (vmessage broadcasts) and the RCS version (version code 500000 and up: status,
 * room list, export and restore broadcasts, files passed through granted content URIs, threads
 * read from the app's room-list provider).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsCloudModuleTest.ShadowCardContext.class)
public class SmsCloudModuleTest {
    /** Robolectric gives one external files dir; a device with a card also lists the card's. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowCardContext extends ShadowContextImpl {
        /**
         * Null means no card, and the shadow then returns only the primary directory; it is
         * static, so tearDown clears it to keep later tests from seeing a card.
         */
        static File cardFiles;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The primary entry comes from Robolectric's own implementation, so the card is always
            // second, giving {primary, cardFiles}.
            File primary = super.getExternalFilesDirs(type)[0];
            return cardFiles == null ? new File[]{primary} : new File[]{primary, cardFiles};
        }
    }

    /**
     * Holds the fake card directory, which is deleted after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static final String TOKEN = "token-1";
    private static final String CMAIL = "com.lanretix.android.cmail";
    /**
     * Prefix of the vmessage action names, so VMSG + "export_request" is the export action.
     */
    private static final String VMSG = CMAIL + ".vmessage.backup.";
    /**
     * The backup tests compare both the uploaded file and the bytes handed to the import against
     * these bytes.
     */
    private static final byte[] EXPORT = "BEGIN:VMSG hello END:VMSG".getBytes(StandardCharsets.UTF_8);

    /**
     * Prefixes of the RCS actions and extras; ROOMS is the authority the Rooms provider is created
     * under.
     */
    private static final String RCS = CMAIL + ".action.";
    private static final String EXTRA = CMAIL + ".EXTRA_";
    private static final String ROOMS = CMAIL + ".rooms";
    /** An RCS export; the messaging app writes its thread count (2) at offset 47. */
    private static final byte[] RCS_EXPORT = new byte[64];
    static {
        RCS_EXPORT[47] = 2;
    }

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Context context;
    /** What the messaging app answers to an export request: the "result" code. */
    private int exportResult = 1;
    /**
     * Stays null unless an import or restore request reaches either fake app; the manual-refusal
     * test relies on that.
     */
    private byte[] imported;
    /** The data count the last download reported for the uploaded file. */
    private long uploadedCount;

    /**
     * Chooses its reply by action. Only the actions in setUp's filter arrive, so the final else
     * branch handles import_request.
     */
    private final BroadcastReceiver messagingApp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent request) {
            // The reply names the caller's own package and class from the request extras, so it
            // goes straight back to the module's result receiver.
            Intent reply = new Intent().setClassName(request.getStringExtra("calling_package"),
                    request.getStringExtra("calling_class"));
            try {
                if ((VMSG + "export_last_modified_request").equals(request.getAction())) {
                    // This 1234 is what the backup test later reads back as the last completed
                    // hash.
                    reply.setAction(VMSG + "export_last_modified_result").putExtra("last_modified", 1234L);
                } else if ((VMSG + "export_request").equals(request.getAction())) {
                    // The name written here must equal the fileName extra in the reply, because
                    // the module looks the file up by that name in the directory it asked for.
                    Files.write(new File(request.getStringExtra("path"), "sms_20261215000000.zip").toPath(), EXPORT);
                    // exportResult is read when the reply is built, so the refusal test can set it
                    // to 3 before running.
                    reply.setAction(VMSG + "export_result").putExtra("result", exportResult)
                            .putExtra("fileName", "sms_20261215000000.zip").putExtra("success_count", 3)
                            .putExtra("last_modified", 1234L).putExtra("wording", "busy");
                } else {
                    // The import request carries a list of paths; only the first is read.
                    ArrayList<String> paths = request.getStringArrayListExtra("path");
                    imported = Files.readAllBytes(new File(paths.get(0)).toPath());
                    reply.setAction(VMSG + "import_result").putExtra("result", 1);
                }
            } catch (Exception e) {
                // onReceive cannot throw checked exceptions, so failures are rethrown unchecked.
                throw new RuntimeException(e);
            }
            c.sendBroadcast(reply);
        }
    };

    /** The RCS app answers to the package named in the request, through our result receiver. */
    private final BroadcastReceiver rcsApp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent request) {
            // Every reply targets SmsResultReceiver in the package named by the PACKAGE_NAME extra
            // and carries RESPONSE_STATUS true.
            Intent reply = new Intent().setClassName(request.getStringExtra(EXTRA + "PACKAGE_NAME"),
                    SmsResultReceiver.class.getName()).putExtra(EXTRA + "RESPONSE_STATUS", true);
            try {
                // Cutting off the RCS prefix gives the switch key: RCS + "GET_ROOM_LIST" becomes
                // "GET_ROOM_LIST".
                switch (request.getAction().substring(RCS.length())) {
                    case "GET_RCS_STATUS":
                        reply.setAction(RCS + "RESPONSE_RCS_STATUS").putExtra(EXTRA + "RCS_STATUS", 2000);
                        break;
                    case "GET_ROOM_LIST":
                        // The URI points at the Rooms provider under ROOMS; 2048 matches the size
                        // the RCS restore's SmsBRInfo is built with.
                        reply.setAction(RCS + "RESPONSE_ROOM_LIST").putExtra(EXTRA + "ESTIMATED_SIZE", 2048L)
                                .putExtra(EXTRA + "URI_ROOM_LIST", Uri.parse("content://" + ROOMS + "/threads"));
                        break;
                    case "REQUEST_EXPORT":
                        // Streams on the descriptor: closing a ParcelFileDescriptor itself fails
                        // under Robolectric on this JDK (java.io is not opened to it).
                        try (OutputStream out = new FileOutputStream(c.getContentResolver()
                                .openFileDescriptor(request.getData(), "w").getFileDescriptor())) {
                            // Writes into the content URI the module granted, so these are the
                            // bytes the RCS backup test expects to be uploaded.
                            out.write(RCS_EXPORT);
                        }
                        reply.setAction(RCS + "FINISH_EXPORT");
                        break;
                    // Only REQUEST_RESTORE reaches this case: the file filter lists just the
                    // export and restore actions, and the other actions have cases of their own.
                    default:
                        try (InputStream in = new FileInputStream(c.getContentResolver()
                                .openFileDescriptor(request.getData(), "r").getFileDescriptor())) {
                            imported = in.readAllBytes();
                        }
                        reply.setAction(RCS + "FINISH_RESTORE");
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            c.sendBroadcast(reply);
        }
    };

    /** The RCS app's room list: two threads. */
    public static class Rooms extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * MatrixCursor.addRow throws unless a row has exactly as many values as there are columns,
         * so each row must match RcsThreadColumns.baseColumns in length. The second and last
         * values become the ThreadEntry pairs the RCS test expects, such as ("t1", "200").
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(RcsDatabaseHelper.RcsThreadColumns.baseColumns);
            cursor.addRow(new Object[] {1, "t1", 1024L, "a", 1, 0, 0, "200"});
            cursor.addRow(new Object[] {2, "t2", 1024L, "b", 1, 0, 0, "100"});
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs in both setUp and tearDown, so file provider paths from another test never carry
        // over in either direction.
        MailCloudModuleTest.clearFileProviderPaths();
        IntentFilter filter = new IntentFilter(VMSG + "export_request");
        filter.addAction(VMSG + "import_request");
        filter.addAction(VMSG + "export_last_modified_request");
        // A sender must hold the named permission for this receiver to get its broadcasts.
        context.registerReceiver(messagingApp, filter, CMAIL + ".permission.vmessage", null,
                Context.RECEIVER_EXPORTED);
        // Status requests and room-list requests need different permissions.
        context.registerReceiver(rcsApp, new IntentFilter(RCS + "GET_RCS_STATUS"),
                CMAIL + ".permission.backup_action", null, Context.RECEIVER_EXPORTED);
        context.registerReceiver(rcsApp, new IntentFilter(RCS + "GET_ROOM_LIST"),
                CMAIL + ".permission.backup_data", null, Context.RECEIVER_EXPORTED);
        // Export and restore requests carry the granted content URI as their data.
        IntentFilter files = new IntentFilter(RCS + "REQUEST_EXPORT");
        files.addAction(RCS + "REQUEST_RESTORE");
        // Because a data scheme is set, only export or restore intents whose data is a content URI
        // match this filter.
        files.addDataScheme("content");
        context.registerReceiver(rcsApp, files, CMAIL + ".permission.backup_data", null,
                Context.RECEIVER_EXPORTED);
    }

    @After
    public void tearDown() throws Exception {
        MailCloudModuleTest.clearFileProviderPaths();
        ShadowCardContext.cardFiles = null;
        // Backup mode is static, so it goes back to DEFAULT for the next test.
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);
        context.unregisterReceiver(messagingApp);
        context.unregisterReceiver(rcsApp);
    }

    private void installMessagingApp() {
        // 400000 is below 500000, the RCS version, so the default install takes the vmessage path.
        installMessagingApp(400000);
    }

    /** Installs the messaging app: launchable, with its backup receiver. */
    private void installMessagingApp(int versionCode) {
        // Registers the package in the package manager only; the replies still come from the
        // receivers registered in setUp.
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = CMAIL;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CMAIL;
        pm.installPackage(info);
        ComponentName main = new ComponentName(CMAIL, CMAIL + ".Main");
        // A launcher filter makes the package visible to queries for launchable apps.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        ComponentName receiver = new ComponentName(CMAIL, CMAIL + ".service.SmsBackupRestoreReceiver");
        pm.addReceiverIfNotPresent(receiver);
        IntentFilter requests = new IntentFilter(VMSG + "export_last_modified_request");
        requests.addAction(VMSG + "export_request");
        pm.addIntentFilterForReceiver(receiver, requests);
    }

    private SmsCloudModule module(ProcessHost.ProcessMode mode, String selectId) {
        // selectId is null for a backup; restores pass "1", the same file id that uploaded()
        // downloads.
        SmsBRInfo info = new SmsBRInfo(1048576L, 1);
        info.setDataType(SmsBRInfo.DataType.DATA_SMS);
        info.setSelectId(selectId);
        return module(mode, info, null);
    }

    private SmsCloudModule module(ProcessHost.ProcessMode mode, BRInfo info, BaseProcess.ProcessType type) {
        // Answers every listener call with false, 0, 0L or null according to its return type, so
        // the module's callbacks have no effect; void methods get null.
        MediaScanListener listener = (MediaScanListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MediaScanListener.class},
                (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    return null;
                });
        // The callback type stays null in the vmessage tests and is set only in the RCS test.
        ScanRequest request = ScanRequest.newBuilder().setLabel(TOKEN).setInfo(info)
                .setConfig(DeviceInfo.create(context)).setPolicy(ModuleType.SMS)
                .setListener(mode).setCallback(type).setTag("sms").build();
        return new SmsCloudModule(context, listener, request);
    }

    /** Runs the job off the main thread (it waits for broadcasts) while the main looper delivers them. */
    private void run(SmsCloudModule module, Runnable job) throws Exception {
        // The job waits for broadcasts, so it runs on a worker while this thread idles the main
        // looper every 10 ms for up to 20 s.
        Thread t = new Thread(job);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (t.isAlive() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            t.join(10);
        }
        if (t.isAlive()) {
            // On timeout the module is cancelled so the worker can finish before the test fails.
            module.cancelOperation(context, null);
            t.join(5000);
            throw new AssertionError("the job waited for an answer that was sent");
        }
    }

    private byte[] uploaded() throws Exception {
        File dir = new File(context.getCacheDir(), "dl");
        dir.mkdirs();
        // Downloads file id "1" as sms.zip into the cache's dl folder.
        BackupDownloadSynchronousRequest download = (BackupDownloadSynchronousRequest)
                new BackupDownloadSynchronousRequest(TOKEN, 30000)
                        .setFilePath(dir.getAbsolutePath()).setFileName("sms.zip");
        download.setFileId("1");
        BackupDownloadResponse response = download.run(context);
        // Null when nothing was uploaded; the refusal test asserts exactly that.
        if (response == null || !response.isSuccess() || response.getFile() == null) {
            return null;
        }
        // A side effect: it records the data count for the RCS test, which expects 2.
        uploadedCount = response.getFile().getDataCount();
        return Files.readAllBytes(new File(response.getFile().getFilePath()).toPath());
    }

    private long lastHash() {
        // Falls back to 0 when no backup has completed; the refusal test expects that 0.
        return CloudPreferences.create(context).getLastCompletedLongHash(ModuleType.SMS, 0);
    }

    @Test
    public void backupUploadsTheFileTheMessagingAppExported() throws Exception {
        installMessagingApp();
        SmsCloudModule module = module(ProcessHost.ProcessMode.Manual, null);
        run(module, module::runBackup);

        assertArrayEquals(EXPORT, uploaded());
        assertEquals(1234L, lastHash());
    }

    @Test
    public void restoreHandsTheDownloadedFileToTheMessagingAppsImport() throws Exception {
        installMessagingApp();
        SmsCloudModule backup = module(ProcessHost.ProcessMode.Manual, null);
        run(backup, backup::runBackup);

        SmsCloudModule restore = module(ProcessHost.ProcessMode.Auto, "1");
        run(restore, restore::runRestore);

        assertArrayEquals(EXPORT, imported);
    }

    @Test
    public void sdBackupPutsTheExportOnTheCardAndSdRestoreHandsItToTheImport() throws Exception {
        installMessagingApp();
        File card = folder.newFolder("card");
        // Placing the card's files dir under Android/data/<package>/files makes the shadow list it
        // as the second external files dir, and it is marked removable below.
        ShadowCardContext.cardFiles = new File(card, "Android/data/" + context.getPackageName() + "/files");
        ShadowCardContext.cardFiles.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(ShadowCardContext.cardFiles, true);
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);

        SmsCloudModule backup = module(ProcessHost.ProcessMode.Manual, null);
        run(backup, backup::backupToSdCard);
        // The export must land at the card root plus BackupFolders.smsPath, under the same file
        // name the fake app wrote.
        assertArrayEquals(EXPORT, Files.readAllBytes(
                new File(card, BackupFolders.smsPath + "sms_20261215000000.zip").toPath()));

        SmsCloudModule restore = module(ProcessHost.ProcessMode.Manual, null);
        run(restore, restore::restoreFromSdCard);
        assertArrayEquals(EXPORT, imported);
    }

    @Test
    public void exportRefusedByTheMessagingAppUploadsNothing() throws Exception {
        installMessagingApp();
        // Any value other than 1 is used here to make the export fail.
        exportResult = 3;
        SmsCloudModule module = module(ProcessHost.ProcessMode.Manual, null);
        run(module, module::runBackup);

        assertNull(uploaded());
        assertEquals(0L, lastHash());
    }

    @Test
    public void rcsVersionScansThreadsBacksUpAndRestoresManually() throws Exception {
        installMessagingApp(500000);
        // The app is the sender of the room-list, export and restore broadcasts, so it needs the
        // backup_data permission those receivers require.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CMAIL + ".permission.backup_data");
        // Creates Rooms under ROOMS so the room-list URI in the reply resolves.
        Robolectric.buildContentProvider(Rooms.class).create(ROOMS);

        SmsCloudModule scan = module(ProcessHost.ProcessMode.Manual, null, null);
        BRInfo[] scanned = new BRInfo[1];
        // The scan also waits for the status and room-list replies, so it too runs on a worker;
        // its result feeds the backup module.
        run(scan, () -> scanned[0] = scan.getSizeInfo());
        SmsCloudModule backup = module(ProcessHost.ProcessMode.Manual, scanned[0],
                CloudAwareProcess.CloudProcessType.CLOUD_BACKUP);
        run(backup, backup::runBackup);

        assertArrayEquals(RCS_EXPORT, uploaded());
        // The data count of 2 comes from the thread count written into the export.
        assertEquals(2L, uploadedCount);
        // After the backup, the preferences hold the thread list built from the Rooms rows, in the
        // same order.
        assertEquals(Arrays.asList(new SmsCloudModule.ThreadEntry("t1", "200"),
                new SmsCloudModule.ThreadEntry("t2", "100")),
                WelsavioPreferences.getInstance(context).getRcsCompleteBackupThreadList());

        // A restore of the RCS kind, selecting the uploaded file id "1".
        SmsBRInfo info = new SmsBRInfo(2048L, 1);
        info.setDataType(SmsBRInfo.DataType.DATA_RCS);
        info.setSelectId("1");
        SmsCloudModule restore = module(ProcessHost.ProcessMode.Manual, info,
                CloudAwareProcess.CloudProcessType.CLOUD_RESTORE);
        run(restore, restore::runRestore);
        assertArrayEquals(RCS_EXPORT, imported);
    }

    /** Below the RCS version only an auto restore may run: a manual one stops before the download. */
    @Test
    public void manualRestoreIsRefusedBelowTheRcsVersion() throws Exception {
        // 499999 is one below the RCS version, the highest version that still counts as the older
        // app.
        installMessagingApp(499999);
        SmsCloudModule backup = module(ProcessHost.ProcessMode.Manual, null);
        run(backup, backup::runBackup);

        SmsCloudModule restore = module(ProcessHost.ProcessMode.Manual, "1");
        run(restore, restore::runRestore);

        assertNull(imported);
    }

    @Test
    public void messagingAppNotInstalledHidesSmsBackup() {
        // No package is installed and no broadcast is awaited, so this runs directly on the test
        // thread.
        BRInfo info = module(ProcessHost.ProcessMode.Manual, null).getSizeInfo();
        assertTrue(info.hasState(BRInfo.BRInfoState.STATE_VIEW_GONE));
        assertFalse(info.getCount() > 0);
    }
}
