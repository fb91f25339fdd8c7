package com.lanretix.android.welsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanretix.android.ausdbackup.SettingActivity;
import com.lanretix.android.welsavio.activities.LaunchActivity;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.commons.PermissionCheckActivity;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.ActivityStackManager;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.ModuleInfo;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;
import com.lanretix.market.alml.lib.AuthHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app started from LaunchActivity, past its first-run guide and its login step (which signs the
 * person in), reaches the top screen; with its permissions refused it goes to its own permission
 * screen instead, which names the refused groups.
 * Every control the start shows has a word or an image.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    /**
     * The app's process-wide list of live activities (ActivityStackManager), which outlives a test:
     * after a sign-in the app brings the first one listed back to the front. The app starts cold,
     * with none of another test's activities alive, and leaves none of its own.
     */
    @Before
    @After
    public void forgetLiveActivities() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ActivityStackManager.class, "stacksByTask")).clear();
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void launchReachesTheTopScreen() throws Exception {
        Intent next = startWithPermissions();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the login step did not sign in", AuthHelper.loginBlocking(RuntimeEnvironment.getApplication()));
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        // The home tab as the start shows it once its data has loaded: a non-member's notice, with its buttons.
        TestSupport.waitFor(() -> top.findViewById(R.id.noticeBinding).isShown());
        assertTrue("no notice for a non-member", top.findViewById(R.id.registerButton).isShown());
        // Each control shows, has a size and lies under no other view; the home tab scrolls, and on a
        // phone's height (the test's qualifier) it all fits above the bottom bar.
        TestSupport.assertEveryControlShows(top.getWindow().getDecorView());
        // The top screen's tutorial panel stays hidden until it is opened, then shows its own page button only.
        View panel = top.findViewById(R.id.panel);
        assertEquals(View.GONE, panel.getVisibility());
        top.showPageOne(false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(top.getString(R.string.label_go_next), ((TextView) panel.findViewById(R.id.headerLayout)).getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.nextButton).getVisibility());
    }

    /**
     * On a phone of 360 by 740 dp, drawn as the phone draws it, a person follows the start by touch
     * (the guide, the sign-in), then the top screen's tabs, the home tab's ID/password tile and each
     * control of the Settings tab: on each screen and dialog reached, every control shows a word or
     * an image, has a size and, scrolled to, lies on the screen under no other view.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhoneEveryScreenATouchFromTheStartCanBeUsed() throws Exception {
        TopActivity top = Robolectric.buildActivity(TopActivity.class, startWithPermissions()).setup().get();
        TestSupport.waitFor(() -> top.findViewById(R.id.noticeBinding).isShown());
        TestSupport.assertEveryControlReached(top.getWindow().getDecorView());
        reachEachOpenedBy(top, top.findViewById(R.id.navBinding));
        top.findViewById(R.id.action_sonota).performClick();
        TestSupport.waitFor(() -> top.findViewById(R.id.noticeBinding) == null || !top.findViewById(R.id.noticeBinding).isShown());
        TestSupport.assertEveryControlReached(top.getWindow().getDecorView());
        List<View> controls = new ArrayList<>();
        collectControls(top.findViewById(R.id.content_frame), controls);
        assertTrue("the Settings tab shows no control", !controls.isEmpty());
        for (View control : controls) {
            reachEachOpenedBy(top, control);
        }
    }

    /** Taps control and checks the screen or dialog it opens, then closes that again. */
    private static void reachEachOpenedBy(Activity from, View control) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        control.performClick();
        TestSupport.waitFor(1, () -> false);
        Intent opened = Shadows.shadowOf(from).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != before && dialog.isShowing()) {
            TestSupport.assertEveryControlReached(dialog.getWindow().getDecorView());
            dialog.dismiss();
        } else if (opened != null && opened.getComponent() != null
                && opened.getComponent().getPackageName().equals(from.getPackageName())) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
            TestSupport.waitFor(1, () -> false);
            TestSupport.assertEveryControlReached(screen.get().getWindow().getDecorView());
            screen.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void collectControls(View view, List<View> controls) {
        if (view.getVisibility() == View.VISIBLE && view.isClickable()) {
            controls.add(view);
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectControls(((ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    @Test
    public void afterTheStartTheSdBackupScreenListsTheCalendarAndItsHelpLineOpensAPage() throws Exception {
        startWithPermissions();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("key_process_type", true)).setup().get();
        ViewGroup rows = screen.findViewById(R.id.section_2);
        List<ModuleInfo> targets = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            targets.add(((StoreTargetSelectItemView) rows.getChildAt(i)).getTarget());
        }
        assertTrue("no calendar row in " + targets, targets.contains(BackupTarget.CALENDAR));

        screen.findViewById(R.id.footer_text_3).performClick();
        Intent page = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/help/sd-card", page.getDataString());
    }

    /** Starts the app with what it asks for allowed and follows it to the screen after the login step. */
    private static Intent startWithPermissions() throws Exception {
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        Intent next = launch();
        // The login step runs through the sign-in stand-in and hands on to the top screen.
        for (int hop = 0; hop < 3 && !TopActivity.class.getName().equals(next.getComponent().getClassName()); hop++) {
            Activity step = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = startedBy(step);
        }
        return next;
    }

    /** A first-run page set to an address with no path shows, and its agree link leads on from the start. */
    @Test
    public void aFirstRunPageAtAnAddressWithoutAPathLetsThePersonAgree() throws Exception {
        SettingsHolder.getInstance().setUrl("onboarding_screen_first_open", "https://example.com");
        try {
            Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            TestSupport.waitFor(() -> launch.findViewById(R.id.webView) != null && launch.findViewById(R.id.webView).isShown());
            WebView page = launch.findViewById(R.id.webView);
            assertEquals("https://example.com", Shadows.shadowOf(page).getLastLoadedUrl());
            // The page's agree link, as the page opens it.
            Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/onboarding_screen_button_approval");
            TestSupport.waitFor(() -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
            assertEquals(PermissionCheckActivity.class.getName(),
                    Shadows.shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The app's settings holder outlives the test: the address goes again.
            ((SharedPreferences) ReflectionHelpers.getField(SettingsHolder.getInstance(), "urlPreferences"))
                    .edit().remove("onboarding_screen_first_open").commit();
        }
    }

    @Test
    public void refusedPermissionsLeadToThePermissionScreen() throws Exception {
        Intent next = launch();
        assertEquals(PermissionCheckActivity.class.getName(), next.getComponent().getClassName());
        // The phone's own definition of the photo permissions' group, which the platform gives.
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = "android.permission-group.READ_MEDIA_VISUAL";
        group.nonLocalizedLabel = "Photos and videos";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionGroupInfo(group);
        for (String name : new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = name;
            permission.group = group.name;
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(permission);
        }
        PermissionCheckActivity screen = Robolectric.buildActivity(PermissionCheckActivity.class, next).setup().get();
        // The first run's panel only: its "Next" and no other mode's controls.
        assertEquals(Arrays.asList(R.id.footerLayout), shownPanels(screen));
        TestSupport.assertEveryControlShows(screen.getWindow().getDecorView());
        assertNotNull(((ImageButton) screen.findViewById(R.id.seventhButton)).getDrawable());
        TextView nextControl = screen.findViewById(R.id.titleText);
        assertEquals(screen.getString(R.string.label_next), nextControl.getText().toString());

        // The person taps "Next" and refuses everything the phone asks.
        nextControl.performClick();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(screen).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);

        assertEquals(screen.getString(R.string.message_activate_storage, "Photos and videos, Contacts"),
                ((TextView) screen.findViewById(R.id.extraText)).getText().toString());
        // The message panel, with its exit and settings controls, replaces the first run's.
        assertEquals(Arrays.asList(R.id.bottomLayout), shownPanels(screen));
        assertTrue(screen.findViewById(R.id.footerText).isShown() && screen.findViewById(R.id.headerText).isShown());
    }

    private static Intent launch() throws Exception {
        return startedBy(Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
    }

    /** Waits for the activity to start the next one, tapping a first-run guide's button if it shows one. */
    private static Intent startedBy(Activity launch) throws Exception {
        Intent next = null;
        for (int wait = 0; wait < 100 && next == null; wait++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            View guideButton = firstButton(launch.getWindow().getDecorView());
            if (guideButton != null) {
                assertTrue("a button with no word", ((Button) guideButton).getText().length() > 0);
                // The guide's text links to the terms and to the policy.
                Spanned text = (Spanned) ((TextView) ((View) guideButton.getParent()).findViewById(R.id.messageText)).getText();
                assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
                guideButton.performClick();
            }
            next = Shadows.shadowOf(launch).getNextStartedActivity();
        }
        assertNotNull(launch.getClass().getSimpleName() + " started nothing", next);
        TestSupport.assertEveryControlShows(launch.getWindow().getDecorView());
        return next;
    }

    /** The permission screen's mode panels that show. */
    private static List<Integer> shownPanels(Activity screen) {
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[] {R.id.contentLayout, R.id.leftLayout, R.id.centerLayout, R.id.rightLayout, R.id.bottomLayout, R.id.footerLayout}) {
            if (screen.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(id);
            }
        }
        return shown;
    }

    private static View firstButton(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && view.isEnabled()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
