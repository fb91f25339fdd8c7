/*
 * Robolectric tests in which a BroadcastReceiver plays the mail app. It answers size, export and
 * import requests, writes a fixed export into the file behind the granted content URI, and records
 * the bytes an import reads. Cloud tests drive MailCloudModule directly on a worker thread while
 * the main looper is idled to deliver the broadcasts. SD tests run a ProcessHost, the file-info
 * load services or the running screen, with ShadowCardContext adding a removable card directory.
 * State shared across tests is reset between them: the card root, the storage backup mode and
 * FileProvider's static path cache, which is also cleared in setUp.
 */
package com.lanretix.android.welsavio.services.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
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
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.lanretix.android.ausdbackup.process.sdbackup.SdContactsBackupTest;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.IFileInfoLoadService;
import com.lanretix.android.welsavio.services.IFileInfoLoadServiceCallback;
import com.lanretix.android.welsavio.services.SDBackupFileInfoLoadService;
import com.lanretix.android.welsavio.services.SDRestoreFileInfoLoadService;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BaseMailModule.MailBRInfo;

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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.backup.modules.ModuleType;
import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;
import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;
import app.contacts.BaseStorageUtility;
import app.ui.binding.StoreTargetItemBinding;

/**
 * Mail cloud backup asks the mail app (the first registry entry) to export into a file it grants,
 * and uploads what the app wrote; restore downloads it and hands its URI to the app's import. The
 * test plays the mail app. The SD side runs the same broadcasts through a ProcessHost, with the
 * export's work file on the removable card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MailCloudModuleTest.ShadowCardContext.class)
public class MailCloudModuleTest {
    /** A device with a card lists the card's app files and cache dirs after the primary ones. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowCardContext extends ShadowContextImpl {
        /**
         * Card root for the current test. When it is null, only the primary directory is returned.
         * It is static because Robolectric creates the shadow instances itself, and tearDown
         * resets it.
         */
        static File card;
        /**
         * The real ContextImpl, reached through the Real reflector to call its own
         * getExternalCacheDirs.
         */
        @RealObject Object real;

        @ForType(className = "android.app.ContextImpl")
        interface Real {
            @Direct File[] getExternalCacheDirs();
        }

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Only the first entry of the normal result is kept as the primary directory; withCard
            // adds the card entry after it.
            return withCard(super.getExternalFilesDirs(type)[0], "files");
        }

        @Implementation
        protected File[] getExternalCacheDirs() {
            return withCard(reflector(Real.class, real).getExternalCacheDirs()[0], "cache");
        }

        /**
         * With card /tmp/x/card and package p, returns [primary, /tmp/x/card/Android/data/p/files]
         * for "files". The card directory is marked removable and mounted, so Environment reports
         * it as a mounted removable volume.
         */
        private File[] withCard(File primary, String dir) {
            if (card == null) return new File[]{primary};
            File onCard = new File(card, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/" + dir);
            onCard.mkdirs();
            ShadowEnvironment.setExternalStorageRemovable(onCard, true);
            ShadowEnvironment.setExternalStorageState(onCard, android.os.Environment.MEDIA_MOUNTED);
            return new File[]{primary, onCard};
        }
    }

    /**
     * Holds the card directory, which JUnit deletes after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static final String TOKEN = "token-1";
    private static final String APP = "com.lanretix.android.auemail";
    /**
     * A minimal message as bytes. Its length is the size that the size reply reports and the size
     * the SD screen tests expect.
     */
    private static final byte[] EXPORT = "From: a@example.com\r\n\r\nhello".getBytes(StandardCharsets.UTF_8);

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Context context;
    /**
     * The success_count that the export reply reports; one test sets it to 0 to act as a mailbox
     * with no mail.
     */
    private int exportCount = 2;
    /**
     * Stays null until an import request is handled, so tests can assert that no import happened.
     */
    private byte[] imported;

    private final BroadcastReceiver mailApp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent request) {
            // The reply names the requesting package and the class given in calling_class, so it
            // is addressed to that component.
            Intent reply = new Intent().setClassName(c.getPackageName(), request.getStringExtra("calling_class"));
            try {
                // The size reply reports success (result 1) and the export's length as a double.
                if ((APP + ".export_size_request").equals(request.getAction())) {
                    reply.setAction(APP + ".export_size_result").putExtra("result", 1).putExtra("size", (double) EXPORT.length);
                } else if ((APP + ".export_request").equals(request.getAction())) {
                    // Writes EXPORT into the file mapped from the request's data URI, then replies
                    // with exportCount and last_modified 777, which the backup test later reads
                    // back as the last completed hash.
                    Files.write(fileOf(c, request.getData()).toPath(), EXPORT);
                    reply.setAction(APP + ".export_result").putExtra("result", 1)
                            .putExtra("success_count", exportCount).putExtra("last_modified", 777L);
                } else {
                    // Any other action is handled as an import: the bytes of the first URI in the
                    // "data" list are recorded, and the reply reports 2 of 2 succeeded.
                    ArrayList<Uri> uris = request.getParcelableArrayListExtra("data");
                    imported = Files.readAllBytes(fileOf(c, uris.get(0)).toPath());
                    reply.setAction(APP + ".import_result").putExtra("result", 1)
                            .putExtra("total_count", 2).putExtra("success_count", 2);
                }
            } catch (Exception e) {
                // onReceive cannot throw checked exceptions, so failures are rethrown unchecked
                // where the looper delivers the broadcast.
                throw new RuntimeException(e);
            }
            c.sendBroadcast(reply);
        }
    };

    /**
     * The file behind a granted content URI. Robolectric on Java 17 cannot open provider file
     * descriptors (java.io is not opened to it), so the mail app stand-in asks the FileProvider's
     * own path mapping instead of the content resolver.
     */
    private static File fileOf(Context c, Uri uri) throws Exception {
        // Calls FileProvider's non-public static getPathStrategy for the URI's authority;
        // setAccessible is needed for both reflective calls.
        Method strategy = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
        strategy.setAccessible(true);
        Object paths = strategy.invoke(null, c, uri.getAuthority());
        // getFileForUri maps the URI's path back through the provider's configured roots to the
        // underlying File.
        Method file = paths.getClass().getMethod("getFileForUri", Uri.class);
        file.setAccessible(true);
        return (File) file.invoke(paths, uri);
    }

    /** The mail app's account provider: a set-up mail address. */
    public static class MailInfoProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Every query returns this single row, an AddressResult of 0 with one address,
            // whatever the arguments; the other operations do nothing.
            MatrixCursor c = new MatrixCursor(new String[]{"AddressResult", "MailAddress"});
            c.addRow(new Object[]{0, "me@example.com"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clearing the cache before any grant makes FileProvider rebuild its roots from this
        // test's data directories.
        clearFileProviderPaths();
        // The export request carries the granted file's content URI as its data.
        IntentFilter export = new IntentFilter(APP + ".export_request");
        // Because of the content scheme, this filter matches only intents that carry data, as the
        // export request does. The second filter has no data type, so it matches only the size and
        // import requests, which carry no data.
        export.addDataScheme("content");
        // The receiver is exported, and the mail app's permission is set as the one a broadcaster
        // must hold.
        context.registerReceiver(mailApp, export, APP + ".permission.vmessage", null, Context.RECEIVER_EXPORTED);
        IntentFilter other = new IntentFilter(APP + ".import_request");
        other.addAction(APP + ".export_size_request");
        context.registerReceiver(mailApp, other, APP + ".permission.vmessage", null, Context.RECEIVER_EXPORTED);
    }

    /** FileProvider keeps each authority's roots statically: those of an earlier test's data dirs. */
    static void clearFileProviderPaths() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() throws Exception {
        // Static card and backup-mode state outlives the test instance, so it is reset here.
        ShadowCardContext.card = null;
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);
        clearFileProviderPaths();
        context.unregisterReceiver(mailApp);
    }

    /** Installs the mail app with a set-up account. */
    private void installMailApp() {
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.versionName = "1.0";
        // Package and application info are both given the mail app's name, because the module
        // looks the app up by package.
        info.versionCode = 10212;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        pm.installPackage(info);
        // Registers the account provider under the mail app's authority.
        Robolectric.setupContentProvider(MailInfoProvider.class, APP + ".provider.mailinfo");
    }

    private MailCloudModule module(String selectId) {
        // Every listener method returns false, 0, 0L or null according to its return type, so the
        // module's progress callbacks have no effect.
        MediaScanListener listener = (MediaScanListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MediaScanListener.class},
                (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    return null;
                });
        // Info for one item of the export's size. selectId is null for backup and "1" for restore,
        // the file id that uploaded() also downloads.
        MailBRInfo info = new MailBRInfo(EXPORT.length, 1);
        info.setSelectId(selectId);
        ScanRequest request = ScanRequest.newBuilder().setLabel(TOKEN).setInfo(info)
                .setConfig(DeviceInfo.create(context)).setPolicy(ModuleType.MAIL)
                .setListener(ProcessHost.ProcessMode.Manual).setTag("mail").build();
        return new MailCloudModule(context, listener, request);
    }

    /** Runs the SD job as the process service does: a ProcessHost for MAIL on a worker thread. */
    private void runSd(BaseProcess.ProcessType type) throws Exception {
        ScanRequest request = ScanRequest.newBuilder().setPolicy(ModuleType.MAIL)
                .setListener(ProcessHost.ProcessMode.Manual).setCallback(type).setTag("mail").build();
        ProcessHost host = new ProcessHost(context, request);
        // Runs through run() rather than a plain join, because the SD job also waits for
        // broadcasts.
        run(() -> host.setProcessType(type));
    }

    /** Runs the job off the main thread (it waits for broadcasts) while the main looper delivers them. */
    private void run(Runnable job) throws Exception {
        Thread t = new Thread(job);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        // Each pass idles the main looper so queued broadcasts are delivered, then waits 10 ms for
        // the job, for at most 20 seconds.
        while (t.isAlive() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            t.join(10);
        }
        if (t.isAlive()) {
            // A job still alive here is stuck waiting for a reply, so it is interrupted, given 5
            // seconds to end, and the test fails.
            t.interrupt();
            t.join(5000);
            throw new AssertionError("the job waited for an answer that was sent");
        }
    }

    private byte[] uploaded() throws Exception {
        File dir = new File(context.getCacheDir(), "dl");
        dir.mkdirs();
        // Downloads file id "1" with the test token into cache/dl as mail.zip.
        BackupDownloadSynchronousRequest download = (BackupDownloadSynchronousRequest)
                new BackupDownloadSynchronousRequest(TOKEN, 30000)
                        .setFilePath(dir.getAbsolutePath()).setFileName("mail.zip");
        download.setFileId("1");
        BackupDownloadResponse response = download.run(context);
        // Returns null when the response is missing, unsuccessful or has no file;
        // exportWithNoMailUploadsNothing relies on this.
        if (response == null || !response.isSuccess() || response.getFile() == null) {
            return null;
        }
        return Files.readAllBytes(new File(response.getFile().getFilePath()).toPath());
    }

    /** Mail's row on the SD backup or restore screen, loaded by the service the screen starts. */
    private BRInfo sdScreenRow(boolean backup) throws Exception {
        // The SD top screen forgets the card's detected layout whenever it comes back (onResume).
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);
        // The screen hands the services the types' names.
        ArrayList types = new ArrayList<>(List.of(ModuleType.MAIL.name()));
        if (backup) {
            SDBackupFileInfoLoadService.start(context, types);
        } else {
            SDRestoreFileInfoLoadService.start(context, types);
        }
        // Starting the service only queues the intent; the test takes that intent from the shadow
        // application and builds the service from it.
        Intent started = Shadows.shadowOf((Application) context).getNextStartedService();
        Class<? extends Service> type = backup ? SDBackupFileInfoLoadService.class : SDRestoreFileInfoLoadService.class;
        ServiceController<? extends Service> service = Robolectric.buildService(type, started).create();
        BRTargetFileInfo[] loaded = new BRTargetFileInfo[1];
        // Binds through the AIDL interface; only onFileInfoResult stores the loaded info, and the
        // loop below waits for that.
        IFileInfoLoadService.Stub.asInterface(service.get().onBind(started)).registerCallback(new IFileInfoLoadServiceCallback.Stub() {
            @Override public void onFileInfoLoaded(BRTargetFileInfo info, String progress) {}
            @Override public void onFileListLoaded(List list) {}
            @Override public void onFileInfoResult(int result, BRTargetFileInfo info, ErrorInfo error) { loaded[0] = info; }
        });
        service.startCommand(0, 1);
        // Polls every 10 ms, idling the main looper, until the result arrives or 20 seconds pass.
        for (long end = System.currentTimeMillis() + 20000; loaded[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The service is destroyed before the assertion, so a failed load still tears it down.
        service.destroy();
        assertTrue("the load did not finish", loaded[0] != null);
        return loaded[0].getInfo(ModuleType.MAIL);
    }

    private long lastHash() {
        // The default of 0 is returned when no completed backup was recorded; the export reply's
        // last_modified of 777 ends up here.
        return CloudPreferences.create(context).getLastCompletedLongHash(ModuleType.MAIL, 0);
    }

    @Test
    public void backupUploadsWhatTheMailAppWroteIntoTheGrantedFile() throws Exception {
        MailCloudModule module = module(null);
        run(module::backupCloud);

        // 777 is the last_modified value from the export reply.
        assertEquals(777L, lastHash());
        assertArrayEquals(EXPORT, uploaded());
    }

    @Test
    public void restoreHandsTheDownloadedFileToTheMailAppsImport() throws Exception {
        installMailApp();
        MailCloudModule backup = module(null);
        // A backup runs first, so the server holds file "1" for the restore to download.
        run(backup::backupCloud);

        MailCloudModule restore = module("1");
        run(restore::restoreCloud);

        assertArrayEquals(EXPORT, imported);
    }

    @Test
    public void exportWithNoMailUploadsNothing() throws Exception {
        // The export reports zero mails, and the assertions expect neither an upload nor a stored
        // hash.
        exportCount = 0;
        MailCloudModule module = module(null);
        run(module::backupCloud);

        assertNull(uploaded());
        assertEquals(0L, lastHash());
    }

    @Test
    public void restoreWithoutTheMailAppAsksForItsInstallAndImportsNothing() throws Exception {
        // With the app not installed, the module's empty info is marked as needing an install, and
        // the restore that follows leaves imported null.
        assertTrue(module("1").applyInfo(module("1").createEmptyInfo())
                .hasState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL));
        MailCloudModule restore = module("1");
        run(restore::restoreCloud);
        assertNull(imported);
    }

    @Test
    public void sdBackupPutsTheExportInTheCardsMailFolderAndSdRestoreHandsItToTheImport() throws Exception {
        installMailApp();
        // The card must be set before the first run, because the shadow reads it whenever external
        // directories are asked for.
        ShadowCardContext.card = folder.newFolder("card");
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);

        runSd(BaseProcess.BaseProcessType.SD_BACKUP);
        // The backup leaves exactly one file in the card's mail folder, holding the export's
        // bytes.
        File[] onCard = new File(ShadowCardContext.card, BackupFolders.mailPath).listFiles();
        assertEquals(1, onCard.length);
        assertArrayEquals(EXPORT, Files.readAllBytes(onCard[0].toPath()));

        runSd(BaseProcess.BaseProcessType.SD_RESTORE);
        assertArrayEquals(EXPORT, imported);
    }

    @Test
    public void sdBackupScreenOffersMailAtTheExportSizeOnAnEmptyCardAndTheRestoreScreenWhatTheCardHolds() throws Exception {
        installMailApp();
        ShadowCardContext.card = folder.newFolder("card");

        // Before any backup, the backup screen offers mail at the size from the size reply, and
        // the restore screen reports no data.
        BRInfo offered = sdScreenRow(true);
        assertFalse(offered.hasState(BRInfo.BRInfoState.STATE_DATA_NONE));
        assertEquals(EXPORT.length, offered.getSize());
        assertTrue(sdScreenRow(false).hasState(BRInfo.BRInfoState.STATE_DATA_NONE));

        runSd(BaseProcess.BaseProcessType.SD_BACKUP);
        // After the SD backup, the restore screen finds the card's file at the same size.
        BRInfo onCard = sdScreenRow(false);
        assertFalse(onCard.hasState(BRInfo.BRInfoState.STATE_DATA_NONE));
        assertEquals(EXPORT.length, onCard.getSize());
    }

    @Test
    public void sdBackupRunningScreenShowsTheMailCount() throws Exception {
        installMailApp();
        ShadowCardContext.card = folder.newFolder("card");

        Activity screen = SdContactsBackupTest.runScreen((Application) context, BackupTarget.MAIL, true, BackupProcessService.class);

        assertEquals(1, new File(ShadowCardContext.card, BackupFolders.mailPath).listFiles().length);
        // Walks from the content root to its first child (the scroll container), then to that
        // child's first child group, then to the first row.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        View row = ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        // The expected text is postfix_backuped formatted with a count of 1.
        assertEquals(context.getString(R.string.postfix_backuped, 1),
                StoreTargetItemBinding.bind(row).priceText.getText().toString());
    }
}
