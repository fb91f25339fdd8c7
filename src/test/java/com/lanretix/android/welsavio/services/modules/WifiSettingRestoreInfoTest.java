package com.lanretix.android.welsavio.services.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.services.CloudRestoreFileInfoLoadService;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.IFileInfoLoadService;
import com.lanretix.android.welsavio.services.IFileInfoLoadServiceCallback;
import com.lanretix.www.idpwmanagement.IdpwTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.backup.modules.ModuleType;
import cloudserver.CloudServer;

/**
 * The restore screen's cloud info load builds each type's module through ModuleFactory: Wi-Fi is
 * listed only when the cloud holds a Wi-Fi backup, and hidden otherwise; the call log, which the
 * app cannot restore from the cloud, shows as no data.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingRestoreInfoTest {

    private CloudServer server;
    private Application app;
    private final Object[] keychain = new Object[2];

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        keychain[0] = WifiSettingCloudRestoreTest.keychainField("keychainInfo").get(null);
        keychain[1] = WifiSettingCloudRestoreTest.keychainField("initResult").get(null);
    }

    @After
    public void tearDown() throws Exception {
        // The Wi-Fi target check refreshes the keychain status, which the app keeps in statics.
        IdpwTestSupport.resetSingletons();
        WifiSettingCloudRestoreTest.keychainField("keychainInfo").set(null, keychain[0]);
        WifiSettingCloudRestoreTest.keychainField("initResult").set(null, keychain[1]);
        System.clearProperty(CloudServer.BASE_URL_PROPERTY);
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
        server.stop();
    }

    private static class Result extends IFileInfoLoadServiceCallback.Stub {
        volatile BRTargetFileInfo info;
        volatile int code = -1;

        @Override
        public void onFileInfoLoaded(BRTargetFileInfo targetFileInfo, String progress) {
        }

        @Override
        public void onFileListLoaded(List moduleList) {
        }

        @Override
        public void onFileInfoResult(int result, BRTargetFileInfo targetFileInfo, ErrorInfo error) {
            info = targetFileInfo;
            code = result;
        }
    }

    /** Runs the restore screen's cloud info load for the given types, as CloudRestoreFragment starts it. */
    private BRTargetFileInfo load(ModuleType... types) throws Exception {
        ArrayList<String> names = new ArrayList<>();
        for (ModuleType type : types) {
            names.add(type.name());
        }
        CloudRestoreFileInfoLoadService.startLoad(app, names, "token-1", DeviceInfo.create(app));
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<CloudRestoreFileInfoLoadService> service =
                Robolectric.buildService(CloudRestoreFileInfoLoadService.class, started).create();
        Result result = new Result();
        IFileInfoLoadService.Stub.asInterface(service.get().onBind(started)).registerCallback(result);
        service.startCommand(0, 1);
        long end = System.currentTimeMillis() + 20_000;
        while (result.code == -1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        service.destroy();
        assertEquals("load result", 0, result.code);
        return result.info;
    }

    private void upload(FileTypes type) throws Exception {
        File file = new File(app.getCacheDir(), type.name() + ".dat");
        Files.write(file.toPath(), "backup data".getBytes());
        BackupUploadRequest upload = new BackupUploadRequest("token-1", 30000);
        upload.setName(file.getName()).setDataCount(1).setType(type).setUploadMode("manual")
                .setIMEI(DeviceInfo.create(app).getImei()).setBackupDate(System.currentTimeMillis())
                .setFilePath(file.getPath());
        assertTrue("upload failed", upload.run(app).isSuccess());
    }

    @Test
    public void wifiBackupOnTheCloudIsListedForRestoreWhileTheCallLogBackupIsNot() throws Exception {
        upload(FileTypes.WIFI);
        upload(FileTypes.CALL_LOG);

        BRTargetFileInfo info = load(ModuleType.CALL_HISTORY, ModuleType.WIFI_SETTING);

        assertFalse(info.getInfo(ModuleType.WIFI_SETTING).hasState(BRInfo.BRInfoState.STATE_VIEW_GONE));
        // The call log cannot be restored from the cloud: its module (CallHistoryModule) shows it as no data.
        assertTrue(info.getInfo(ModuleType.CALL_HISTORY).hasState(BRInfo.BRInfoState.STATE_DATA_NONE));
    }

    @Test
    public void noWifiBackupHidesWifi() throws Exception {
        assertTrue(load(ModuleType.WIFI_SETTING).getInfo(ModuleType.WIFI_SETTING)
                .hasState(BRInfo.BRInfoState.STATE_VIEW_GONE));
    }
}
