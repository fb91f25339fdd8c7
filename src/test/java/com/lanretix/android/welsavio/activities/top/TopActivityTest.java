/*
 * Drives TopActivity through Robolectric against the TestSupport.Cloud rule. It covers the
 * signed-out sign-in path and the bottom bar for a non-member, the join popup and ID/password
 * appeal, an album link, the contacts tab fed by zipped address-book uploads, and a member's cloud
 * tab with its date, album and photo screens. Helpers put data on the cloud (upload,
 * twoCloudPhotos), find the cloud tab's child fragments by tag (tab, rows), and flatten shown text
 * for matching (texts). Tests that build the activity store its controller so tearDown can destroy
 * it; tearDown also clears ContactsDbHelper's static instance.
 */
package com.lanretix.android.welsavio.activities.top;

import static com.lanretix.android.welsavio.activities.datamove.CloudTrashActivityTest.uploadPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.aui.detail.AuiDetailActivity;
import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryActivityTest;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.datamove.AlbumDetailFragment;
import com.lanretix.android.welsavio.activities.datamove.DataMoveTabFragment;
import com.lanretix.android.welsavio.activities.datamove.IdPasswordDialogFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumCreateSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSearchSynchronousRequest;
import com.lanretix.android.welsavio.db.contacts.ContactsDbHelper;
import com.lanretix.android.welsavio.services.RestoreProcessService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A tap on the top screen's sign-in signs the person in, and the top screen reads the user data
 * from the cloud; the stand-in's non-member gets the expired-membership notice instead of the
 * sign-in panel, and only the home and other tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    /**
     * Holds the local image files that twoCloudPhotos passes to uploadPhoto; JUnit deletes the
     * folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** The token of the person the cloud tab's tests sign in. */
    private String token;

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    /** Destroyed after the test, so its fragments leave the app's static event buses. */
    private ActivityController<TopActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The address book's database is a singleton bound to this test's application.
        ReflectionHelpers.setStaticField(ContactsDbHelper.class, "instance", null);
    }

    @Test
    public void signInTapShowsTheNonMemberTheExpiredNoticeAndOnlyHomeAndOtherTabs() throws Exception {
        // Built with no extras and no sign-in, so the top screen opens on its default tab in the
        // signed-out state.
        controller = Robolectric.buildActivity(TopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)).setup();
        TopActivity activity = controller.get();
        // Signed out, the sign-in panel shows the sign-in button's art: the person taps it.
        View signIn = activity.findViewById(R.id.logoImage);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        signIn.performClick();
        TextView title = activity.findViewById(R.id.expiredTitleText);
        // Text appearing in the expired title marks the end of the sign-in and user-data read; the
        // assert repeats the condition with a message.
        TestSupport.waitFor(() -> title.getText().length() > 0);
        assertTrue("no expired notice", title.getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noticeBinding).getVisibility());
        assertEquals("sign-in panel shown", View.GONE, activity.findViewById(R.id.chartPanelBinding).getVisibility());
        // The bottom bar gates tabs: for this non-member, home and other stay enabled while cloud,
        // contacts and deposit are disabled.
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).getMenu();
        assertTrue(menu.findItem(R.id.action_home).isEnabled());
        assertTrue(menu.findItem(R.id.action_sonota).isEnabled());
        assertFalse(menu.findItem(R.id.action_cloud).isEnabled());
        assertFalse(menu.findItem(R.id.action_contacts).isEnabled());
        assertFalse(menu.findItem(R.id.action_deposit).isEnabled());
    }

    /** A non-member's tap on the ID/password manager tile offers the join popup; its message above its buttons, which show. */
    @Test
    public void passwordTileOffersANonMemberTheJoinPopup() throws Exception {
        controller = Robolectric.buildActivity(TopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)).setup();
        controller.get().findViewById(R.id.navBinding).performClick();
        // The popup is a fragment added after the click, so the fragment list is polled rather
        // than read once.
        TestSupport.waitFor(() -> controller.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SmartPassJoinFragment));
        SmartPassJoinFragment popup = (SmartPassJoinFragment) controller.get().getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof SmartPassJoinFragment).findFirst().orElse(null);
        assertNotNull("no join popup", popup);
        // The popup's views live in its dialog's own window, not the activity's, so every check
        // starts from that decor view.
        View decor = popup.requireDialog().getWindow().getDecorView();
        TestSupport.assertEveryControlShows(decor);
        // For each button, the message view's bottom edge must not be below the button's top. A
        // message ending at 300px with a button starting at 320px passes; a button starting at
        // 280px fails.
        for (int button : new int[]{R.id.first_text_view, R.id.second_text_view, R.id.third_text_view}) {
            assertTrue("message not above its buttons",
                    decor.findViewById(R.id.fourth_text_view).getBottom() <= decor.findViewById(button).getTop());
        }
    }

    /** The ID/password appeal's buttons show; "Later" closes it and opens nothing. */
    @Test
    public void idPasswordAppealLaterOpensNothing() throws Exception {
        controller = Robolectric.buildActivity(TopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)).setup();
        Fragment top = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof welsavio.top.TopFragment).findFirst().orElse(null);
        // The appeal is shown by a direct call with the top fragment as host rather than through
        // the UI; true from the call means it was shown.
        assertTrue("no appeal", IdPasswordDialogFragment.showIdPasswordDialogIfNeeded(controller.get(), top, 1));
        // Idling commits the dialog fragment, so its view exists for requireView below.
        ShadowLooper.idleMainLooper();
        View appeal = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IdPasswordDialogFragment).findFirst().orElse(null).requireView();
        TestSupport.assertEveryControlShows(appeal);
        TextView later = appeal.findViewById(R.id.negativeButton);
        assertEquals("Later", later.getText().toString());
        later.performClick();
        ShadowLooper.idleMainLooper();
        // After "Later" neither the appeal nor a join popup may remain, which covers both closing
        // the appeal and not opening the manager's gate.
        assertFalse("later opened the manager", controller.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SmartPassJoinFragment || f instanceof IdPasswordDialogFragment));
    }

    @Test
    public void albumLinkOpensThatAlbum() throws Exception {
        // The intent createScreenIntent builds for DETAIL mode with id "album1" serves as the
        // album link. No album is created on the cloud first, so only what reaches the opened
        // fragment is checked.
        controller = Robolectric.buildActivity(TopActivity.class, DataMoveTabFragment.createScreenIntent(
                RuntimeEnvironment.getApplication(), DataMoveTabFragment.ScreenMode.DETAIL, "album1")).setup();
        TestSupport.waitFor(() -> controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.data_move_fragment_container) != null);
        AlbumDetailFragment album = (AlbumDetailFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.data_move_fragment_container);
        assertNotNull("album link opened no album", album);
        // The id must arrive unchanged inside the CloudAlbum parcelled under "extra_album".
        assertEquals("album1", ((CloudAlbum) album.getArguments().getParcelable("extra_album")).getAlbumId());
    }

    /** On a phone's height: the list's header row and both contacts fit above the bottom bar. */
    @Test
    @Config(qualifiers = "h640dp")
    public void contactsTabListsTheNewestBackupAndATapOpensTheContact() throws Exception {
        // The first upload holds one contact under the family name "Older". The second upload
        // holds two contacts, and only those two may be listed.
        upload("[{\"_id\":1,\"structurednames\":[{\"family_name\":\"Older\"}]}]");
        upload("[{\"_id\":1,\"structurednames\":[{\"family_name\":\"Yamada\",\"given_name\":\"Taro\"}],"
                + "\"phones\":[{\"number\":\"09012345678\"}],\"emails\":[{\"address\":\"taro@example.com\"}]},"
                + "{\"_id\":2,\"structurednames\":[{\"family_name\":\"Suzuki\"}]}]");
        // NAV_TYPE contacts opens the top screen directly on its contacts tab.
        controller = Robolectric.buildActivity(TopActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TopActivity.class).putExtra("NAV_TYPE", TopActivity.NavType.contacts)).setup();
        RecyclerView list = controller.get().findViewById(R.id.header_layout_2);
        StringBuilder texts = new StringBuilder();
        // Both conditions are needed: texts skips subtrees that are not VISIBLE below the list,
        // while isShown also checks the list's ancestors.
        TestSupport.waitFor(() -> texts(list, texts).indexOf("Suzuki") >= 0 && list.isShown());

        assertTrue("list hidden", list.isShown());
        View yamada = null;
        int contactRows = 0;
        // Only children the RecyclerView has laid out are visited, so a contact that did not fit
        // on the 640dp-tall screen would be missing from the count.
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = texts(list.getChildAt(i), new StringBuilder()).toString();
            if (row.contains("Yamada")) yamada = list.getChildAt(i);
            if (row.contains("Yamada") || row.contains("Suzuki")) contactRows++;
        }
        assertEquals("a row for each contact: " + texts, 2, contactRows);
        // texts still holds the whole list's text from the last poll of the wait above.
        assertFalse("older backup listed", texts.indexOf("Older") >= 0);
        yamada.performClick();
        // Robolectric records the started intent instead of launching it, so the test reads it
        // from the shadow and builds AuiDetailActivity itself.
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AuiDetailActivity.class.getName(), detail.getComponent().getClassName());
        AuiDetailActivity card = Robolectric.buildActivity(AuiDetailActivity.class, detail).setup().get();
        StringBuilder cardTexts = new StringBuilder();
        // The card fills its fields after creation, so the test waits for the email text before
        // checking name, phone and email together.
        TestSupport.waitFor(() -> texts(card.getWindow().getDecorView(), cardTexts).indexOf("taro@example.com") >= 0);
        assertTrue(cardTexts.toString(), cardTexts.indexOf("Yamada") >= 0 && cardTexts.indexOf("09012345678") >= 0
                && cardTexts.indexOf("taro@example.com") >= 0);
    }

    /** Uploads an address-book backup holding the given Contacts.json, as the address book downloads it. */
    private static void upload(String contactsJson) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same cache file is used on every call, so each upload overwrites the previous zip.
        File zip = new File(context.getCacheDir(), "address.zip");
        // try-with-resources closes the ZipOutputStream, which finishes the archive before the
        // file is handed to the upload.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Contacts.json"));
            out.write(contactsJson.getBytes(StandardCharsets.UTF_8));
        }
        AuiHistoryActivityTest.upload(zip, 1);
    }

    /** Sets texts to the shown texts under view, '|' after each. */
    private static StringBuilder texts(View view, StringBuilder texts) {
        // Clearing first lets a caller pass one builder to every waitFor poll and still see only
        // the latest walk.
        texts.setLength(0);
        collectTexts(view, texts);
        return texts;
    }

    /**
     * Pre-order walk that stops at any view that is not VISIBLE and skips its whole subtree. Each
     * TextView, subclasses included, adds its text and then '|'.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Two photos on the cloud; a member, so the cloud tab loads; the app's restore service bound. */
    private List<String> twoCloudPhotos() throws Exception {
        // Membership is set on the cloud before the sign-in, so the signed-in person is a member
        // and the cloud tab can load.
        cloud.server.setMember(true);
        token = TestSupport.signIn();
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric answers the app's binds to RestoreProcessService with the binder of a
        // service built and created here, since it runs no real bind.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, RestoreProcessService.class),
                Robolectric.buildService(RestoreProcessService.class).create().get().onBind(null));
        // Returns what uploadPhoto gives for each photo. albumTabOpensAnAlbumAndItsPhoto passes
        // these to addMediaIds, and dateTabMakesAnAlbumOfTwoPhotos uses only the list's size.
        return List.of(uploadPhoto(folder, token, "a.jpg", "a.jpg"), uploadPhoto(folder, token, "b.jpg", "b.jpg"));
    }

    /** The cloud tab's fragment with this tag (a tab, or a screen opened over the tabs). */
    private Fragment tab(String tag) {
        // Only the first DataMoveTabFragment among the activity's fragments is searched, through
        // its child fragment manager. Returns null when no such fragment is attached or none is
        // under the tag.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DataMoveTabFragment) {
                return fragment.getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        return null;
    }

    /** The rows a list of the cloud tab shows, once it shows at least count. */
    private RecyclerView rows(String tag, int id, int count) throws InterruptedException {
        // Calls tab(tag) again on each check because the fragment under a tag can change between
        // polls, and the cast assumes id names a RecyclerView. For example, rows("Tab1",
        // R.id.recycler_view_3, 3) waits for three children; with two photos uploaded, the tests
        // then use children 1 and 2.
        TestSupport.waitFor(() -> tab(tag) != null && tab(tag).getView() != null
                && ((RecyclerView) tab(tag).getView().findViewById(id)).getChildCount() >= count);
        // Returns the view found after the wait without checking the count again.
        return tab(tag).getView().findViewById(id);
    }

    /** The top screen's cloud tab, its date tab listing the photos, then its album tab. */
    private void openAlbumTab() throws Exception {
        controller = Robolectric.buildActivity(TopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)).setup();
        // The first test shows the cloud item disabled for a non-member, so the click waits until
        // this member's item is enabled.
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.action_cloud).isEnabled());
        controller.get().findViewById(R.id.action_cloud).performClick();
        rows("Tab1", R.id.recycler_view_3, 3);
        // What a tap on the album tab does (Robolectric's TabHost draws no tab to tap).
        ((FragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Waits until the album tab's fragment is resumed, not only added.
        TestSupport.waitFor(() -> tab("Tab3") != null && tab("Tab3").isResumed());
    }

    @Test
    public void dateTabMakesAnAlbumOfTwoPhotos() throws Exception {
        List<String> photos = twoCloudPhotos();
        openAlbumTab();
        // The album tab's menu: make an album from the date tab's photos.
        Shadows.shadowOf(controller.get()).clickMenuItem(R.id.menu_show_previews);
        // After the menu item, the date list is fetched again and children 1 and 2 are tapped, one
        // for each uploaded photo.
        RecyclerView dates = rows("Tab1", R.id.recycler_view_3, 3);
        dates.getChildAt(1).performClick();
        dates.getChildAt(2).performClick();
        // The footer label's click is followed by a wait for a dialog, whose list is taken as the
        // picker.
        tab("Tab1").getView().findViewById(R.id.albumFooter).findViewById(R.id.label_text_2).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks the picker's first entry, then the create screen's primary button submits; the
        // test then expects exactly one album on the cloud.
        picker.performItemClick(picker.getChildAt(0), 0, 0);
        TestSupport.waitFor(() -> tab("CloudAlbumCreateFragment") != null && tab("CloudAlbumCreateFragment").getView() != null);
        tab("CloudAlbumCreateFragment").getView().findViewById(R.id.primary_button).performClick();

        // Waits for the album tab to list a row, then asks the cloud directly with a fresh
        // AlbumSearchSynchronousRequest for this token's albums.
        rows("Tab3", R.id.listInclude, 1);
        List<AlbumSearchResponse.Response.Album> albums = new AlbumSearchSynchronousRequest(token, 30000)
                .run().getResponse().getAlbumList();
        assertEquals(1, albums.size());
        // The album must hold as many media as photos were uploaded, here 2.
        assertEquals(photos.size(), albums.get(0).getMediaCount());
    }

    @Test
    public void albumTabOpensAnAlbumAndItsPhoto() throws Exception {
        List<String> photos = twoCloudPhotos();
        // The album is made on the cloud through a request before the top screen opens, so the
        // album tab's first load can list it.
        new AlbumCreateSynchronousRequest(token, 30000).setAlbumName("trip").addMediaIds(photos).run();
        openAlbumTab();
        rows("Tab3", R.id.listInclude, 1).getChildAt(0).performClick();
        // Taps the album list's first row, then the first child of the album's own list once that
        // shows two.
        rows("AlbumDetailFragment", R.id.recycler_view_3, 2).getChildAt(0).performClick();

        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        // Either file name is accepted as the dialog title, since the test does not fix the grid's
        // order.
        assertTrue("no photo opened", List.of("a.jpg", "b.jpg").contains(name.getText().toString()));
        // Back from the album goes back to the album list, not out of the top screen.
        tab("AlbumDetailFragment").getView().findViewById(R.id.back_button_layout).performClick();
        // Waits for either outcome, so a wrongly closed top screen ends the wait at once and fails
        // on the next assertion.
        TestSupport.waitFor(() -> tab("AlbumDetailFragment") == null || controller.get().isFinishing());
        assertFalse("top screen closed", controller.get().isFinishing());
        assertNull("album still open", tab("AlbumDetailFragment"));
    }

    /** A tap on a photo of the date tab's grid shows it over the grid at full size; back returns to the grid. */
    @Test
    public void dateTabOpensAPhotoOverTheGridAndBackReturnsToIt() throws Exception {
        twoCloudPhotos();
        controller = Robolectric.buildActivity(TopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)).setup();
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.action_cloud).isEnabled());
        controller.get().findViewById(R.id.action_cloud).performClick();
        // The click goes to the middleDivider view inside child 1 of the date list.
        rows("Tab1", R.id.recycler_view_3, 3).getChildAt(1).findViewById(R.id.middleDivider).performClick();
        // The photo zooms out of its thumbnail to the whole screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View screen = tab("Tab1").getView();
        View pager = screen.findViewById(R.id.pager);
        assertTrue("photo not shown", pager.isShown());
        // The pager's drawn size is its laid-out size times its scale, truncated to int. With a
        // 360px-wide screen, a 360px pager at scaleX 1.0 passes, and a 180px pager needs scaleX
        // 2.0.
        assertEquals(screen.getWidth(), (int) (pager.getWidth() * pager.getScaleX()));
        assertEquals(screen.getHeight(), (int) (pager.getHeight() * pager.getScaleY()));
        // Zero tolerance: the zoomed photo's top must sit exactly at the top of the tab's view.
        assertEquals(0f, pager.getY(), 0f);
        assertNotNull("no photo", ((ImageView) pager.findViewById(R.id.thumbnail)).getDrawable());
        TestSupport.assertEveryControlShows(screen.findViewById(R.id.detailFooter));

        screen.findViewById(R.id.toolbarLayout).findViewById(R.id.back_button_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Both the pager and the detail overlay must be hidden; either one still shown fails.
        assertFalse("photo still over the grid", pager.isShown() || screen.findViewById(R.id.detailOverlay).isShown());
        // After returning, the whole tab screen goes through the same control check used on the
        // footer.
        TestSupport.assertEveryControlShows(screen);
    }
}
