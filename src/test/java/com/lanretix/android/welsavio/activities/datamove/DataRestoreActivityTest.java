package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRestoreActivityTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        // The screen signs in when it asks for the token.
        TestSupport.signOut(RuntimeEnvironment.getApplication());
        server.stop();
        System.clearProperty(CloudServer.BASE_URL_PROPERTY);
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
    }

    @Test
    public void restoreOpensTheCloudRestoreSelection() {
        DataRestoreActivity activity = Robolectric.buildActivity(DataRestoreActivity.class,
                DataRestoreActivity.createIntent(RuntimeEnvironment.getApplication(), 0, null)).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CloudRestoreFragment);
        assertEquals(activity.getString(R.string.common_restore),
                ((TextView) activity.findViewById(R.id.title_text_8)).getText().toString());
    }
}
