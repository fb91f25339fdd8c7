package com.lanretix.android.welsavio.activities.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.datamove.AlbumDetailFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.DataMoveTabFragment;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A tap on the top screen's sign-in signs the person in, and the top screen reads the user data
 * from the cloud; the stand-in's non-member gets the expired-membership notice instead of the
 * sign-in panel, and only the home and other tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    private CloudServer server;
    /** Destroyed after the test, so its fragments leave the app's static event buses. */
    private ActivityController<TopActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        TestSupport.signOut(RuntimeEnvironment.getApplication());
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty(CloudServer.BASE_URL_PROPERTY);
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
    }

    @Test
    public void signInTapShowsTheNonMemberTheExpiredNoticeAndOnlyHomeAndOtherTabs() throws Exception {
        controller = Robolectric.buildActivity(TopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)).setup();
        TopActivity activity = controller.get();
        // Signed out, the sign-in panel shows the sign-in button's art: the person taps it.
        View signIn = activity.findViewById(R.id.logoImage);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        signIn.performClick();
        TextView title = activity.findViewById(R.id.expiredTitleText);
        TestSupport.waitFor(() -> title.getText().length() > 0);
        assertTrue("no expired notice", title.getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noticeBinding).getVisibility());
        assertEquals("sign-in panel shown", View.GONE, activity.findViewById(R.id.chartPanelBinding).getVisibility());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).getMenu();
        assertTrue(menu.findItem(R.id.action_home).isEnabled());
        assertTrue(menu.findItem(R.id.action_sonota).isEnabled());
        assertFalse(menu.findItem(R.id.action_cloud).isEnabled());
        assertFalse(menu.findItem(R.id.action_contacts).isEnabled());
        assertFalse(menu.findItem(R.id.action_deposit).isEnabled());
    }

    @Test
    public void albumLinkOpensThatAlbum() throws Exception {
        controller = Robolectric.buildActivity(TopActivity.class, DataMoveTabFragment.createScreenIntent(
                RuntimeEnvironment.getApplication(), DataMoveTabFragment.ScreenMode.DETAIL, "album1")).setup();
        TestSupport.waitFor(() -> controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.data_move_fragment_container) != null);
        AlbumDetailFragment album = (AlbumDetailFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.data_move_fragment_container);
        assertNotNull("album link opened no album", album);
        assertEquals("album1", ((CloudAlbum) album.getArguments().getParcelable("extra_album")).getAlbumId());
    }
}
