package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references for a card with two icons and three labels. There is no inflate method, so
 * callers bind an existing view whose root is a RelativeLayout.
 */
public final class TripleCardBinding {

    public final ImageView iconLeft;

    public final ImageView iconRight;

    public final CVPBFontTextView labelOne;

    public final CVPBFontTextView labelThree;

    public final CVPBFontTextView labelTwo;

    private final RelativeLayout root;

    private TripleCardBinding(RelativeLayout relativeLayout, ImageView imageView, ImageView imageView2, CVPBFontTextView cVPBFontTextView, CVPBFontTextView cVPBFontTextView2, CVPBFontTextView cVPBFontTextView3) {
        this.root = relativeLayout;
        this.iconLeft = imageView;
        this.iconRight = imageView2;
        this.labelOne = cVPBFontTextView;
        this.labelTwo = cVPBFontTextView2;
        this.labelThree = cVPBFontTextView3;
    }

    /**
     * Checks icon_left, icon_right and label_one to label_three in that order. i names the first
     * one missing.
     */
    public static TripleCardBinding bind(View view) {
        int i = R.id.icon_left;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.icon_left);
        if (imageView != null) {
            i = R.id.icon_right;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.icon_right);
            if (imageView2 != null) {
                i = R.id.label_one;
                CVPBFontTextView cVPBFontTextView = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.label_one);
                if (cVPBFontTextView != null) {
                    i = R.id.label_two;
                    CVPBFontTextView cVPBFontTextView2 = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.label_two);
                    if (cVPBFontTextView2 != null) {
                        i = R.id.label_three;
                        CVPBFontTextView cVPBFontTextView3 = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.label_three);
                        if (cVPBFontTextView3 != null) {
                            // The icons and labels share types, so a positional swap among them
                            // compiles but binds the wrong view to the field.
                            return new TripleCardBinding((RelativeLayout) view, imageView, imageView2, cVPBFontTextView, cVPBFontTextView2, cVPBFontTextView3);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public RelativeLayout getRoot() {
        return this.root;
    }
}
