package com.lanretix.android.welsavio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanretix.android.welsavio.activities.LaunchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, the way Android starts it: the Application from the manifest,
 * then LaunchActivity, then each activity it starts in turn; it prints the screen it reaches
 * (activity, visible texts and controls). It asserts nothing: it is the program, not a test.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /** The console, kept before the Application's onCreate silences System.out. */
    private static java.io.PrintStream OUT;

    @BeforeClass
    public static void keepConsole() {
        OUT = System.out;
    }

    @Test
    public void start() throws Exception {
        // The cloud API and the settings-file endpoints point at the local stand-in server.
        cloudserver.CloudServer server = new cloudserver.CloudServer(0).start();
        System.setProperty(cloudserver.CloudServer.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(com.lanretix.android.welsavio.connection.file.FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
        // A person answers "allow" to each permission the app asks for.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        }
        Activity activity = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        int taps = 0;
        for (int step = 0; step < 10; step++) {
            Intent next = null;
            // The start-up work runs on its own threads and posts back: give it time.
            for (int wait = 0; wait < 50 && next == null; wait++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                // Nothing new started: on the first-run guide a person taps its button.
                View button = firstButton(activity.getWindow().getDecorView());
                if (!(activity instanceof LaunchActivity) || button == null || taps++ >= 5) {
                    break;
                }
                OUT.println("Screen: " + activity.getClass().getName() + ", tapping its button");
                print(activity.getWindow().getDecorView(), "  ");
                button.performClick();
                continue;
            }
            if (next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            activity = controller.setup().get();
        }
        ShadowLooper.idleMainLooper();
        server.stop();
        OUT.println("Screen reached: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static View firstButton(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && view.isEnabled()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button || view instanceof CompoundButton) {
            OUT.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                OUT.println(indent + text);
            }
        } else if (view.isClickable() && view.getContentDescription() != null) {
            OUT.println(indent + "[" + view.getClass().getSimpleName() + "] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
