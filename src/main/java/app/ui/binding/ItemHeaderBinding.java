/*
 * Binds the five required children of a header row view: one ImageView and four CVPBFontTextView
 * instances, looked up in order by bind. There is no inflate method, so the caller supplies an
 * already inflated view, and its root must be a RelativeLayout. If any child is absent, bind
 * throws naming the first missing id and no instance is created.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.R;

public final class ItemHeaderBinding {
    public final ImageView iconView;
    private final RelativeLayout rootView;
    public final CVPBFontTextView titleText;
    public final CVPBFontTextView valueText;
    public final CVPBFontTextView actionText;
    public final CVPBFontTextView detailText;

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

    /**
     * Lookups run icon, title, value, action, detail. id tracks the current one: for example, when
     * icon_view_2 and title_text_17 are found but value_text_5 is not, the exception names
     * value_text_5 and the last two ids are never queried.
     */
    public static ItemHeaderBinding bind(View rootView) {
        int id = R.id.icon_view_2;
        ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.icon_view_2);
        if (iconView != null) {
            id = R.id.title_text_17;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_17);
            if (titleText != null) {
                id = R.id.value_text_5;
                CVPBFontTextView valueText = ViewBindings.findChildViewById(rootView, R.id.value_text_5);
                if (valueText != null) {
                    id = R.id.action_text_3;
                    CVPBFontTextView actionText = ViewBindings.findChildViewById(rootView, R.id.action_text_3);
                    if (actionText != null) {
                        id = R.id.detail_text_2;
                        CVPBFontTextView detailText = ViewBindings.findChildViewById(rootView, R.id.detail_text_2);
                        if (detailText != null) {
                            return new ItemHeaderBinding((RelativeLayout) rootView, iconView, titleText, valueText, actionText, detailText);
                        }
                    }
                }
            }
        }
        // The numeric id is resolved to its resource name only on the failure path, so the success
        // path makes no resource lookups.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
