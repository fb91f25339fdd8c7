package com.lanretix.android.welsavio.services.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lanretix.android.ausdbackup.process.sms.SmsResultReceiver;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule.SmsBRInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.backup.modules.ModuleType;
import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost;
import app.contacts.BaseStorageUtility;
import cloudserver.CloudServer;

/**
 * SMS cloud backup hands the export to the messaging app by broadcast and uploads the file it
 * answers with; restore downloads that file and hands it to the app's import. The SD side does the
 * same through a removable card. The test plays the messaging app (a non-RCS version) with a
 * receiver of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsCloudModuleTest.ShadowCardContext.class)
public class SmsCloudModuleTest {
    /** Robolectric gives one external files dir; a device with a card also lists the card's. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowCardContext extends ShadowContextImpl {
        static File cardFiles;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File primary = super.getExternalFilesDirs(type)[0];
            return cardFiles == null ? new File[]{primary} : new File[]{primary, cardFiles};
        }
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static final String TOKEN = "token-1";
    private static final String CMAIL = "com.lanretix.android.cmail";
    private static final String VMSG = CMAIL + ".vmessage.backup.";
    private static final byte[] EXPORT = "BEGIN:VMSG hello END:VMSG".getBytes(StandardCharsets.UTF_8);

    private CloudServer server;
    private Context context;
    /** What the messaging app answers to an export request: the "result" code. */
    private int exportResult = 1;
    private byte[] imported;

    private final BroadcastReceiver messagingApp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent request) {
            Intent reply = new Intent().setClassName(request.getStringExtra("calling_package"),
                    request.getStringExtra("calling_class"));
            try {
                if ((VMSG + "export_last_modified_request").equals(request.getAction())) {
                    reply.setAction(VMSG + "export_last_modified_result").putExtra("last_modified", 1234L);
                } else if ((VMSG + "export_request").equals(request.getAction())) {
                    Files.write(new File(request.getStringExtra("path"), "sms_20261215000000.zip").toPath(), EXPORT);
                    reply.setAction(VMSG + "export_result").putExtra("result", exportResult)
                            .putExtra("fileName", "sms_20261215000000.zip").putExtra("success_count", 3)
                            .putExtra("last_modified", 1234L).putExtra("wording", "busy");
                } else {
                    ArrayList<String> paths = request.getStringArrayListExtra("path");
                    imported = Files.readAllBytes(new File(paths.get(0)).toPath());
                    reply.setAction(VMSG + "import_result").putExtra("result", 1);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            c.sendBroadcast(reply);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(VMSG + "export_request");
        filter.addAction(VMSG + "import_request");
        filter.addAction(VMSG + "export_last_modified_request");
        context.registerReceiver(messagingApp, filter, CMAIL + ".permission.vmessage", null,
                Context.RECEIVER_EXPORTED);
    }

    @After
    public void tearDown() {
        ShadowCardContext.cardFiles = null;
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);
        context.unregisterReceiver(messagingApp);
        System.clearProperty(CloudServer.BASE_URL_PROPERTY);
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Installs the messaging app: launchable, version below RCS, with its backup receiver. */
    private void installMessagingApp() {
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = CMAIL;
        info.versionCode = 400000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CMAIL;
        pm.installPackage(info);
        ComponentName main = new ComponentName(CMAIL, CMAIL + ".Main");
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
        MediaScanListener listener = (MediaScanListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MediaScanListener.class},
                (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    return null;
                });
        SmsBRInfo info = new SmsBRInfo(1048576L, 1);
        info.setDataType(SmsBRInfo.DataType.DATA_SMS);
        info.setSelectId(selectId);
        ScanRequest request = ScanRequest.newBuilder().setLabel(TOKEN).setInfo(info)
                .setConfig(DeviceInfo.create(context)).setPolicy(ModuleType.SMS)
                .setListener(mode).setTag("sms").build();
        return new SmsCloudModule(context, listener, request);
    }

    /** Runs the job off the main thread (it waits for broadcasts) while the main looper delivers them. */
    private void run(SmsCloudModule module, Runnable job) throws Exception {
        Thread t = new Thread(job);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (t.isAlive() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            t.join(10);
        }
        if (t.isAlive()) {
            module.cancelOperation(context, null);
            t.join(5000);
            throw new AssertionError("the job waited for an answer that was sent");
        }
    }

    private byte[] uploaded() throws Exception {
        File dir = new File(context.getCacheDir(), "dl");
        dir.mkdirs();
        BackupDownloadSynchronousRequest download = (BackupDownloadSynchronousRequest)
                new BackupDownloadSynchronousRequest(TOKEN, 30000)
                        .setFilePath(dir.getAbsolutePath()).setFileName("sms.zip");
        download.setFileId("1");
        BackupDownloadResponse response = download.run(context);
        if (response == null || !response.isSuccess() || response.getFile() == null) {
            return null;
        }
        return Files.readAllBytes(new File(response.getFile().getFilePath()).toPath());
    }

    private long lastHash() {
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
        ShadowCardContext.cardFiles = new File(card, "Android/data/" + context.getPackageName() + "/files");
        ShadowCardContext.cardFiles.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(ShadowCardContext.cardFiles, true);
        BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);

        SmsCloudModule backup = module(ProcessHost.ProcessMode.Manual, null);
        run(backup, backup::backupToSdCard);
        assertArrayEquals(EXPORT, Files.readAllBytes(
                new File(card, BackupFolders.smsPath + "sms_20261215000000.zip").toPath()));

        SmsCloudModule restore = module(ProcessHost.ProcessMode.Manual, null);
        run(restore, restore::restoreFromSdCard);
        assertArrayEquals(EXPORT, imported);
    }

    @Test
    public void exportRefusedByTheMessagingAppUploadsNothing() throws Exception {
        installMessagingApp();
        exportResult = 3;
        SmsCloudModule module = module(ProcessHost.ProcessMode.Manual, null);
        run(module, module::runBackup);

        assertNull(uploaded());
        assertEquals(0L, lastHash());
    }

    @Test
    public void messagingAppNotInstalledHidesSmsBackup() {
        BRInfo info = module(ProcessHost.ProcessMode.Manual, null).getSizeInfo();
        assertTrue(info.hasState(BRInfo.BRInfoState.STATE_VIEW_GONE));
        assertFalse(info.getCount() > 0);
    }
}
