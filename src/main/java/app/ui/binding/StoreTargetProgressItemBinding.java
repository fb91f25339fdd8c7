/*
 * Binds a progress row, rooted at a custom StoreTargetProgressItemView, to its icon, progress bar
 * and two text views. Only bind is provided, so callers supply an already inflated root. bind
 * checks four children in order and throws with the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.StoreTargetProgressItemView;

import androidx.viewbinding.ViewBindings;

public final class StoreTargetProgressItemBinding {
    private final StoreTargetProgressItemView rootView;
    public final ImageView iconImage;
    public final ProgressBar progressBar;
    /**
     * Bound from R.id.progressTitleText, while valueText is bound from R.id.statusText.
     */
    public final TextView titleText;
    public final TextView valueText;

    private StoreTargetProgressItemBinding(StoreTargetProgressItemView rootView, ImageView iconImage, ProgressBar progressBar, TextView titleText, TextView valueText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.valueText = valueText;
    }

    /**
     * Example: if the icon and progress bar exist but R.id.progressTitleText does not, viewId
     * names that ID and R.id.statusText is never looked up. The root is cast only after all four
     * children are found, so a root of another type fails only in that case.
     */
    public static StoreTargetProgressItemBinding bind(View view) {
        ImageView iconImage;
        ProgressBar progressBar;
        TextView titleText;
        TextView valueText;
        // ID of the view being looked up; reported if it is missing
        int viewId = R.id.iconImage;
        iconImage = ViewBindings.findChildViewById(view, R.id.iconImage);
        if (iconImage != null) {
            viewId = R.id.progressBar;
            progressBar = ViewBindings.findChildViewById(view, R.id.progressBar);
            if (progressBar != null) {
                viewId = R.id.progressTitleText;
                titleText = ViewBindings.findChildViewById(view, R.id.progressTitleText);
                if (titleText != null) {
                    viewId = R.id.statusText;
                    valueText = ViewBindings.findChildViewById(view, R.id.statusText);
                    if (valueText != null) {
                        return new StoreTargetProgressItemBinding((StoreTargetProgressItemView) view, iconImage, progressBar, titleText, valueText);
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
