/*
 * Exposes two color resource ids as constants.
 */
package resources;

import com.lanretix.android.welsavio.R;

public abstract class ColorResources {
    public static final int firstResId = R.color.first_color;
    public static final int secondResId = R.color.second_color;
}
