package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.CloudBackupFileInfoLoadService;
import com.lanretix.android.welsavio.services.DeviceBrowseFileInfoLoadService;
import com.lanretix.android.welsavio.services.modules.FakeMediaStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import album.LocalMediaAdapter;

@RunWith(RobolectricTestRunner.class)
public class DeviceBrowseActivityTest {
    private static final String LOAD_START = "com.lanretix.android.welsavio.service.FileInfoLoadService.ACTION_LOAD_START";
    private static final String PROCESS_START = "com.lanretix.android.datadefend.service.ACTION_PROCESS_START";
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private ActivityController<DeviceBrowseActivity> screen;
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Test
    public void browsingOpensTheMediaSelectionAndBackLeavesTheScreen() {
        DeviceBrowseActivity activity = Robolectric.buildActivity(DeviceBrowseActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MediaSelectFragment.TAG9) instanceof MediaSelectFragment);
        assertTrue(activity.getSharedPreferences("device_browse", 0).getBoolean("show_photos", false));
        TestSupport.assertEveryControlShows(activity.getWindow().getDecorView());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The preview's deposit opens the screen: it lists the phone's three photos by itself, start is
     * off until a photo is ticked, and the two ticked reach the cloud (signed in, member).
     */
    @Test
    public void thePhonesPhotosAreListedAndTheTwoTickedReachTheCloud() throws Exception {
        cloud.server.setMember(true);
        // The phone: permissions granted, charging, on Wi-Fi, three photos in its media store.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File file = new File(app.getCacheDir(), name);
            Files.writeString(file.toPath(), "jpeg bytes of " + name);
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", name);
            row.put("_size", file.length());
            row.put("mime_type", "image/jpeg");
            row.put("datetaken", 1_700_000_000_000L);
            store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        // The media store manager is a process-wide singleton: bound to this test's application.
        ReflectionHelpers.setStaticField(MediaStoreManager.class, "instance", null);
        MediaStoreManager.init(app);
        // The services the screen binds; Robolectric only records the starts, handed on below.
        ServiceController<BackupProcessService> backup = serve(app, BackupProcessService.class);
        ServiceController<CloudBackupFileInfoLoadService> load = serve(app, CloudBackupFileInfoLoadService.class);
        ServiceController<DeviceBrowseFileInfoLoadService> browse = serve(app, DeviceBrowseFileInfoLoadService.class);

        // As the preview's deposit opens it.
        screen = Robolectric.buildActivity(DeviceBrowseActivity.class, new Intent(app, DeviceBrowseActivity.class)).setup();
        DeviceBrowseActivity activity = screen.get();
        handOn(app, load, LOAD_START);
        // The modules the cloud load did not cover are browsed on the device.
        handOn(app, browse, LOAD_START);
        MediaSelectFragment fragment = (MediaSelectFragment) activity.getSupportFragmentManager().findFragmentByTag(MediaSelectFragment.TAG9);
        RecyclerView list = fragment.binding.footerInclude.recyclerView;
        TestSupport.waitFor(() -> photoRows(list).size() == 3);
        assertEquals(3, photoRows(list).size());
        assertFalse("start is on with nothing ticked", fragment.binding.titleText.isEnabled());

        // A person ticks two photos, taps start, then the dialog's positive button.
        List<String> ticked = new ArrayList<>();
        for (View row : photoRows(list).subList(0, 2)) {
            ticked.add(((LocalMediaAdapter.LocalMediaViewHolder) list.getChildViewHolder(row)).getItem().getFileName());
            row.findViewById(R.id.front_layout).performClick();
        }
        assertTrue(fragment.binding.titleText.isEnabled());
        fragment.binding.titleText.performClick();
        ShadowLooper.idleMainLooper();
        TextView positive = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment3.TAG)).getDialog().findViewById(R.id.title_2);
        assertEquals(app.getString(R.string.dropbox_error_button), positive.getText().toString());
        positive.performClick();

        handOn(app, backup, PROCESS_START);
        TestSupport.waitFor(() -> cloudPhotos().size() == 2 && CloudBackupPrefs.getInstance(app).getBackupProcessRunning() != 2);
        ticked.sort(null);
        assertEquals(ticked, cloudPhotos());
    }

    @After
    public void closeScreenAndServices() {
        // The app keeps a process-wide list of the live activities (ActivityStackManager): the screen goes from it.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        services.forEach(ServiceController::destroy);
        ReflectionHelpers.setStaticField(MediaStoreManager.class, "instance", null);
    }

    private <S extends Service> ServiceController<S> serve(Application app, Class<S> type) {
        ServiceController<S> service = Robolectric.buildService(type).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.get().onBind(null));
        services.add(service);
        return service;
    }

    /** The start the app made of that service, handed to it as Android would (Robolectric only records it). */
    private static void handOn(Application app, ServiceController<?> service, String action) throws InterruptedException {
        Class<?> type = service.get().getClass();
        TestSupport.waitFor(() -> started(app, type, action) != null);
        Intent start = started(app, type, action);
        assertNotNull(type.getSimpleName() + " not started", start);
        service.get().onStartCommand(start, 0, 1);
    }

    private static Intent started(Application app, Class<?> service, String action) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (service.getName().equals(intent.getComponent().getClassName()) && action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static List<View> photoRows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof LocalMediaAdapter.LocalMediaViewHolder) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> cloudPhotos() {
        List<String> names = new ArrayList<>();
        try {
            for (BackupMediaSearchResponse.Response.Media m : new BackupMediaSearchSynchronousRequest("token-1", 30000)
                    .setMediaType(List.of(FileTypes.PHOTO)).run().getResponse().getMediaList()) {
                names.add(m.getMediaName());
            }
            names.sort(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return names;
    }
}
