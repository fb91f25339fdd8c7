/*
 * Fills in the opinion form and sends it to the Cloud rule's server. The test first waits for the
 * activity's inquiry request. It then types text, presses next once to reach the confirm layout
 * and again to send, and waits for the complete layout. Finally it reads what the server recorded:
 * exactly one inquiry with the typed text, and an attached zip that must hold a FileList.txt
 * entry.
 */
package com.lanretix.android.welsavio.activities.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lanretix.android.welsavio.activities.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The opinion form sends what was typed, with its zip of logs and results, to the cloud and reaches its completion screen. */
@RunWith(RobolectricTestRunner.class)
public class OpinionRequestActivityTest {

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void sendsTheOpinionAndShowsCompletion() throws Exception {
        OpinionRequestActivity activity = Robolectric.buildActivity(OpinionRequestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OpinionRequestActivity.class)).setup().get();
        // The form needs inquiryRequest before it can send, so the test polls for it. The
        // assertNotNull after it names the requirement if it still isn't set.
        TestSupport.waitFor(() -> activity.inquiryRequest != null);
        assertNotNull("no token for the inquiry", activity.inquiryRequest);
        TestSupport.assertEveryControlShows(activity.getWindow().getDecorView());

        activity.views.cautionInput.setText("Please add dark mode.");
        // The same button serves both steps: the first press moves from input to confirm.
        activity.views.nextButton.performClick();
        assertEquals(View.VISIBLE, activity.views.confirmLayout.getVisibility());

        // The second press on the same button sends the inquiry, so the complete layout replaces
        // the confirm layout.
        activity.views.nextButton.performClick();
        TestSupport.waitFor(() -> activity.views.completeLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.views.completeLayout.getVisibility());
        assertEquals(View.GONE, activity.views.confirmLayout.getVisibility());

        List<Map<String, Object>> received = cloud.server.inquiries();
        assertEquals(1, received.size());
        assertEquals("Please add dark mode.", received.get(0).get("inquiry"));
        // The attachment arrives as raw bytes and is opened as a zip in memory.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) received.get(0).get("inquiry_file")))) {
            boolean listed = false;
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Every entry is read rather than stopping at a match. The |= keeps listed true
                // once FileList.txt has been seen.
                listed |= entry.getName().equals("FileList.txt");
            }
            assertTrue("the zip lists no files", listed);
        }
    }

}
