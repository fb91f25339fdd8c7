/*
 * Opens the version screen through open() and checks it twice. In a normal build the screen shows
 * the version string and hides the action section. With EnvSettings.debugMode set before the
 * activity is built, the zip button starts a create-document picker. The test answers the picker
 * with a file URI in the cache dir, and the archive written there must include a file placed in
 * the app's files dir. leaveDebugMode runs after each test so the static flag doesn't leak into
 * the next one.
 */
package com.lanretix.android.welsavio.activities.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.preferences.EnvSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/** The version screen shows the app's version, and no debug controls in a normal build. */
@RunWith(RobolectricTestRunner.class)
public class VersionInformationActivityTest {
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();

    @After
    public void leaveDebugMode() {
        // debugMode is static and lives for the whole JVM, so it is reset here whatever the test
        // did.
        EnvSettings.debugMode = false;
    }

    private static VersionInformationActivity open() {
        return Robolectric.buildActivity(VersionInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VersionInformationActivity.class)).setup().get();
    }

    @Test
    public void showsTheAppVersion() {
        VersionInformationActivity activity = open();
        String shown = ((android.widget.TextView) activity.findViewById(com.lanretix.android.welsavio.R.id.secondText)).getText().toString();
        assertTrue(shown, shown.contains("15.10.103"));
        // The log and server controls are for debug mode only.
        assertEquals(View.GONE, activity.findViewById(com.lanretix.android.welsavio.R.id.actionSection).getVisibility());
    }

    /** Debug mode: the zip button, a place picked for the archive, and the zip written there. */
    @Test
    public void logArchiveWritesTheZipAndSaysSuccess() throws Exception {
        // The flag is set before open(), so the activity is built in debug mode.
        EnvSettings.debugMode = true;
        // A known file in the files dir gives the archive content. The last assertion looks for
        // its name.
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.writeString(data.toPath(), "app data");
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "archive.zip");
        VersionInformationActivity activity = open();

        activity.findViewById(com.lanretix.android.welsavio.R.id.zipButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // Answering the picker with RESULT_OK and a file URI lets the test open the written
        // archive directly with ZipFile.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        // The result dialog doesn't exist right after the result is delivered, so the test polls
        // for it before reading its message.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Success", shadowOf(result).getMessage().toString());
        try (ZipFile written = new ZipFile(zip)) {
            // Entries are matched by name suffix, so any folder prefix in the archive still
            // matches.
            assertTrue(written.stream().anyMatch(e -> e.getName().endsWith("notes.txt")));
        }
    }
}
