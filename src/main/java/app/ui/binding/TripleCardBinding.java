/*
 * Binds a card view whose root is a RelativeLayout to two ImageView icons and three
 * CVPBFontTextView labels. Callers pass an already inflated view to bind. bind checks each child
 * in order and returns the binding once all five are found, or throws a NullPointerException
 * carrying the first missing ID's resource name. getRoot returns that same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class TripleCardBinding {

    public final ImageView iconLeft;

    public final ImageView iconRight;

    public final CVPBFontTextView labelOne;

    public final CVPBFontTextView labelThree;

    public final CVPBFontTextView labelTwo;

    /**
     * Private and exposed through getRoot. It holds the view passed to bind.
     */
    private final RelativeLayout root;

    /**
     * Private. bind calls it only after all five lookups have returned non-null views.
     */
    private TripleCardBinding(RelativeLayout root, ImageView iconLeft, ImageView iconRight, CVPBFontTextView labelOne, CVPBFontTextView labelTwo, CVPBFontTextView labelThree) {
        this.root = root;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
    }

    /**
     * Checks icon_left, icon_right and label_one to label_three in that order. id names the first
     * one missing.
     */
    public static TripleCardBinding bind(View view) {
        int id = R.id.icon_left;
        // The generic lookup casts to ImageView at assignment, so a child of another class under
        // icon_left throws ClassCastException here.
        ImageView iconLeft = ViewBindings.findChildViewById(view, R.id.icon_left);
        if (iconLeft != null) {
            id = R.id.icon_right;
            ImageView iconRight = ViewBindings.findChildViewById(view, R.id.icon_right);
            if (iconRight != null) {
                id = R.id.label_one;
                CVPBFontTextView labelOne = ViewBindings.findChildViewById(view, R.id.label_one);
                if (labelOne != null) {
                    id = R.id.label_two;
                    CVPBFontTextView labelTwo = ViewBindings.findChildViewById(view, R.id.label_two);
                    if (labelTwo != null) {
                        id = R.id.label_three;
                        CVPBFontTextView labelThree = ViewBindings.findChildViewById(view, R.id.label_three);
                        if (labelThree != null) {
                            // The root is cast to RelativeLayout only once all five children are
                            // present.
                            return new TripleCardBinding((RelativeLayout) view, iconLeft, iconRight, labelOne, labelTwo, labelThree);
                        }
                    }
                }
            }
        }
        // Reached when any of the five lookups returns null. The message carries the resource name
        // for the ID held in id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public RelativeLayout getRoot() {
        return this.root;
    }
}
