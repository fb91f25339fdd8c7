/*
 * Binds a check-box select item whose root is a SimpleCheckBoxSelectItemView, which getRoot
 * returns with that type. bind finds seven child views in a fixed order: the row layout, check
 * box, image, name, progress image, text-button layout and its title. It builds the binding only
 * when every one is present; the first missing id stops the lookups and is named by resource name
 * in a NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.SimpleCheckBoxSelectItemView;

/**
 * Binds a simple check-box select item: its row, check box, image, name, progress image and text button.
 */
public final class SimpleCheckBoxSelectItemBinding {
    @NonNull
    private final SimpleCheckBoxSelectItemView rootView;

    /**
     * A RelativeLayout that must exist under the root; bind looks it up first.
     */
    @NonNull
    public final RelativeLayout checkboxItemLayout;

    @NonNull
    public final CheckBox selectItemCheckbox;

    @NonNull
    public final ImageView selectItemImage;

    @NonNull
    public final TextView selectItemName;

    @NonNull
    public final ImageView progress;

    /**
     * Typed as a LinearLayout; its label is the separate textButtonTitle field.
     */
    @NonNull
    public final LinearLayout textButton;

    @NonNull
    public final TextView textButtonTitle;

    private SimpleCheckBoxSelectItemBinding(@NonNull SimpleCheckBoxSelectItemView rootView, @NonNull RelativeLayout checkboxItemLayout, @NonNull CheckBox selectItemCheckbox, @NonNull ImageView selectItemImage, @NonNull TextView selectItemName, @NonNull ImageView progress, @NonNull LinearLayout textButton, @NonNull TextView textButtonTitle) {
        this.rootView = rootView;
        this.checkboxItemLayout = checkboxItemLayout;
        this.selectItemCheckbox = selectItemCheckbox;
        this.selectItemImage = selectItemImage;
        this.selectItemName = selectItemName;
        this.progress = progress;
        this.textButton = textButton;
        this.textButtonTitle = textButtonTitle;
    }

    /**
     * Returns the root with its own type, so callers can use that view's methods without casting.
     */
    @NonNull
    public SimpleCheckBoxSelectItemView getRoot() {
        return rootView;
    }

    @NonNull
    public static SimpleCheckBoxSelectItemBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // With seven lookups the error names only the first failure. For example, if
        // selectItemName and textButtonTitle are both absent, id is R.id.selectItemName at the
        // break, and textButtonTitle is never checked.
        missingId: {
            id = R.id.checkboxItemLayout;
            RelativeLayout checkboxItemLayout = ViewBindings.findChildViewById(rootView, id);
            if (checkboxItemLayout == null) {
                break missingId;
            }

            id = R.id.selectItemCheckbox;
            CheckBox selectItemCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (selectItemCheckbox == null) {
                break missingId;
            }

            id = R.id.selectItemImage;
            ImageView selectItemImage = ViewBindings.findChildViewById(rootView, id);
            if (selectItemImage == null) {
                break missingId;
            }

            id = R.id.selectItemName;
            TextView selectItemName = ViewBindings.findChildViewById(rootView, id);
            if (selectItemName == null) {
                break missingId;
            }

            id = R.id.progress;
            ImageView progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.textButton;
            LinearLayout textButton = ViewBindings.findChildViewById(rootView, id);
            if (textButton == null) {
                break missingId;
            }

            id = R.id.textButtonTitle;
            TextView textButtonTitle = ViewBindings.findChildViewById(rootView, id);
            if (textButtonTitle == null) {
                break missingId;
            }

            // The passed view must itself be a SimpleCheckBoxSelectItemView, not merely contain
            // one; otherwise this cast throws ClassCastException after all child lookups succeed.
            return new SimpleCheckBoxSelectItemBinding((SimpleCheckBoxSelectItemView) rootView, checkboxItemLayout, selectItemCheckbox, selectItemImage, selectItemName, progress, textButton, textButtonTitle);
        }
        // Resolves the failing id to its package:type/entry name so the exception names the layout
        // view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
