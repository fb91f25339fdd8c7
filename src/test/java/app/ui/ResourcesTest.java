/*
 * Guards the resource wiring the code relies on. Raw numeric ids must still resolve to the
 * expected strings, resource types and RecyclerView layout. Two format strings must show every
 * argument passed to them. The manifest must declare exactly one launcher activity,
 * LaunchActivity.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The numbers the code writes keep naming the resources it means (public.xml). */
    @Test
    public void numericIdsKeepTheirResources() {
        // The ids are checked against fixed values, so if resource numbering shifts, the mismatch
        // appears here.
        assertEquals("OK", context.getString(2131886926));
        assertEquals("Cancel", context.getString(2131886923));
        assertEquals("layout", context.getResources().getResourceTypeName(2131492998));
        assertEquals("id", context.getResources().getResourceTypeName(2131296495));

        // The app theme is set before inflating, so theme attributes the layout refers to can
        // resolve.
        context.setTheme(R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(2131492998, null);
        // The same numeric layout id must inflate to a RecyclerView at its root, not just name
        // some layout.
        assertTrue(root instanceof RecyclerView);
    }

    /** A string the code formats carries a placeholder for each argument it passes. */
    @Test
    public void formatStringsShowEveryArgument() {
        String text = context.getString(R.string.backup_state_fraction, 3, 10);
        // contains only shows that each number appears somewhere in the text. It does not check
        // order or surrounding wording.
        assertTrue(text, text.contains("3") && text.contains("10"));
        String dated = context.getString(R.string.unnecessary_media_adapter_date_str, 2024, 5, 17);
        assertTrue(dated, dated.contains("2024") && dated.contains("5") && dated.contains("17"));
    }

    /** The manifest makes LaunchActivity the launcher entry. */
    @Test
    public void launcherIsLaunchActivity() {
        // setPackage limits the query to this app, so launcher activities of other installed
        // packages are not counted.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one match is required, so a second launcher entry in the manifest fails the
        // test.
        assertEquals(1, found.size());
        assertNotNull(found.get(0).activityInfo);
        assertEquals("com.lanretix.android.welsavio.activities.LaunchActivity",
                found.get(0).activityInfo.name);
    }
}
