package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.CloudBackupFileInfoLoadService;
import com.lanretix.android.welsavio.services.DeviceBrowseFileInfoLoadService;
import com.lanretix.android.welsavio.views.RecyclerFastScroller;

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
import org.robolectric.util.ReflectionHelpers;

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
    private ServiceController<BackupProcessService> backup;

    @Test
    public void browsingOpensTheMediaSelectionAndBackLeavesTheScreen() {
        DeviceBrowseActivity activity = Robolectric.buildActivity(DeviceBrowseActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MediaSelectFragment.FRAGMENT_TAG) instanceof MediaSelectFragment);
        assertTrue(activity.getSharedPreferences("device_browse", 0).getBoolean("show_photos", false));
        TestSupport.assertEveryControlShows(activity.getWindow().getDecorView());
        // No photos on this phone: the empty-list message shows and says so.
        TextView empty = ((MediaSelectFragment) activity.getSupportFragmentManager().findFragmentByTag(MediaSelectFragment.FRAGMENT_TAG)).binding.subtitleText;
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().length() > 0 && empty.getWidth() > 0);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A person drags the photo list, then the fast-scroll handle that appears to the bottom (the list has no section titles). */
    @Test
    public void theFastScrollHandleCanBeDragged() throws Exception {
        MediaSelectFragment fragment = openWithThePhonesThreePhotos(RuntimeEnvironment.getApplication());
        RecyclerFastScroller scroller = fragment.binding.footerInclude.fastScroller;
        View handle = scroller.findViewById(R.id.em_icon);
        drag(fragment.binding.footerInclude.recyclerView, 300, 100);
        ShadowLooper.idleMainLooper();
        assertTrue(handle.getVisibility() == View.VISIBLE && handle.getHeight() > 0);

        drag(scroller, handle.getY() + 1, scroller.getHeight());
        assertEquals(scroller.getHeight() - handle.getHeight(), handle.getY(), 0);
    }

    /**
     * The preview's deposit opens the screen: it lists the phone's three photos by itself, start is
     * off until a photo is ticked, and the two ticked reach the cloud (signed in, member).
     */
    @Test
    public void thePhonesPhotosAreListedAndTheTwoTickedReachTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaSelectFragment fragment = openWithThePhonesThreePhotos(app);
        DeviceBrowseActivity activity = screen.get();
        RecyclerView list = fragment.binding.footerInclude.recyclerView;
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
        TestSupport.waitFor(() -> TestSupport.cloudPhotos().size() == 2 && CloudBackupPrefs.getInstance(app).getBackupProcessRunning() != 2);
        ticked.sort(null);
        assertEquals(ticked, TestSupport.cloudPhotos());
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

    /**
     * Opens the screen as the preview's deposit does, signed in as a member, on a phone with three
     * photos, and waits until it lists them; backup is the service the screen's start goes to.
     */
    private MediaSelectFragment openWithThePhonesThreePhotos(Application app) throws Exception {
        cloud.server.setMember(true);
        // The phone: permissions granted, charging, on Wi-Fi, three photos in its media store.
        TestSupport.phoneWithPhotos("a.jpg", "b.jpg", "c.jpg");
        // The media store manager is a process-wide singleton: bound to this test's application.
        ReflectionHelpers.setStaticField(MediaStoreManager.class, "instance", null);
        MediaStoreManager.init(app);
        // The services the screen binds; Robolectric only records the starts, handed on below.
        backup = serve(app, BackupProcessService.class);
        ServiceController<CloudBackupFileInfoLoadService> load = serve(app, CloudBackupFileInfoLoadService.class);
        ServiceController<DeviceBrowseFileInfoLoadService> browse = serve(app, DeviceBrowseFileInfoLoadService.class);

        screen = Robolectric.buildActivity(DeviceBrowseActivity.class, new Intent(app, DeviceBrowseActivity.class)).setup();
        handOn(app, load, LOAD_START);
        // The modules the cloud load did not cover are browsed on the device.
        handOn(app, browse, LOAD_START);
        MediaSelectFragment fragment = (MediaSelectFragment) screen.get().getSupportFragmentManager().findFragmentByTag(MediaSelectFragment.FRAGMENT_TAG);
        TestSupport.waitFor(() -> photoRows(fragment.binding.footerInclude.recyclerView).size() == 3);
        return fragment;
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

    private static void drag(View view, float fromY, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 1, toY, 0));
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
}
