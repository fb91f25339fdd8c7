package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references for a card with one image and four text views. There is no inflate method, so
 * callers bind a view they already inflated, and its root must be a RelativeLayout.
 */
public final class InfoCardBinding {

    public final CVPBFontTextView caption;

    public final ImageView image;

    private final RelativeLayout root;

    public final CVPBFontTextView subtitle;

    public final CVPBFontTextView title;

    public final CVPBFontTextView value;

    private InfoCardBinding(RelativeLayout relativeLayout, ImageView imageView, CVPBFontTextView cVPBFontTextView, CVPBFontTextView cVPBFontTextView2, CVPBFontTextView cVPBFontTextView3, CVPBFontTextView cVPBFontTextView4) {
        this.root = relativeLayout;
        this.image = imageView;
        this.title = cVPBFontTextView;
        this.subtitle = cVPBFontTextView2;
        this.caption = cVPBFontTextView3;
        this.value = cVPBFontTextView4;
    }

    /**
     * Checks image, title, subtitle, caption and value in that order. i names the first one
     * missing. All four text children must be CVPBFontTextView or the casts throw.
     */
    public static InfoCardBinding bind(View view) {
        int i = R.id.image;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.image);
        if (imageView != null) {
            i = R.id.title;
            CVPBFontTextView cVPBFontTextView = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.title);
            if (cVPBFontTextView != null) {
                i = R.id.subtitle;
                CVPBFontTextView cVPBFontTextView2 = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.subtitle);
                if (cVPBFontTextView2 != null) {
                    i = R.id.caption;
                    CVPBFontTextView cVPBFontTextView3 = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.caption);
                    if (cVPBFontTextView3 != null) {
                        i = R.id.value;
                        CVPBFontTextView cVPBFontTextView4 = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.value);
                        if (cVPBFontTextView4 != null) {
                            return new InfoCardBinding((RelativeLayout) view, imageView, cVPBFontTextView, cVPBFontTextView2, cVPBFontTextView3, cVPBFontTextView4);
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
