package com.lanretix.android.welsavio.activities.others;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version screen shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class VersionInformationActivityTest {

    @Test
    public void showsTheAppVersion() {
        VersionInformationActivity activity = Robolectric.buildActivity(VersionInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VersionInformationActivity.class)).setup().get();
        String shown = ((android.widget.TextView) activity.findViewById(com.lanretix.android.welsavio.R.id.secondText)).getText().toString();
        assertTrue(shown, shown.contains("15.10.103"));
    }
}
