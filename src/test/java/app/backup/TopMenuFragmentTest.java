/*
 * Opens TopActivity with every permission the app requests already granted, then taps the other
 * tab. It finds the TopMenuFragment among the activity's fragments and checks that clicking its
 * row9 starts VersionInformationActivity. The permissions are granted before the activity is
 * built, so it starts with them.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.others.VersionInformationActivity;
import com.lanretix.android.welsavio.activities.top.TopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The top screen's "other" tab shows the top menu, whose version row opens the version screen. */
@RunWith(RobolectricTestRunner.class)
public class TopMenuFragmentTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void versionRowOpensVersionInformation() throws Exception {
        // GET_PERMISSIONS fills requestedPermissions, which the next line grants.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Clicking this tab adds the menu fragment, and the idle that follows lets the transaction
        // finish.
        top.findViewById(R.id.action_sonota).performClick();
        ShadowLooper.idleMainLooper();
        TopMenuFragment menu = null;
        // Scans every fragment instead of looking one up by tag. If several match, the last one
        // found is kept.
        for (Fragment fragment : top.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopMenuFragment) {
                menu = (TopMenuFragment) fragment;
            }
        }
        assertNotNull("the other tab shows no top menu", menu);
        // The binding is only set once the fragment has a view, so a null here means no layout.
        assertNotNull("the menu has no view", menu.binding);
        // The whole screen: the Settings tab alone in the content frame, the home tab hidden under it.
        TestSupport.assertEveryControlShows(top.getWindow().getDecorView());
        // Clears earlier starts, so the next intent read comes from the row click.
        Shadows.shadowOf(top).clearNextStartedActivities();
        menu.binding.row9.performClick();
        Intent next = Shadows.shadowOf(top).getNextStartedActivity();
        assertNotNull("the version row started nothing", next);
        // The started intent must name the version screen's class.
        assertEquals(VersionInformationActivity.class.getName(), next.getComponent().getClassName());
    }
}
