package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import androidx.viewbinding.ViewBindings;

public final class IconTextItemBinding {
    private final View rootView;

    public final AppCompatImageView iconImage;

    public final CVPBFontTextView labelText;

    private IconTextItemBinding(View rootView, AppCompatImageView iconImage,
            CVPBFontTextView labelText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    public static IconTextItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent) {
        // Parent is required because the views are inflated straight into it and parent itself is
        // then bound as the root.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(2131493109, parent);
        return bind(parent);
    }

    /**
     * rootView is kept as a plain View with no cast, so any container holding both ids can be
     * bound.
     */
    public static IconTextItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = 2131297223;
            AppCompatImageView iconImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, 2131297223);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131297335;
            CVPBFontTextView labelText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297335);
            if (labelText == null) {
                break missingId;
            }

            return new IconTextItemBinding(rootView, iconImage, labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
