package app.backupdelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.status.DataDepositDeleteActivityBase;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchSynchronousRequest;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The delete screen sits behind the membership check. The stand-in's account is no member, so the
 * screen offers the join page and a confirmed delete removes nothing from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDeleteFragmentTest {

    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        TestSupport.signOut(RuntimeEnvironment.getApplication());
        server.stop();
        System.clearProperty(CloudServer.BASE_URL_PROPERTY);
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
    }

    @Test
    public void nonMemberIsOfferedTheJoinPageAndNothingIsDeleted() throws Exception {
        BackupDeviceListFragmentTest.upload(FileTypes.SMS, "imei-other");
        DataDepositDeleteActivityBase activity =
                Robolectric.buildActivity(DataDepositDeleteActivityBase.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        BackupDeleteFragment fragment = (BackupDeleteFragment) fm.getFragments().get(0);
        TestSupport.waitFor(() -> joinPage(fragment) != null);
        assertNotNull("no join page for a non-member", joinPage(fragment));

        fragment.binding.titleText.performClick();
        fragment.getCallback().onPositive(0, null);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("backups left on the server", 1, new BackupFileSearchSynchronousRequest("test-token", 30000)
                .run().getResponse().getFileList().size());
    }

    private static Fragment joinPage(BackupDeleteFragment fragment) {
        for (Fragment f : fragment.getParentFragmentManager().getFragments()) {
            if (f instanceof SmartPassJoinFragment) {
                return f;
            }
        }
        return null;
    }
}
