/*
 * Binds an ImageView and a CVPBFontTextView, icon_image and label_text, under a LinearLayout root
 * from image_text_linear. inflate builds the tree detached, adds it to parent only when asked, and
 * hands off to bind, which throws naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ImageTextLinearBinding {
    private final LinearLayout rootView;

    public final ImageView iconImage;

    public final CVPBFontTextView labelText;

    private ImageTextLinearBinding(LinearLayout rootView, ImageView iconImage,
            CVPBFontTextView labelText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ImageTextLinearBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the layout's own root, which bind then casts to LinearLayout.
        // parent must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.image_text_linear, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageTextLinearBinding bind(View rootView) {
        // Set before each lookup so that, on a break, the throw below reports the ID that came
        // back null.
        int id;
        missingId: {
            id = R.id.icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.icon_image);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.label_text;
            CVPBFontTextView labelText = ViewBindings.findChildViewById(rootView, R.id.label_text);
            if (labelText == null) {
                break missingId;
            }

            // The cast happens only after both lookups pass, so an inflated root of another type
            // fails here with ClassCastException.
            return new ImageTextLinearBinding((LinearLayout) rootView, iconImage, labelText);
        }
        // For example, if icon_image is found but label_text is not, id still holds label_text,
        // and that name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
