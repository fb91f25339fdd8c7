package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.LaunchActivity;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.modules.FakeMediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareBackupActivityTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void sharedDataOpensTheBackupScreenAndBackLeaves() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        share.setClassName(RuntimeEnvironment.getApplication(), ShareBackupActivity.class.getName());

        ShareBackupActivity activity = Robolectric.buildActivity(ShareBackupActivity.class, share).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BackupStartFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A gallery's share of two photos finds the app; on the share screen the person ticks the
     * photos and starts: signed in, with membership granted by the test, both reach the cloud.
     */
    @Test
    public void twoSharedPhotosAreBackedUpToTheCloud() throws Exception {
        cloud.server.setMember(true);
        // The phone: permissions granted, charging, on Wi-Fi, two photos in its media store, the backup service.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        ArrayList<Uri> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(app.getCacheDir(), name);
            Files.writeString(file.toPath(), "jpeg bytes of " + name);
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", name);
            row.put("_size", file.length());
            row.put("mime_type", "image/jpeg");
            photos.add(store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        }
        ServiceController<BackupProcessService> service = Robolectric.buildService(BackupProcessService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackupProcessService.class), service.get().onBind(null));

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(1, targets.size());
        assertEquals(LaunchActivity.class.getName(), targets.get(0).activityInfo.name);
        // As LaunchActivity hands a share on.
        ShareBackupActivity activity = Robolectric.buildActivity(ShareBackupActivity.class, new Intent(app, ShareBackupActivity.class)
                .setAction(share.getAction()).putExtras(share.getExtras())).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.itemRoot) != null);
        activity.findViewById(R.id.itemRoot).performClick();
        BackupStartFragment screen = (BackupStartFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(screen.binding.priceText.getText().toString(), screen.binding.priceText.getText().toString().endsWith(" 38B"));
        screen.binding.titleText.performClick();

        TestSupport.waitFor(() -> processStart(app) != null);
        service.get().onStartCommand(processStart(app), 0, 1);
        // Until both photos are up and the service's run has ended.
        TestSupport.waitFor(() -> cloudPhotos().size() == 2 && CloudBackupPrefs.getInstance(app).getBackupProcessRunning() != 2);
        List<String> uploaded = cloudPhotos();
        service.destroy();
        assertEquals(List.of("a.jpg", "b.jpg"), uploaded);
    }

    private static Intent processStart(Application app) {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if ("com.lanretix.android.datadefend.service.ACTION_PROCESS_START".equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    private static List<String> cloudPhotos() {
        List<String> names = new ArrayList<>();
        try {
            for (BackupMediaSearchResponse.Response.Media m : new BackupMediaSearchSynchronousRequest("token-1", 30000)
                    .setMediaType(List.of(FileTypes.PHOTO)).run().getResponse().getMediaList()) {
                names.add(m.getMediaName());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        names.sort(null);
        return names;
    }
}
