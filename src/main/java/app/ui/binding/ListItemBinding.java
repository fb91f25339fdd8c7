/*
 * Gives typed access to the list_item layout: a container, an included header bound through
 * RecyclerViewBinding, a title text and an included toolbar bound through ToolbarBinding. inflate
 * builds the tree detached, optionally adds it to parent, and calls bind. bind checks
 * footer_layout_2, header_4, title_text_20 and toolbar_2 in that order and throws, naming the
 * first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ListItemBinding {
    private final RelativeLayout rootView;

    public final LinearLayout contentLayout;

    /**
     * Wraps the view found under header_4 through RecyclerViewBinding.bind.
     */
    public final RecyclerViewBinding headerInclude;

    public final TextView titleText;

    /**
     * Wraps the view found under toolbar_2 through ToolbarBinding.bind.
     */
    public final ToolbarBinding toolbarInclude;

    private ListItemBinding(RelativeLayout rootView, LinearLayout contentLayout,
            RecyclerViewBinding headerInclude, TextView titleText,
            ToolbarBinding toolbarInclude) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.headerInclude = headerInclude;
        this.titleText = titleText;
        this.toolbarInclude = toolbarInclude;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With attachToParent true, parent must be non-null because addView is called on it. With
     * false, parent only supplies layout parameters to inflate.
     */
    public static ListItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListItemBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        missingId: {
            id = R.id.footer_layout_2;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.header_4;
            View header = ViewBindings.findChildViewById(rootView, R.id.header_4);
            if (header == null) {
                break missingId;
            }
            // The header binding is built before title_text_20 is looked up, so a failure inside
            // RecyclerViewBinding.bind would be reported ahead of a missing title.
            RecyclerViewBinding headerInclude = RecyclerViewBinding.bind(header);

            id = R.id.title_text_20;
            TextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_20);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.toolbar_2;
            View toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
            if (toolbar == null) {
                break missingId;
            }
            ToolbarBinding toolbarInclude = ToolbarBinding.bind(toolbar);

            // Reached only after all four lookups succeed; the RelativeLayout cast then fails with
            // ClassCastException for any other root type.
            return new ListItemBinding(
                    (RelativeLayout) rootView,
                    contentLayout,
                    headerInclude,
                    titleText,
                    toolbarInclude);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
