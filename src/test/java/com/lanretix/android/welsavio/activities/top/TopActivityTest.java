package com.lanretix.android.welsavio.activities.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.datamove.AlbumDetailFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.DataMoveTabFragment;
import com.lanretix.android.welsavio.activities.aui.detail.AuiDetailActivity;
import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryActivityTest;
import com.lanretix.android.welsavio.db.contacts.ContactsDbHelper;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
    public void stopServer() throws Exception {
        TestSupport.signOut(RuntimeEnvironment.getApplication());
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // The address book's database is a singleton bound to this test's application.
        Field instance = ContactsDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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

    @Test
    public void contactsTabListsTheNewestBackupAndATapOpensTheContact() throws Exception {
        upload("[{\"_id\":1,\"structurednames\":[{\"family_name\":\"Older\"}]}]");
        upload("[{\"_id\":1,\"structurednames\":[{\"family_name\":\"Yamada\",\"given_name\":\"Taro\"}],"
                + "\"phones\":[{\"number\":\"09012345678\"}],\"emails\":[{\"address\":\"taro@example.com\"}]},"
                + "{\"_id\":2,\"structurednames\":[{\"family_name\":\"Suzuki\"}]}]");
        controller = Robolectric.buildActivity(TopActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TopActivity.class).putExtra("NAV_TYPE", TopActivity.NavType.contacts)).setup();
        RecyclerView list = controller.get().findViewById(R.id.header_layout_2);
        StringBuilder texts = new StringBuilder();
        TestSupport.waitFor(() -> texts(list, texts).indexOf("Suzuki") >= 0 && list.isShown());

        assertTrue("list hidden", list.isShown());
        View yamada = null;
        int contactRows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = texts(list.getChildAt(i), new StringBuilder()).toString();
            if (row.contains("Yamada")) yamada = list.getChildAt(i);
            if (row.contains("Yamada") || row.contains("Suzuki")) contactRows++;
        }
        assertEquals("a row for each contact: " + texts, 2, contactRows);
        assertFalse("older backup listed", texts.indexOf("Older") >= 0);
        yamada.performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AuiDetailActivity.class.getName(), detail.getComponent().getClassName());
        AuiDetailActivity card = Robolectric.buildActivity(AuiDetailActivity.class, detail).setup().get();
        StringBuilder cardTexts = new StringBuilder();
        TestSupport.waitFor(() -> texts(card.getWindow().getDecorView(), cardTexts).indexOf("taro@example.com") >= 0);
        assertTrue(cardTexts.toString(), cardTexts.indexOf("Yamada") >= 0 && cardTexts.indexOf("09012345678") >= 0
                && cardTexts.indexOf("taro@example.com") >= 0);
    }

    /** Uploads an address-book backup holding the given Contacts.json, as the address book downloads it. */
    private static void upload(String contactsJson) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File zip = new File(context.getCacheDir(), "address.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Contacts.json"));
            out.write(contactsJson.getBytes(StandardCharsets.UTF_8));
        }
        AuiHistoryActivityTest.upload(zip, 1);
    }

    /** Sets texts to the shown texts under view, '|' after each. */
    private static StringBuilder texts(View view, StringBuilder texts) {
        texts.setLength(0);
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
