/*
 * Binds the row layout R.layout.alert_dialog_file_item to typed fields for its title, icon,
 * summary and a nested toolbar binding. inflate creates the row and passes its root to bind, which
 * checks four children in order and throws with the first missing ID; getRoot returns the bound
 * RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class SimpleItemBinding {
    private final RelativeLayout rootLayout;
    public final CVPBFontTextView titleText;
    public final ImageView iconImage;
    public final CVPBFontTextView summaryText;
    public final ToolbarBinding footerBinding;

    private SimpleItemBinding(RelativeLayout rootLayout, CVPBFontTextView titleText, ImageView iconImage, CVPBFontTextView summaryText, ToolbarBinding footerBinding) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.summaryText = summaryText;
        this.footerBinding = footerBinding;
    }

    /**
     * viewId tracks the lookup in progress. Example: with the title and icon present but
     * R.id.summaryText missing, the chain stops there, the message names that ID's resource, and
     * the footer container is never bound.
     */
    public static SimpleItemBinding bind(View view) {
        CVPBFontTextView titleText;
        ImageView iconImage;
        CVPBFontTextView summaryText;
        View footerView;
        ToolbarBinding footerBinding;
        // ID of the view being looked up; reported if it is missing
        int viewId = R.id.itemTitleText;
        titleText = ViewBindings.findChildViewById(view, R.id.itemTitleText);
        if (titleText != null) {
            viewId = R.id.itemIconImage;
            iconImage = ViewBindings.findChildViewById(view, R.id.itemIconImage);
            if (iconImage != null) {
                viewId = R.id.summaryText;
                summaryText = ViewBindings.findChildViewById(view, R.id.summaryText);
                if (summaryText != null) {
                    viewId = R.id.footerBinding;
                    footerView = ViewBindings.findChildViewById(view, R.id.footerBinding);
                    if (footerView != null) {
                        footerBinding = ToolbarBinding.bind(footerView);
                        return new SimpleItemBinding((RelativeLayout) view, titleText, iconImage, summaryText, footerBinding);
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes null and false, so the row is created without parent layout parameters and never
     * added to a parent.
     */
    public static SimpleItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflating with attachToRoot false keeps the returned view as the row root that bind's cast
     * needs. viewGroup must be non-null when attaching.
     */
    public static SimpleItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        View root = layoutInflater.inflate(R.layout.alert_dialog_file_item, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootLayout;
    }
}
