package app.autobackup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.cloud.CloudStoreActivity;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * On the automatic backup settings screen, the network choice (Wi-Fi only or mobile data too) is
 * stored in the preferences. Each choice shows one circle with its label beside it, and a tap on
 * either selects it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupSettingsFragmentTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void networkChoiceIsStored() {
        CloudStoreActivity activity = Robolectric.buildActivity(CloudStoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The screen scrolls: each control against the rest of the scrolled part, then the toolbar.
        TestSupport.assertEveryControlShows(((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0));
        TestSupport.assertEveryControlShows(activity.findViewById(R.id.toolbar_2));
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(activity);
        assertEquals("circles on the screen", 2, shown(activity.findViewById(R.id.scroll_view), RadioButton.class).size());
        // The circle, then the label, of each choice in turn, so that every tap changes the choice.
        for (int tap = 0; tap < 4; tap++) {
            boolean mobile = tap % 2 == 0;
            List<View> parts = shown(activity.findViewById(mobile ? R.id.mobile_included_radio : R.id.wifi_only_radio), TextView.class);
            assertEquals("a choice shows one circle and one label", 2, parts.size());
            RadioButton circle = (RadioButton) parts.get(0);
            View label = parts.get(1);
            int gap = left(label) - left(circle) - circle.getWidth();
            assertTrue("label not beside its circle: gap " + gap, gap >= 0 && gap < 16 * activity.getResources().getDisplayMetrics().density);
            assertTrue("label not level with its circle", top(label) < top(circle) + circle.getHeight() && top(circle) < top(label) + label.getHeight());
            tap(activity, tap < 2 ? circle : label);
            assertEquals("choice not stored", mobile, preferences.isAutoBackupMobile());
            assertTrue("choice not shown", circle.isChecked());
        }
    }

    /** A person's tap at the centre of the view, through the window, as the screen routes it. */
    private static void tap(CloudStoreActivity activity, View view) {
        float x = left(view) + view.getWidth() / 2f;
        float y = top(view) + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<View> shown(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (view.isShown() && type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(shown(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
