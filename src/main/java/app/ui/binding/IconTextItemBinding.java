/*
 * Binds an icon and a label, icon_image_4 and label_text_4, found under a given root. inflate adds
 * the layout's views directly into parent and then binds parent itself, so the binding's root is
 * the caller's container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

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
        // parent is required because the new views are attached into it, and bind then searches it
        // as the root.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the new views to parent. Its return value is ignored
        // because bind works on parent.
        inflater.inflate(R.layout.icon_text_item, parent);
        return bind(parent);
    }

    /**
     * Looks up icon_image_4, then label_text_4. No cast is applied, so any View can serve as the
     * root.
     */
    public static IconTextItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.icon_image_4;
            AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.icon_image_4);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.label_text_4;
            CVPBFontTextView labelText = ViewBindings.findChildViewById(rootView, R.id.label_text_4);
            if (labelText == null) {
                break missingId;
            }

            return new IconTextItemBinding(rootView, iconImage, labelText);
        }
        // Reached only when one of the two lookups returned null; id holds whichever ID failed, so
        // its resource name ends up in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
