/*
 * Gives typed access to the titled_content layout: two CVPBFontTextView texts, two linear layouts,
 * a frame, and two included subtrees, a toolbar and a RecyclerScrollBinding. inflate creates the
 * tree detached, adds it to parent on request, and calls bind. bind checks seven IDs in order and
 * throws, naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class TitledContentBinding {
    private final RelativeLayout rootView;

    public final CVPBFontTextView titleText;

    public final LinearLayout contentLayout;

    /**
     * Bound to footer_layout_2.
     */
    public final LinearLayout actionLayout;

    public final FrameLayout containerFrame;

    /**
     * Bound to text_view_3 and typed here as CVPBFontTextView, whereas RefreshListBinding reads
     * the same ID as a plain TextView.
     */
    public final CVPBFontTextView subtitleText;

    public final ToolbarBinding headerInclude;

    /**
     * RecyclerScrollBinding built from footer_8.
     */
    public final RecyclerScrollBinding footerInclude;

    private TitledContentBinding(RelativeLayout rootView, CVPBFontTextView titleText,
            LinearLayout contentLayout, LinearLayout actionLayout,
            FrameLayout containerFrame, CVPBFontTextView subtitleText,
            ToolbarBinding headerInclude, RecyclerScrollBinding footerInclude) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.actionLayout = actionLayout;
        this.containerFrame = containerFrame;
        this.subtitleText = subtitleText;
        this.headerInclude = headerInclude;
        this.footerInclude = footerInclude;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * attachToRoot false returns the layout's own root for bind to cast to RelativeLayout. parent
     * must be non-null when attachToParent is true.
     */
    public static TitledContentBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.titled_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TitledContentBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        missingId: {
            id = R.id.title_text_13;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_13);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.content_layout_8;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout_8);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.footer_layout_2;
            LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
            if (actionLayout == null) {
                break missingId;
            }

            id = R.id.content_frame_3;
            FrameLayout containerFrame = ViewBindings.findChildViewById(rootView, R.id.content_frame_3);
            if (containerFrame == null) {
                break missingId;
            }

            id = R.id.text_view_3;
            // The lookup is generic, so a text_view_3 that is not a CVPBFontTextView fails with
            // ClassCastException at this assignment rather than through the missing-ID path.
            CVPBFontTextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.text_view_3);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.toolbar_2;
            View header = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
            if (header == null) {
                break missingId;
            }
            // The toolbar binding is created before footer_8 is looked up, so checks inside
            // ToolbarBinding.bind come first.
            ToolbarBinding headerInclude = ToolbarBinding.bind(header);

            id = R.id.footer_8;
            View footer = ViewBindings.findChildViewById(rootView, R.id.footer_8);
            if (footer == null) {
                break missingId;
            }
            RecyclerScrollBinding footerInclude = RecyclerScrollBinding.bind(footer);

            return new TitledContentBinding(
                    (RelativeLayout) rootView,
                    titleText,
                    contentLayout,
                    actionLayout,
                    containerFrame,
                    subtitleText,
                    headerInclude,
                    footerInclude);
        }
        // For example, if title_text_13 and content_layout_8 are found but footer_layout_2 is not,
        // id holds footer_layout_2 when the block is left, and its resource name is appended to
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
