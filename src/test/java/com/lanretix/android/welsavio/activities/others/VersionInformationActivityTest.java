package com.lanretix.android.welsavio.activities.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version screen shows the app's version, and no debug controls in a normal build. */
@RunWith(RobolectricTestRunner.class)
public class VersionInformationActivityTest {

    @Test
    public void showsTheAppVersion() {
        VersionInformationActivity activity = Robolectric.buildActivity(VersionInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VersionInformationActivity.class)).setup().get();
        String shown = ((android.widget.TextView) activity.findViewById(com.lanretix.android.welsavio.R.id.secondText)).getText().toString();
        assertTrue(shown, shown.contains("15.10.103"));
        // The log and server controls are for debug mode only.
        assertEquals(View.GONE, activity.findViewById(com.lanretix.android.welsavio.R.id.actionSection).getVisibility());
    }
}
