/*
 * Starts TopActivity with the trans_auto_revoke extra, waits for it to start another activity and
 * checks that it is RecommendAutoRevokePermissionOffActivity. That screen is then built from the
 * very intent the top screen started, and every control is checked to show. A click on its item
 * title must start the platform's ACTION_AUTO_REVOKE_PERMISSIONS for this package's "package:"
 * URI.
 */
package com.lanretix.android.welsavio.activities.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.top.TopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The top screen opened from the unused-app permission notification (LaunchActivity hands it
 * trans_auto_revoke) opens the keep-permissions screen, whose link opens the phone's setting for
 * this app's permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendAutoRevokePermissionOffActivityTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void theNotificationsTopScreenOpensItAndItsLinkOpensTheAppsPermissionSetting() throws Exception {
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TopActivity.class).putExtra("trans_auto_revoke", true)).setup();
        // peek leaves the intent in the queue, so the get right after the wait still returns it.
        TestSupport.waitFor(() -> shadowOf(top.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(top.get()).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(RecommendAutoRevokePermissionOffActivity.class.getName(), next.getComponent().getClassName());

        // Built from next itself, so whatever extras the top screen put in it reach this screen.
        RecommendAutoRevokePermissionOffActivity screen = Robolectric.buildActivity(
                RecommendAutoRevokePermissionOffActivity.class, next).setup().get();
        TestSupport.assertEveryControlShows(screen.getWindow().getDecorView());
        screen.findViewById(R.id.itemTitleText).performClick();
        // The click records its start on this screen's shadow, not the top screen's.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
        // Only the top screen's controller is kept, and it is taken through pause, stop and
        // destroy at the end.
        top.pause().stop().destroy();
    }
}
