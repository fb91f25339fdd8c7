/*
 * Two tests of the information-gathering screen. The first builds the settings activity with
 * create only, taps its top row and builds the gathering screen from the recorded start intent. It
 * checks that the body text has exactly one link, covering the privacy-policy keyword. Tapping
 * stop must then set a preference flag and start TopActivity with finish_top. The second test
 * builds a backup service first, taps stop, idles the main looper, and expects the service to have
 * stopped itself.
 */
package com.lanretix.android.welsavio.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;

import app.ui.binding.RelativeRowBinding;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.services.BackupProcessService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * From the settings screen, the person opens the information-gathering screen, whose text links to
 * the privacy policy, stops the gathering, and the app closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GatherInformationActivityTest {

    @Test
    public void stoppingGatheringIsRecordedAndClosesTheApp() {
        // Created only: resuming would start a sign-in, which this job doesn't need.
        VariousSettingsActivity settings = Robolectric.buildActivity(VariousSettingsActivity.class).create().get();
        settings.binding.topLayout.performClick();
        // Robolectric records the activity start without launching it, so the test builds the
        // gathering screen from the recorded intent.
        Intent opened = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(GatherInformationActivity.class.getName(), opened.getComponent().getClassName());

        GatherInformationActivity screen = Robolectric.buildActivity(GatherInformationActivity.class, opened).setup().get();
        RelativeRowBinding views = RelativeRowBinding.bind(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        // The text's privacy-policy keyword is a link.
        Spanned text = (Spanned) views.valueText.getText();
        // Exactly one ClickableSpan is required; no link or a second link fails here, before the
        // range check.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The span's start and end cut the linked range out of the text, and that range must equal
        // the keyword string resource.
        assertEquals(screen.getString(R.string.gather_information_keyword),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals(screen.getString(R.string.gather_information_stop), views.titleText.getText().toString());
        views.titleText.performClick();

        // The stop must be stored as info_gathering_stopped in the private "app" preferences. The
        // false default makes a missing key fail.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)
                .getBoolean("info_gathering_stopped", false));
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        // TopActivity must receive finish_top set to true. The false default makes a missing extra
        // fail.
        assertTrue("top screen not told to close", next.getBooleanExtra("finish_top", false));
    }

    @Test
    public void stoppingGatheringStopsARunningBackup() {
        // The service is created before the tap, so a stop issued by the screen has an instance to
        // reach.
        BackupProcessService backup = Robolectric.buildService(BackupProcessService.class).create().get();
        GatherInformationActivity screen = Robolectric.buildActivity(GatherInformationActivity.class).setup().get();
        RelativeRowBinding.bind(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).titleText.performClick();
        // Idling runs anything the tap queued on the main thread before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue("backup not stopped", backup.stopped);
        // Both the service's own stopped field and the shadow's record of stopSelf must be set.
        assertTrue(Shadows.shadowOf(backup).isStoppedBySelf());
    }
}
