package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

/**
 * There is no inflate, so the caller supplies an item view whose root is a RelativeLayout.
 */
public final class ItemHeaderBinding {
    public final ImageView iconView;
    private final RelativeLayout rootView;
    public final CVPBFontTextView titleText;
    public final CVPBFontTextView valueText;
    public final CVPBFontTextView actionText;
    public final CVPBFontTextView detailText;

    /**
     * The four text views share one type, so their positions here and in bind must match; a swap
     * compiles silently.
     */
    private ItemHeaderBinding(RelativeLayout root, ImageView iconView,
            CVPBFontTextView titleText, CVPBFontTextView valueText, CVPBFontTextView actionText,
            CVPBFontTextView detailText) {
        rootView = root;
        this.iconView = iconView;
        this.titleText = titleText;
        this.valueText = valueText;
        this.actionText = actionText;
        this.detailText = detailText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ItemHeaderBinding bind(View rootView) {
        // Lookups stop at the first absent view, and id then names it in the exception.
        int id = 2131296802;
        ImageView iconView = ViewBindings.findChildViewById(rootView, 2131296802);
        if (iconView != null) {
            id = 2131297330;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, 2131297330);
            if (titleText != null) {
                id = 2131297383;
                CVPBFontTextView valueText = ViewBindings.findChildViewById(rootView, 2131297383);
                if (valueText != null) {
                    id = 2131297445;
                    CVPBFontTextView actionText = ViewBindings.findChildViewById(rootView, 2131297445);
                    if (actionText != null) {
                        id = 2131297446;
                        CVPBFontTextView detailText = ViewBindings.findChildViewById(rootView, 2131297446);
                        if (detailText != null) {
                            return new ItemHeaderBinding((RelativeLayout) rootView, iconView, titleText, valueText, actionText, detailText);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
