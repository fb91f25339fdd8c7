/*
 * Binds the history_list_item layout, whose root is a ViewAuiHistoryListItem. The root holds a
 * LinearLayout container, four CVPBFontTextView text fields and an ImageButton. bind looks the
 * children up in a fixed order and names the first missing ID in a NullPointerException, then
 * casts each found child. inflate creates the layout, optionally adds it to a parent and binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.ViewAuiHistoryListItem;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class HistoryListItemBinding {
    public final ImageButton actionButton;
    public final LinearLayout container;
    /**
     * The view passed to bind, cast to ViewAuiHistoryListItem; getRoot returns it.
     */
    private final ViewAuiHistoryListItem rootView;
    public final CVPBFontTextView textView1;
    public final CVPBFontTextView textView2;
    public final CVPBFontTextView textView3;
    public final CVPBFontTextView textView4;

    /**
     * Private; only bind calls it, after all six children have been found.
     */
    private HistoryListItemBinding(ViewAuiHistoryListItem rootView, LinearLayout container, CVPBFontTextView textView1, CVPBFontTextView textView2, CVPBFontTextView textView3, CVPBFontTextView textView4, ImageButton actionButton) {
        this.rootView = rootView;
        this.container = container;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.actionButton = actionButton;
    }

    /**
     * The root must be a ViewAuiHistoryListItem, and each child must match its declared type.
     * Wrong types fail with ClassCastException only after all six lookups succeed.
     */
    public static HistoryListItemBinding bind(View view) {
        // When a lookup returns null, id still holds that ID, and the exception message names it.
        int id = R.id.container_5;
        View container = ViewBindings.findChildViewById(view, id);
        if (container != null) {
            id = R.id.text_view1;
            View textView1 = ViewBindings.findChildViewById(view, id);
            if (textView1 != null) {
                id = R.id.text_view2;
                View textView2 = ViewBindings.findChildViewById(view, id);
                if (textView2 != null) {
                    id = R.id.text_view3;
                    View textView3 = ViewBindings.findChildViewById(view, id);
                    if (textView3 != null) {
                        id = R.id.text_view4;
                        View textView4 = ViewBindings.findChildViewById(view, id);
                        if (textView4 != null) {
                            id = R.id.action_button;
                            View actionButton = ViewBindings.findChildViewById(view, id);
                            if (actionButton != null) {
                                // The text views map in lookup order, R.id.text_view1 to textView1
                                // through R.id.text_view4 to textView4; actionButton comes from
                                // R.id.action_button, which is looked up last.
                                return new HistoryListItemBinding((ViewAuiHistoryListItem) view, (LinearLayout) container, (CVPBFontTextView) textView1, (CVPBFontTextView) textView2, (CVPBFontTextView) textView3, (CVPBFontTextView) textView4, (ImageButton) actionButton);
                            }
                        }
                    }
                }
            }
        }
        // Reached from the first failed lookup. If only R.id.action_button is absent, for example,
        // the message names that ID after the five earlier lookups have succeeded.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * With attachToParent false the parent only supplies layout parameters and the returned root stays
     * unattached; with attachToParent true viewGroup must be non-null.
     */
    public static HistoryListItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root itself rather than viewGroup,
        // so bind always receives the ViewAuiHistoryListItem.
        View root = layoutInflater.inflate(R.layout.history_list_item, viewGroup, false);
        if (!attachToParent) {
            return bind(root);
        }
        // Added to viewGroup before bind runs, so a bind failure leaves the root attached.
        viewGroup.addView(root);
        return bind(root);
    }

    /**
     * Returns the ViewAuiHistoryListItem that bind received.
     */
    public ViewAuiHistoryListItem getRoot() {
        return this.rootView;
    }
}
