/*
 * Binds icon_image_3 and label_text_5 under the RelativeLayout root of image_text_row. inflate
 * builds the tree unattached, adds it to parent when attachToParent is true, and returns the
 * result of bind, which throws naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ImageTextRowBinding {
    private final RelativeLayout rootView;

    public final ImageView iconImage;

    public final TextView labelText;

    private ImageTextRowBinding(RelativeLayout rootView, ImageView iconImage,
            TextView labelText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    public static ImageTextRowBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout's own root, which is what bind casts
        // to RelativeLayout.
        View root = inflater.inflate(R.layout.image_text_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageTextRowBinding bind(View rootView) {
        // Tracks the ID under lookup, so the message after the block names the one that was null.
        int id;
        missingId: {
            id = R.id.icon_image_3;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.icon_image_3);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.label_text_5;
            TextView labelText = ViewBindings.findChildViewById(rootView, R.id.label_text_5);
            if (labelText == null) {
                break missingId;
            }

            // Built only after both lookups succeed; a root that is not a RelativeLayout throws
            // ClassCastException at this cast.
            return new ImageTextRowBinding((RelativeLayout) rootView, iconImage, labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
