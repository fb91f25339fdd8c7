package com.lanretix.android.welsavio.services.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lanretix.android.ausdbackup.process.sdbackup.FakeContactsProvider;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.cloud.CloudStoreActivity;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrSearchSynchronousRequest;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.MediaType;
import com.lanretix.android.welsavio.receivers.AutoBackupReceiver;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.ScanRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.backup.modules.ModuleFactory;
import app.backup.modules.ModuleType;
import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess.CloudProcessType;
import app.backupmode.ProcessHost;
import app.backupmode.StorageLinkageReceiver;
import app.autobackup.ui.BackupProgressFragment;

/**
 * Photos in the phone's media store go to the cloud API stand-in the way the backup service runs
 * them: the image module counts what is pending, then a ProcessHost runs the cloud backup (or
 * restore) for images on a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCloudBackupTest {

    private static final String TOKEN = "token-1";

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Context context;
    private FakeMediaStore store;
    /** A removable card, /tmp/XXXX-XXXX, holding the public DCIM folder. */
    private File card;
    private ServiceController<BackupProcessService> service;
    private ActivityController<CloudStoreActivity> screen;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Random random = new Random();
        card = new File("/tmp", String.format("%04X-%04X", random.nextInt(0x10000), random.nextInt(0x10000)));
        ShadowEnvironment.setExternalStoragePublicDirectory(card.toPath());
        FakeMediaStore.root = card;
        store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // The media store manager is a process-wide singleton bound to the first application.
        resetMediaStoreManager();
        MediaStoreManager.init(context);
    }

    @After
    public void tearDown() throws Exception {
        // The app's preferences outlive the test: auto backup goes off again.
        WelsavioPreferences.getInstance(context).setAllAutoBackupTargets(false);
        if (service != null) {
            service.destroy();
        }
        // The app keeps a process-wide list of the live activities (ActivityStackManager): the screen goes from it.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        resetMediaStoreManager();
        // The battery state the app read from this test's broadcast.
        ReflectionHelpers.setStaticField(StorageLinkageReceiver.class, "batteryStatus", -1);
        ReflectionHelpers.setStaticField(StorageLinkageReceiver.class, "batteryLevel", -1);
        deleteTree(card);
    }

    private static void resetMediaStoreManager() {
        ReflectionHelpers.setStaticField(MediaStoreManager.class, "instance", null);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private File addPhoto(String name) throws Exception {
        return addMedia(name, "image/jpeg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private File addMedia(String name, String mimeType, android.net.Uri table) throws Exception {
        File file = new File(card, "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("jpeg bytes of " + name).getBytes(StandardCharsets.UTF_8));
        ContentValues row = new ContentValues();
        row.put("title", name);
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("_size", file.length());
        row.put("mime_type", mimeType);
        row.put("date_added", 1_700_000_000L);
        row.put("date_modified", 1_700_000_000L);
        row.put("datetaken", 1_700_000_000_000L);
        row.put("relative_path", "DCIM/Camera/");
        store.insert(table, row);
        return file;
    }

    /** The image module counts what is pending, then the process host runs the step off the main thread. */
    private void run(BaseProcess.ProcessType step) throws Exception {
        CloudBackupModule module = (CloudBackupModule) ModuleFactory.createModuleWithListener(
                context, ModuleType.IMAGE, ProcessHost.ProcessMode.Manual, false);
        module.setPath(TOKEN);
        BRInfo info = step == CloudProcessType.CLOUD_BACKUP ? module.getSizeInfo() : module.getRestoreInfo();
        ScanRequest request = ScanRequest.newBuilder().setPolicy(ModuleType.IMAGE)
                .setListener(ProcessHost.ProcessMode.Manual).setCallback(step).setTag("photos")
                .setLabel(TOKEN).setConfig(DeviceInfo.create(context)).setInfo(info).build();
        runHost(request, step);
    }

    private void runHost(ScanRequest request, BaseProcess.ProcessType step) throws Exception {
        ProcessHost host = new ProcessHost(context, request);
        Thread worker = new Thread(() -> host.setProcessType(step));
        worker.start();
        for (int i = 0; i < 300 && worker.isAlive(); i++) {
            worker.join(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse("the process did not end", worker.isAlive());
    }

    /**
     * The media select screen's upload of the phone's media of the type: every one is picked, the
     * progress screen shows them and its start is handed to the backup service.
     */
    private BackupProgressFragment uploadPicked(MediaType type) throws Exception {
        MediaStoreManager.getInstance().updateInternalMediaData(type);
        List<MediaInfo> picked = new ArrayList<>();
        try (Cursor c = MediaStoreManager.getInstance().getLocalStoredMedia(type)) {
            while (c.moveToNext()) {
                picked.add(MediaInfo.fromCursor(c));
            }
        }
        service = Robolectric.buildService(BackupProcessService.class).create();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, BackupProcessService.class), service.get().onBind(null));
        screen = Robolectric.buildActivity(CloudStoreActivity.class).setup();
        CloudStoreActivity host = screen.get();

        BackupProgressFragment progress = BackupProgressFragment.newInstanceForMediaList(host, picked);
        host.getSupportFragmentManager().beginTransaction().addToBackStack(null).add(android.R.id.content, progress).commit();
        ShadowLooper.idleMainLooper();
        // Robolectric only records startService: the upload the screen started is handed to the service.
        Intent start = null;
        for (Intent started : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if ("com.lanretix.android.datadefend.service.ACTION_PROCESS_START".equals(started.getAction())) {
                start = started;
            }
        }
        service.get().onStartCommand(start, 0, 1);
        return progress;
    }

    private List<BackupMediaSearchResponse.Response.Media> cloudPhotos() throws Exception {
        return new BackupMediaSearchSynchronousRequest(TOKEN, 30000).setMediaType(List.of(FileTypes.PHOTO))
                .run().getResponse().getMediaList();
    }

    private static List<String> names(List<BackupMediaSearchResponse.Response.Media> media) {
        List<String> names = new ArrayList<>();
        for (BackupMediaSearchResponse.Response.Media m : media) {
            names.add(m.getMediaName());
        }
        names.sort(null);
        return names;
    }

    @Test
    public void backupUploadsThePhonesPhotosWithTheirSizeAndHash() throws Exception {
        File a = addPhoto("a.jpg");
        File b = addPhoto("b.jpg");

        run(CloudProcessType.CLOUD_BACKUP);

        List<BackupMediaSearchResponse.Response.Media> cloud = cloudPhotos();
        assertEquals(List.of("a.jpg", "b.jpg"), names(cloud));
        for (BackupMediaSearchResponse.Response.Media m : cloud) {
            assertEquals((m.getMediaName().equals("a.jpg") ? a : b).length(), m.getMediaBytes());
            // The hash sent is the one the phone keeps for that photo.
            assertFalse(m.getMediaHash(), MediaStoreManager.getInstance()
                    .getLocalMediaInfoByName(m.getMediaHash(), MediaType.IMAGE, m.getMediaName()).isEmpty());
        }
    }

    @Test
    public void restoreWritesABackedUpPhotoBackIntoTheMediaStore() throws Exception {
        File a = addPhoto("a.jpg");
        byte[] bytes = Files.readAllBytes(a.toPath());
        run(CloudProcessType.CLOUD_BACKUP);
        // The phone loses the photo.
        a.delete();
        store.db.delete("files", null, null);

        run(CloudProcessType.CLOUD_RESTORE);

        assertInMediaStore("a.jpg", bytes);
    }

    private void assertInMediaStore(String name, byte[] bytes) throws Exception {
        try (Cursor c = store.db.query("files", new String[]{"_data", "is_pending"},
                "_display_name=?", new String[]{name}, null, null, null)) {
            assertTrue("no media store row", c.moveToFirst());
            assertEquals(0, c.getInt(1));
            assertArrayEquals(bytes, Files.readAllBytes(new File(c.getString(0)).toPath()));
        }
    }

    /** The cloud media screen's download: the photos picked from the cloud list come back to the phone. */
    @Test
    public void aPickedCloudPhotoIsDownloadedIntoTheMediaStore() throws Exception {
        File a = addPhoto("a.jpg");
        byte[] bytes = Files.readAllBytes(a.toPath());
        run(CloudProcessType.CLOUD_BACKUP);
        a.delete();
        store.db.delete("files", null, null);
        BackupMediaSearchResponse.Response.Media cloud = cloudPhotos().get(0);

        ScanRequest request = ScanRequest.newBuilder().setPolicy(ModuleType.CLOUD_MEDIA)
                .setListener(ProcessHost.ProcessMode.Manual).setCallback(CloudProcessType.CLOUD_MEDIA_DL)
                .setTag("picked").setLabel(TOKEN).build();
        request.setItems(new ArrayList<>(List.of(new CloudBrowseMedia(0, cloud.getMediaId(), "a.jpg", "photo",
                null, 0, cloud.getMediaBytes(), null, null, 1, cloud.getMediaHash()))));
        runHost(request, CloudProcessType.CLOUD_MEDIA_DL);

        assertInMediaStore("a.jpg", bytes);
    }

    @Test
    public void aPhotoAlreadyBackedUpIsNotUploadedAgain() throws Exception {
        addPhoto("a.jpg");
        run(CloudProcessType.CLOUD_BACKUP);
        addPhoto("b.jpg");

        run(CloudProcessType.CLOUD_BACKUP);

        assertEquals(List.of("a.jpg", "b.jpg"), names(cloudPhotos()));
    }

    /** The media select screen's upload: the photos picked go through the progress screen and the backup service to the cloud. */
    @Test
    public void photosPickedForUploadReachTheCloud() throws Exception {
        String token = TestSupport.signIn();
        addPhoto("a.jpg");
        addPhoto("b.jpg");
        uploadPicked(MediaType.IMAGE);
        // Until the photos are up and the service's run has ended.
        List<String> uploaded = List.of();
        for (int i = 0; i < 100 && (uploaded.size() < 2 || CloudBackupPrefs.getInstance(context).getBackupProcessRunning() == 2); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            uploaded = names(new BackupMediaSearchSynchronousRequest(token, 30000)
                    .setMediaType(List.of(FileTypes.PHOTO)).run().getResponse().getMediaList());
        }
        assertEquals(List.of("a.jpg", "b.jpg"), uploaded);
    }

    /** A video picked for upload: once it is up, its progress row counts it in the video wording. */
    @Test
    public void aPickedVideosProgressRowCountsItAsAVideo() throws Exception {
        TestSupport.signIn();
        addMedia("v.mp4", "video/mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        TextView row = uploadPicked(MediaType.VIDEO).getView().findViewById(R.id.priceText);
        String counted = context.getString(R.string.toast_uploading_media_number, 1, 1);
        for (int i = 0; i < 100 && !row.getText().toString().startsWith(counted); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(row.getText().toString(), row.getText().toString().startsWith(counted
                + context.getString(R.string.words_backup_video)));
    }

    /** Videos have their own module: a video on the phone goes up with its size. */
    @Test
    public void backupUploadsThePhonesVideos() throws Exception {
        File v = addMedia("v.mp4", "video/mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        VideoBackupModule module = new VideoBackupModule(context, ProcessHost.ProcessMode.Manual);
        module.setPath(TOKEN);
        runHost(ScanRequest.newBuilder().setPolicy(ModuleType.VIDEO).setListener(ProcessHost.ProcessMode.Manual)
                .setCallback(CloudProcessType.CLOUD_BACKUP).setTag("videos").setLabel(TOKEN)
                .setConfig(DeviceInfo.create(context)).setInfo(module.getSizeInfo()).build(), CloudProcessType.CLOUD_BACKUP);

        List<BackupMediaSearchResponse.Response.Media> cloud = new BackupMediaSearchSynchronousRequest(TOKEN, 30000)
                .setMediaType(List.of(FileTypes.VIDEO)).run().getResponse().getMediaList();
        assertEquals(List.of("v.mp4"), names(cloud));
        assertEquals(v.length(), cloud.get(0).getMediaBytes());
    }

    /**
     * Auto backup on for contacts, photos and videos, terms agreed: the alarm fires the app's
     * receiver, which starts the backup service; the run scans those targets, then backs them up.
     */
    @Test
    public void theAutoBackupAlarmBacksUpTheContactsAndPhotos() throws Exception {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues raw = new ContentValues();
        raw.put("account_name", "Phone");
        for (String given : new String[]{"Hanako", "Taro"}) {
            ContentValues name = new ContentValues();
            name.put("raw_contact_id", context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw)
                    .getLastPathSegment());
            name.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            name.put("data2", given);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
        }
        addPhoto("a.jpg");
        addPhoto("b.jpg");
        addPhoto("c.jpg");
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        for (BackupTarget target : new BackupTarget[]{BackupTarget.ADDRESS_BOOK, BackupTarget.IMAGE, BackupTarget.VIDEO}) {
            prefs.setAutoBackupTargetEnabled(target, true);
        }
        prefs.setTermsAgreedVersion(prefs.getTermsVersion());
        prefs.setPrivacyPolicyAgreedVersion(prefs.getPrivacyPolicyVersion());
        Shadows.shadowOf(context.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        // The person signed in on the phone before; the alarm's run asks for the token silently.
        TestSupport.signIn();
        service = Robolectric.buildService(BackupProcessService.class).create();

        // The alarm's broadcast names the receiver, so on a phone only the manifest's receiver gets it.
        // Robolectric also hands it to the copy the app registers at its first start in the JVM
        // (ReceiverScheduler), which would run the backup a second time: that copy is taken away.
        for (ShadowApplication.Wrapper registered : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.broadcastReceiver == AutoBackupReceiver.getInstance(context)) {
                context.unregisterReceiver(registered.broadcastReceiver);
            }
        }
        // The alarm's broadcast, as AutoBackupAlarm sets it.
        context.sendBroadcast(new Intent(context, AutoBackupReceiver.class)
                .setAction("com.lanretix.android.welsavio.action.ACTION_AUTO_BACKUP_START"));
        Intent start = null;
        for (int i = 0; i < 100 && start == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        }
        // Robolectric only records startService: the started backup is handed to the service.
        service.get().onStartCommand(start, 0, 1);
        TestSupport.waitFor(() -> CloudBackupPrefs.getInstance(context).getBackupProcessRunning() == 2);
        for (int i = 0; i < 300 && CloudBackupPrefs.getInstance(context).getBackupProcessRunning() == 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), names(new BackupMediaSearchSynchronousRequest(TOKEN, 30000)
                .setMediaType(List.of(FileTypes.PHOTO)).run().getResponse().getMediaList()));
        BackupFileSearchResponse.Response.File contacts = new BackupAddrSearchSynchronousRequest(TOKEN, 30000)
                .run().getResponse().getFileList().get(0);
        assertEquals(2, contacts.getDataCount());
        // From this device, as a manual backup is.
        assertEquals(DeviceInfo.create(context).getImei(), contacts.getIMEI());
        // The run is recorded where the result screen reads it: an ended auto backup with its counts.
        CloudBackupPrefs results = CloudBackupPrefs.getInstance(context);
        assertEquals(2, results.loadInfoWithResults((String) results.getAutoBackupProcessCodes(null).get(0))
                .getResult(ModuleType.ADDRESS_BOOK).getSuccessCount());
    }
}
