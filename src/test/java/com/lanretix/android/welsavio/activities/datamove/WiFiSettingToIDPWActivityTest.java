package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.android.welsavio.services.modules.WifiSettingRestoreModule;
import com.lanretix.www.idpwmanagement.IdpwTestSupport;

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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;
import app.backup2.BackupFolders;
import app.contacts.BaseStorageUtility;

/**
 * The Wi-Fi restore screen, signed in: the newest Wi-Fi backup of the device on the cloud is read
 * and its networks become entries of the ID/password manager; with no backup the screen shows
 * its not-found result.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiSettingToIDPWActivityTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Application app;
    private String token;
    private Object[] keychain;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // The phone is in Japan, as the cloud is: it reads the cloud's upload times in its own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        app = RuntimeEnvironment.getApplication();
        keychain = IdpwTestSupport.keychainStatus();
        // The person signed in before: the login stored the au ID the stand-in gives ("user1"), which
        // opens the ID/password manager with the service list the app bundles.
        token = TestSupport.signIn();
        WelsavioPreferences.getInstance(app).setHashId("user1");
    }

    @After
    public void tearDown() throws Exception {
        IdpwTestSupport.restoreKeychainStatus(keychain);
        TimeZone.setDefault(zone);
    }

    /** Opens the screen for a restore from the source and waits for its result text. */
    private String restore(WifiSettingRestoreModule.RestoreSource source) throws Exception {
        // Android creates the ID/password sync service the screen binds to and hands over its binder.
        IdPwSyncService service = Robolectric.buildService(IdPwSyncService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IdPwSyncService.class),
                service.onBind(new Intent(app, IdPwSyncService.class)));
        Intent intent = WiFiSettingToIDPWActivity.createIntent(app,
                source == WifiSettingRestoreModule.RestoreSource.Cloud ? DeviceInfo.create(app) : null, null, source);
        TextView description = Robolectric.buildActivity(WiFiSettingToIDPWActivity.class, intent).setup().get()
                .findViewById(R.id.descriptionText);
        TestSupport.waitFor(() -> description.getText().length() > 0);
        return description.getText().toString();
    }

    /**
     * wifiData.zip as the backup side wrote it with one WPA-PSK network: the IV, then the list
     * encrypted with AES-CBC under the first 16 hex digits of MD5("au" + aukey + "wifisettingextract").
     */
    private File backup(File file, String ssid, String password, String aukey) throws Exception {
        String json = "[{\"SSID\":\"\\\"" + ssid + "\\\"\",\"preSharedKey\":\"\\\"" + password + "\\\"\",\"allowedKeyManagement\":2}]";
        byte[] iv = "seed-info-16byte".getBytes(StandardCharsets.US_ASCII);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("au" + aukey + "wifisettingextract").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("wifiData"));
            zip.write(iv);
            zip.write(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        }
        return file;
    }

    @Test
    public void cloudBackupNetworksBecomeIdPasswordEntries() throws Exception {
        // The backup is keyed to the person's au ID hash.
        String auIdHash = WelsavioPreferences.getInstance(app).getHashId();
        File file = backup(new File(app.getCacheDir(), "wifiData.zip"), "home", "secret1", auIdHash);
        assertTrue(new BackupUploadRequest(token, 30000).setFilePath(file.getPath()).setName(file.getName())
                .setType(FileTypes.WIFI).setDataCount(1).setIMEI(DeviceInfo.create(app).getImei())
                .setBackupDate(System.currentTimeMillis()).setUploadMode(BackupUploadRequest.MODE_MANUAL).run(app).isSuccess());

        assertEquals(app.getString(R.string.data_d15_complete_desc), restore(WifiSettingRestoreModule.RestoreSource.Cloud));
        assertEquals(List.of("home:secret1"), entries(auIdHash));
    }

    @Test
    public void noCloudBackupShowsNotFound() throws Exception {
        assertEquals(app.getString(R.string.data_d15_not_fount_desc), restore(WifiSettingRestoreModule.RestoreSource.Cloud));
    }

    @Test
    public void cardBackupNetworksBecomeIdPasswordEntries() throws Exception {
        Object[] saved = {ReflectionHelpers.getStaticField(BaseStorageUtility.class, "removableSDPath"),
                ReflectionHelpers.getStaticField(BaseStorageUtility.class, "internalStoragePath"),
                ReflectionHelpers.getStaticField(BaseStorageUtility.class, "backupMode")};
        try {
            // A removable card holding the app's files dir, with the backup in its Wi-Fi folder.
            File card = folder.newFolder("card");
            ShadowEnvironment.setExternalStoragePublicDirectory(new File(card, "Android/data/" + app.getPackageName() + "/files").toPath());
            File appFiles = app.getExternalFilesDir(null);
            appFiles.mkdirs();
            ShadowEnvironment.setExternalStorageRemovable(appFiles, true);
            BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);
            String auIdHash = WelsavioPreferences.getInstance(app).getHashId();
            backup(new File(card, BackupFolders.wifiPath + "wifiData.zip"), "cafe", "latte", auIdHash);

            assertEquals(app.getString(R.string.data_d15_complete_desc), restore(WifiSettingRestoreModule.RestoreSource.Sd));
            assertEquals(List.of("cafe:latte"), entries(auIdHash));
        } finally {
            ReflectionHelpers.setStaticField(BaseStorageUtility.class, "removableSDPath", saved[0]);
            ReflectionHelpers.setStaticField(BaseStorageUtility.class, "internalStoragePath", saved[1]);
            ReflectionHelpers.setStaticField(BaseStorageUtility.class, "backupMode", saved[2]);
        }
    }

    /** The ID/password manager's entries of the person, as "account:password". */
    private List<String> entries(String auIdHash) {
        List<String> entries = new ArrayList<>();
        AccountCursor accounts = AccountDatabase.getInstance(app).getAccountCursor(auIdHash);
        while (accounts.moveToNext()) {
            entries.add(accounts.getAccount() + ":" + accounts.getPassword(app));
        }
        accounts.close();
        return entries;
    }
}
