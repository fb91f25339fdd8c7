/*
 * Drives the similar-photos screen under Robolectric against the local cloud server of the
 * TestSupport.Cloud rule. setUp uploads three photos, two of them with the same content argument
 * "same". Each test opens the screen with the id=similar intent, polls until the adapter's cursor
 * holds the expected rows, then acts through the views and checks three things: the listed ids,
 * the selection kept in UnnecessaryMediaDao, and the server's trash. tearDown clears the dao
 * singleton after every test, so the next test's screen builds a new store for its own
 * application.
 */
package com.lanretix.android.welsavio.activities.unnecessary;

import static com.lanretix.android.welsavio.activities.datamove.CloudTrashActivityTest.uploadPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.db.UnnecessaryMediaDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.datamove.adapter.CursorMediaAdapter;
import app.unnecessary.UnnecessaryMediaFragment;

/**
 * The similar-photos screen lists the cloud photos the server groups as alike (same hash), picks
 * all but the first of each group for deletion, and deletes the picked ones from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class UnnecessaryMediaActivityTest {

    /**
     * The same token goes to every upload and to the trash search in trashed(), so the search sees
     * the photos this test uploaded.
     */
    private static final String TOKEN = "test-token";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Supplies cloud.server, which the last test stops and replaces. As that test's closing note
     * says, the rule fails a test whose background work is still running when it ends.
     */
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Context context;
    /**
     * Ids returned by uploadPhoto for the two alike photos, in upload order; the tests expect this
     * order in the list and expect first to be the photo kept.
     */
    private String first;
    private String second;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        first = uploadPhoto(folder, TOKEN, "a.jpg", "same");
        second = uploadPhoto(folder, TOKEN, "b.jpg", "same");
        uploadPhoto(folder, TOKEN, "c.jpg", "different");
    }

    @After
    public void tearDown() throws Exception {
        // The screen's store is a process-wide singleton bound to this test's application.
        ReflectionHelpers.setStaticField(UnnecessaryMediaDao.class, "instance", null);
    }

    /**
     * Builds the activity with the similar intent and runs it through setup(), then finds the
     * fragment by its simple class name tag. It returns only once the list shows the given number
     * of rows.
     */
    private UnnecessaryMediaFragment openSimilar(int rows) throws Exception {
        UnnecessaryMediaActivity activity = Robolectric.buildActivity(UnnecessaryMediaActivity.class,
                UnnecessaryMediaActivity.createIntent(context, Uri.parse("app://unnecessary?id=similar")))
                .setup().get();
        UnnecessaryMediaFragment fragment = (UnnecessaryMediaFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UnnecessaryMediaFragment.class.getSimpleName());
        // The list fills from work off the main thread, so checking at once could see an empty or
        // partial cursor; waitFor polls until the row count matches.
        TestSupport.waitFor(() -> listed(fragment).size() == rows);
        return fragment;
    }

    /**
     * Reads media_id from each cursor row in cursor order. It returns an empty list when there is
     * no view, no list, or a cursor that is null, closed or empty, so waitFor can call it before
     * the screen has loaded.
     */
    private static List<String> listed(UnnecessaryMediaFragment fragment) {
        List<String> ids = new ArrayList<>();
        RecyclerView list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recyclerView);
        Cursor cursor = list == null ? null : ((CursorMediaAdapter) list.getAdapter()).getCursor();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                ids.add(cursor.getString(cursor.getColumnIndexOrThrow("media_id")));
            } while (cursor.moveToNext());
        }
        return ids;
    }

    /**
     * Asks the server synchronously for photos with trash included, then keeps only the ids
     * flagged as trashed, giving the server-side result of a delete.
     */
    private List<String> trashed() throws Exception {
        BackupMediaSearchResponse response = new BackupMediaSearchSynchronousRequest(TOKEN, 30000)
                .setMediaType(List.of(FileTypes.PHOTO)).setGetTrash(true).run();
        List<String> ids = new ArrayList<>();
        for (BackupMediaSearchResponse.Response.Media media : response.getResponse().getMediaList()) {
            if (media.isMediaTrash()) {
                ids.add(media.getMediaId());
            }
        }
        return ids;
    }

    @Test
    public void listsThePhotosTheServerFindsAlike() throws Exception {
        // Two rows are expected: c.jpg has no partner and stays out, and the pair keeps its upload
        // order.
        UnnecessaryMediaFragment fragment = openSimilar(2);
        assertEquals(List.of(first, second), listed(fragment));
    }

    @Test
    public void deletingTheSelectionTrashesAllButTheFirstOfTheGroup() throws Exception {
        UnnecessaryMediaFragment fragment = openSimilar(2);
        // The delete control opens a confirmation dialog; idling the main looper lets the dialog
        // show before its confirm view is clicked.
        fragment.getView().findViewById(R.id.label_text_2).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.title_2).performClick();
        TestSupport.waitFor(() -> listed(fragment).isEmpty());
        // Only second is trashed because the screen preselects all but the first of each group, as
        // the select-all test shows.
        assertEquals(List.of(second), trashed());
        // The first is alone now: the list is empty, says so, and no progress stays.
        assertEquals(List.of(), listed(fragment));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressContainer).getVisibility());
    }

    @Test
    public void listsEveryPageOfAListLongerThanOnePage() throws Exception {
        // A page holds 100 groups (MediaType's list page size): 100 more pairs make a second page.
        String last = null;
        // Integer division pairs the uploads: i = 0 and 1 give "pair0", and so on up to i = 198
        // and 199 giving "pair99". That makes 100 new groups, plus the a/b group, for 101 groups
        // and 202 rows.
        for (int i = 0; i < 200; i++) {
            last = uploadPhoto(folder, TOKEN, i + ".jpg", "pair" + i / 2);
        }
        UnnecessaryMediaFragment fragment = openSimilar(202);
        assertEquals(202, listed(fragment).size());
        // last is the id of 199.jpg, the final upload.
        assertTrue(listed(fragment).contains(last));
        // Under the long list the delete button still shows.
        TestSupport.assertEveryControlShows(fragment.getView().findViewById(R.id.footer));
    }

    @Test
    public void selectAllAddsTheKeptPhotoAndASecondPressReleasesAll() throws Exception {
        UnnecessaryMediaFragment fragment = openSimilar(2);
        UnnecessaryMediaDao dao = UnnecessaryMediaDao.getInstance(context);
        // Straight after loading, the store holds the preselection, which is the group's second
        // photo only.
        assertEquals(List.of(second), dao.getSelectedMediaIds());
        TextView selectAll = fragment.getView().findViewById(R.id.toolbar_second_text);
        String release = context.getString(R.string.select_all_release);

        selectAll.performClick();
        TestSupport.waitFor(() -> release.contentEquals(selectAll.getText()));
        // Select all appends the kept photo after the photo that was already selected.
        assertEquals(List.of(second, first), dao.getSelectedMediaIds());

        selectAll.performClick();
        String all = context.getString(R.string.select_all);
        TestSupport.waitFor(() -> all.contentEquals(selectAll.getText()));
        assertEquals(List.of(), dao.getSelectedMediaIds());
        // With nothing selected, the delete control is disabled.
        assertFalse(fragment.getView().findViewById(R.id.label_text_2).isEnabled());
    }

    @Test
    public void leavingWhileSelectAllWaitsForTheNextPageLeavesNoWorkBehind() throws Exception {
        // As in the paging test, these uploads give 101 groups, more than one page.
        for (int i = 0; i < 200; i++) {
            uploadPhoto(folder, TOKEN, i + ".jpg", "pair" + i / 2);
        }
        // The chain stops short of visible(), so the network can be stalled before the screen is
        // shown.
        ActivityController<UnnecessaryMediaActivity> screen = Robolectric.buildActivity(UnnecessaryMediaActivity.class,
                UnnecessaryMediaActivity.createIntent(context, Uri.parse("app://unnecessary?id=similar")))
                .create().start().postCreate(null).resume();
        UnnecessaryMediaFragment fragment = (UnnecessaryMediaFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(UnnecessaryMediaFragment.class.getSimpleName());
        // Once signed in, the screen asks for the first page; the main looper then rests until it is stored.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(fragment, "token") != null);
        // Polls up to 100 times at 100 ms, about 10 s, until the first page's preselection is
        // stored. The loop leaves early once the count is non-zero, and it does not fail if the
        // count stays zero.
        UnnecessaryMediaDao dao = UnnecessaryMediaDao.getInstance(context);
        for (int i = 0; i < 100 && dao.countSelectedMedia() == 0; i++) {
            Thread.sleep(100);
        }
        // The first page is stored; the network then stalls: the next page's request gets no answer.
        cloud.server.stop();
        // Binds a plain socket on the stopped server's loopback port and never accepts, so the
        // next page's request connects but gets no answer. try-with-resources closes the socket
        // only after the screen is destroyed.
        try (ServerSocket stalled = new ServerSocket(URI.create(cloud.server.baseUrl()).getPort(), 50, InetAddress.getLoopbackAddress())) {
            screen.visible();
            // 200 rows is the first page alone: 100 groups of two.
            TestSupport.waitFor(() -> listed(fragment).size() == 200);
            TextView selectAll = fragment.getView().findViewById(R.id.toolbar_second_text);
            assertEquals(context.getString(R.string.select_all), selectAll.getText().toString());
            // Select all must wait for the pages not yet loaded; the back press comes while it
            // waits.
            selectAll.performClick();
            fragment.getView().findViewById(R.id.back_button_layout).performClick();
            assertTrue(screen.get().isFinishing());
            // Driving the activity through to destroy ends the screen, and the waiting select task
            // has to end with it.
            screen.pause().stop().destroy();
        }
        // The select task waiting for the rest of the list ends with the screen (the Cloud rule
        // fails on background work still running).
    }

}
