/*
 * Sets a static app typeface through FontManager and applies it to a view tree. It checks that a
 * TextView nested two groups deep gets that typeface plus extra line spacing of half its text
 * size, and that with no typeface set the views are left alone. The @After method clears the
 * static typeface, so one test's value never reaches another.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    @After
    public void reset() {
        // The typeface is static, so it is set back to null after each test; otherwise the second
        // test would see MONOSPACE.
        FontManager.setTypeface(null);
    }

    /** The app typeface and line spacing reach text views nested in groups. */
    @Test
    public void applyFontReachesNestedText() {
        Application context = RuntimeEnvironment.getApplication();
        LinearLayout outer = new LinearLayout(context);
        LinearLayout inner = new LinearLayout(context);
        TextView text = new TextView(context);
        // Starting from DEFAULT makes the change to MONOSPACE observable.
        text.setTypeface(Typeface.DEFAULT);
        inner.addView(text);
        outer.addView(inner);

        Typeface app = Typeface.MONOSPACE;
        FontManager.setTypeface(app);
        FontManager.getInstance().applyFont(outer);

        assertSame(app, text.getTypeface());
        // The extra spacing is derived from the view's own text size. For example, a 20 px text
        // size should give 10 px, within 0.01.
        assertEquals(text.getTextSize() * 0.5f, text.getLineSpacingExtra(), 0.01f);
    }

    /** Without an app typeface nothing changes. */
    @Test
    public void applyFontWithoutTypefaceLeavesViews() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        Typeface before = text.getTypeface();
        // The reset after the other test leaves the typeface null here, which is the case being
        // checked.
        FontManager.getInstance().applyFont(text);
        assertSame(before, text.getTypeface());
    }
}
