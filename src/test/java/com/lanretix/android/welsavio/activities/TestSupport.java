package com.lanretix.android.welsavio.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.services.modules.FakeMediaStore;
import com.lanretix.market.alml.lib.AuthHelper;

import cloudserver.CloudServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Shared test steps: the local cloud stand-in, waiting for the app's background work, signing in
 * and out the way a person does, through the app's own AuthHelper and the sign-in stand-in, and
 * checking that a screen's controls can be seen and tapped.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(10, done);
    }

    /** Runs the main looper until done holds, for at most the seconds given. */
    public static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * After layout, fails on a shown control a person can tap under screen that has neither a word
     * nor an image, has no size, or lies under another view of screen at its centre.
     */
    public static void assertEveryControlShows(View screen) {
        assertEveryControlShows(screen, true);
    }

    /** As above; without placed, only that each control has a word or an image. */
    public static void assertEveryControlShows(View screen, boolean placed) {
        ShadowLooper.idleMainLooper();
        checkControls(screen, screen, placed, false);
    }

    /**
     * As assertEveryControlShows, on a phone's screen: each control is first brought into view the way
     * a person's swipe brings it (the lists and scroll views holding it scroll to it), so one that no
     * swipe brings onto the screen, or that a bar covers there, fails.
     */
    public static void assertEveryControlReached(View screen) {
        ShadowLooper.idleMainLooper();
        checkControls(screen, screen, true, true);
    }

    private static void checkControls(View view, View screen, boolean placed, boolean scroll) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable()) {
            String name = name(view);
            assertTrue("no word or image: " + name, showsSomething(view));
            if (placed) {
                assertTrue("no size: " + name, view.getWidth() > 0 && view.getHeight() > 0);
                if (scroll) {
                    view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                }
                int[] at = new int[2];
                view.getLocationInWindow(at);
                View top = topAt(screen, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                for (View v = top; v != view; v = (View) v.getParent()) {
                    assertTrue(name + " lies under " + (top == null ? "nothing: outside " + name(screen) : name(top)),
                            v != null && v != screen);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            checkControls(((ViewGroup) view).getChildAt(i), screen, placed, scroll);
        }
    }

    /** A word (text; an empty input field shows its box) or an image (a drawable, a background, a check mark). */
    private static boolean showsSomething(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() == 0) {
            return view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null;
        }
        if (view instanceof TextView || (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
                || view.getBackground() != null) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsSomething(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The topmost shown view at a point of the window that takes a tap or shows something of its own. */
    private static View topAt(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View hit = topAt(((ViewGroup) view).getChildAt(i), x, y);
            if (hit != null) {
                return hit;
            }
        }
        boolean own = view.getBackground() != null || (view instanceof TextView && ((TextView) view).getText().length() > 0)
                || (view instanceof ImageView && ((ImageView) view).getDrawable() != null);
        return view.isClickable() || own ? view : null;
    }

    private static String name(View view) {
        try {
            return view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.toString();
        }
    }

    /**
     * The phone a backup runs on: the app's permissions granted, charging, on Wi-Fi, and photos of
     * these names in its media store; returns their media store addresses.
     */
    public static ArrayList<Uri> phoneWithPhotos(String... names) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        ArrayList<Uri> photos = new ArrayList<>();
        for (String name : names) {
            File file = new File(app.getCacheDir(), name);
            Files.writeString(file.toPath(), "jpeg bytes of " + name);
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", name);
            row.put("_size", file.length());
            row.put("mime_type", "image/jpeg");
            row.put("datetaken", 1_700_000_000_000L);
            photos.add(store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        }
        return photos;
    }

    /** The names of the photos the cloud stand-in holds, sorted. */
    public static List<String> cloudPhotos() {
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

    /**
     * Signs in from a screen with the AuthHelper call a sign-in button makes, for screens that check
     * the sign-in before they ask for a token; returns the token handed out.
     */
    public static String signIn() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        String[] token = new String[1];
        new AlmlClientWrapper().fetchAuOneToken(screen.get(), null, null, (code, t, query, map) -> token[0] = t, false);
        assertTrue("not signed in", AuthHelper.loginBlocking(screen.get()));
        screen.pause().stop().destroy();
        return token[0];
    }

    /** Signs out as the app does, so that the next test starts signed out. */
    public static void signOut(Context context) {
        AuthHelper.removeData(context);
        AuthHelper.loginBlocking(context);
    }

    /**
     * The local cloud stand-in for each test (a rule): started on a free loopback port, with the cloud
     * API and the settings-file endpoints pointed at it; afterwards the person is signed out, the
     * stand-in stopped and the properties cleared.
     */
    public static final class Cloud extends Settled {
        public CloudServer server;

        @Override
        protected void before() throws Exception {
            server = new CloudServer(0).start();
            super.before();
            System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
            System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
        }

        @Override
        protected void after() {
            super.after();
            signOut(RuntimeEnvironment.getApplication());
            server.stop();
            System.clearProperty(CloudServer.BASE_URL_PROPERTY);
            System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
        }
    }

    /**
     * Lets the background work a test starts end before the test does (a rule), so that none of it
     * reaches the next test: afterwards, runs the main looper until every thread started since the
     * test began has ended or waits idle for work (a pool's queue, a looper, a timer with nothing
     * due, OkHttp's housekeeping, a test's own HTTP server, the native graphics' render thread, which
     * runs no Java) and no looper, the main one or a background one, has a message due;
     * fails if that takes more than a minute.
     */
    public static class Settled extends ExternalResource {
        private static final String[] IDLE_WAITS = {"ThreadPoolExecutor.getTask", "MessageQueue.nativePollOnce",
                "ReferenceQueue.remove", "ForkJoinPool.awaitWork", "okio.AsyncTimeout.awaitTimeout",
                "OkHttp ConnectionPool", "ServerImpl$Dispatcher.run", "idle-timeout-task"};
        private Set<Thread> started;

        @Override
        protected void before() throws Exception {
            started = Thread.getAllStackTraces().keySet();
        }

        @Override
        protected void after() {
            try {
                // Twice, a moment apart: a thread started in the instant of the first check has no
                // stack yet, so it passed as idle there.
                for (int i = 0; i < 2; i++) {
                    Thread.sleep(i * 100);
                    waitFor(60, () -> busyThreads().isEmpty() && ShadowLooper.getAllLoopers().stream().allMatch(l -> l.getQueue().isIdle()));
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            List<String> busy = busyThreads();
            assertTrue("background work still running at the test's end: " + busy, busy.isEmpty());
        }

        private List<String> busyThreads() {
            List<String> busy = new ArrayList<>();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                String stack = thread.getKey().getName() + Arrays.toString(thread.getValue());
                boolean idle = started.contains(thread.getKey()) || !thread.getKey().isAlive() || thread.getValue().length == 0
                        || (thread.getKey().getState() == Thread.State.WAITING && stack.contains("TimerThread.mainLoop"));
                for (String wait : IDLE_WAITS) {
                    idle |= stack.contains(wait);
                }
                if (!idle) {
                    busy.add(stack);
                }
            }
            return busy;
        }
    }
}
