/*
 * Exposes the base style resource id as a constant.
 */
package resources;

import com.lanretix.android.welsavio.R;

public abstract class StyleResources {
    public static final int styleResId = R.style.BaseStyle;
}
