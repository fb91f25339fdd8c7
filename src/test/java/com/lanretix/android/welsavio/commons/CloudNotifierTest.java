/*
 * Builds the foreground-service notification and the auto-revoke notice, fires each content
 * PendingIntent, and checks that the "_direction_abolition" extra of each started activity names a
 * different screen.
 */
package com.lanretix.android.welsavio.commons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;

import com.lanretix.android.welsavio.activities.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudNotifierTest {
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();

    /** With the service notification and the auto-revoke notice both shown, a tap on each opens its own screen. */
    @Test
    public void theServiceAndAutoRevokeNotificationsOpenTheirOwnScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notification service = CloudNotifier.buildServiceNotification2(app);
        Notification autoRevoke = CloudNotifier.createWithType(app, CloudNotifier.CloudChannelType.CLOUD,
                NotificationBuilderBase.OperationType.BACKUP_AUTO).buildAutoRevokeNotification(app);

        // Robolectric records the started activity, and getNextStartedActivity removes recorded
        // activities in order, so each check must follow its own send.
        service.contentIntent.send();
        assertEquals("backupsetting", shadowOf(app).getNextStartedActivity().getStringExtra("_direction_abolition"));
        autoRevoke.contentIntent.send();
        assertEquals("autorevokepermission", shadowOf(app).getNextStartedActivity().getStringExtra("_direction_abolition"));
    }
}
