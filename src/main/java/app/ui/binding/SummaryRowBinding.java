/*
 * Wraps the summary_row layout, a RelativeLayout root holding a LinearLayout, a CVPBFontTextView
 * and a toolbar. inflate builds the tree and calls bind. bind finds the three children in order,
 * wrapping the toolbar view with ID toolbar_2 in a nested ToolbarBinding. The first missing child
 * ends bind with a NullPointerException that names its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.R;

public final class SummaryRowBinding {
    @NonNull
    private final RelativeLayout root;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final CVPBFontTextView valueText;
    @NonNull
    public final ToolbarBinding headerBinding;

    private SummaryRowBinding(@NonNull RelativeLayout root, @NonNull LinearLayout contentLayout,
            @NonNull CVPBFontTextView valueText, @NonNull ToolbarBinding headerBinding) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.valueText = valueText;
        this.headerBinding = headerBinding;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent and no attaching, so layout parameters on the root element are not
     * applied.
     */
    @NonNull
    public static SummaryRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SummaryRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that bind always receives the inflated root; attaching happens
        // separately and needs a non-null parent.
        View root = inflater.inflate(R.layout.summary_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SummaryRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.content_layout_9;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                id = R.id.value_text_3;
                CVPBFontTextView valueText = ViewBindings.findChildViewById(rootView, id);
                if (valueText != null) {
                    // The toolbar is the last lookup. If content_layout_9 or value_text_3 is
                    // missing, the chain stops before reaching it, and the message names that
                    // earlier ID.
                    id = R.id.toolbar_2;
                    View headerView = ViewBindings.findChildViewById(rootView, id);
                    if (headerView != null) {
                        ToolbarBinding headerBinding = ToolbarBinding.bind(headerView);
                        // The nested ToolbarBinding has already been built. The cast requires the
                        // root to be a RelativeLayout.
                        return new SummaryRowBinding((RelativeLayout) rootView, contentLayout, valueText,
                                headerBinding);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
