/*
 * Holds typed references to the views of the dual_button layout, so callers reach them as fields
 * instead of repeating ID lookups. inflate builds the view tree unattached, optionally adds it to
 * the parent, and then hands the root to bind. bind resolves each required child in a fixed order
 * and either builds the binding or throws, naming the first ID that is missing. The nested
 * toolbar_2 view is wrapped through ToolbarBinding.bind. Every field is final and is set once in
 * the private constructor, which is called only from bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.views.MaxWidthLayout;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class DualButtonBinding {
    private final RelativeLayout rootView;

    public final LinearLayout leftContainer;

    public final Button primaryButton;

    public final Button secondaryButton;

    public final MaxWidthLayout listContainer;

    public final ImageView iconImage;

    public final LinearLayout bottomContainer;

    public final TextView messageText;

    /**
     * Holds a binding for the included toolbar_2 subtree rather than a raw view; bind builds it
     * through ToolbarBinding.bind.
     */
    public final ToolbarBinding headerInclude;

    private DualButtonBinding(RelativeLayout rootView,
            LinearLayout leftContainer, Button primaryButton,
            Button secondaryButton, MaxWidthLayout listContainer,
            ImageView iconImage, LinearLayout bottomContainer,
            TextView messageText, ToolbarBinding headerInclude) {
        this.rootView = rootView;
        this.leftContainer = leftContainer;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.listContainer = listContainer;
        this.iconImage = iconImage;
        this.bottomContainer = bottomContainer;
        this.messageText = messageText;
        this.headerInclude = headerInclude;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating with attachToRoot false makes inflate return the layout's own root rather than
     * parent, and addView attaches that root afterwards. When attachToParent is true, parent must
     * be non-null because addView is called on it.
     */
    public static DualButtonBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dual_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DualButtonBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        // Each failed lookup breaks out of this labeled block to the throw below, and success
        // returns from inside it, so the code after the block runs only when a view is missing.
        missingId: {
            id = R.id.header_layout;
            // findChildViewById searches below the root, not the root itself, so a null here means
            // header_layout is absent or the root is not a ViewGroup.
            LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, R.id.header_layout);
            if (leftContainer == null) {
                break missingId;
            }

            id = R.id.primary_button;
            Button primaryButton = ViewBindings.findChildViewById(rootView, R.id.primary_button);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.secondary_button;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, R.id.secondary_button);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.list_container;
            MaxWidthLayout listContainer = ViewBindings.findChildViewById(rootView, R.id.list_container);
            if (listContainer == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.thumbnail);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.footer_layout_2;
            LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
            if (bottomContainer == null) {
                break missingId;
            }

            id = R.id.message_text_2;
            TextView messageText = ViewBindings.findChildViewById(rootView, R.id.message_text_2);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.toolbar_2;
            View header = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
            if (header == null) {
                break missingId;
            }
            // Runs only after toolbar_2 has been found; checks on the toolbar's own children are
            // left to ToolbarBinding.bind.
            ToolbarBinding headerInclude = ToolbarBinding.bind(header);

            // The RelativeLayout cast happens only here, after every lookup, so a root of another
            // type passes all the ID checks and then fails with ClassCastException.
            return new DualButtonBinding(
                    (RelativeLayout) rootView,
                    leftContainer,
                    primaryButton,
                    secondaryButton,
                    listContainer,
                    iconImage,
                    bottomContainer,
                    messageText,
                    headerInclude);
        }
        // Reached only through a break. getResourceName turns the last id assigned into its full
        // resource name. For example, if header_layout and primary_button are found but
        // secondary_button is not, id still holds secondary_button and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
