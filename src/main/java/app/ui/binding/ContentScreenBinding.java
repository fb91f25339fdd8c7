/*
 * Binds the card_view_contents screen: a header, two text views, a body layout, a RecyclerView and
 * an embedded toolbar with its own ToolbarBinding. inflate creates the tree and defers to bind.
 * bind checks each required child in turn and, once all are present, hands the toolbar subtree to
 * ToolbarBinding.bind before building the holder. Any absent child ends in a NullPointerException
 * that names its resource id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class ContentScreenBinding {
    private final RelativeLayout root;
    public final LinearLayout headerLayout;
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView secondText;
    public final LinearLayout bodyLayout;
    public final RecyclerView recyclerView;
    /**
     * Nested binding for the toolbar subtree, so its children are reached as toolbarBinding fields
     * rather than looked up again.
     */
    public final ToolbarBinding toolbarBinding;

    private ContentScreenBinding(RelativeLayout root, LinearLayout headerLayout, CVPBFontTextView firstText, CVPBFontTextView secondText, LinearLayout bodyLayout, RecyclerView recyclerView, ToolbarBinding toolbarBinding) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.bodyLayout = bodyLayout;
        this.recyclerView = recyclerView;
        this.toolbarBinding = toolbarBinding;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Inflates unattached and adds the root to parent afterwards, so parent must be non-null when
     * attachToParent is true.
     */
    public static ContentScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.card_view_contents, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContentScreenBinding bind(View root) {
        int id = R.id.card_contents_header;
        LinearLayout headerLayout = ViewBindings.findChildViewById(root, R.id.card_contents_header);
        if (headerLayout != null) {
            id = R.id.first_text_view;
            CVPBFontTextView firstText = ViewBindings.findChildViewById(root, R.id.first_text_view);
            if (firstText != null) {
                // The field named secondText is bound to third_text_view, and bodyLayout below is
                // bound to list_header. A change to either id in the layout must be mirrored here.
                id = R.id.third_text_view;
                CVPBFontTextView secondText = ViewBindings.findChildViewById(root, R.id.third_text_view);
                if (secondText != null) {
                    id = R.id.list_header;
                    LinearLayout bodyLayout = ViewBindings.findChildViewById(root, R.id.list_header);
                    if (bodyLayout != null) {
                        id = R.id.recycler_view;
                        RecyclerView recyclerView = ViewBindings.findChildViewById(root, R.id.recycler_view);
                        if (recyclerView != null) {
                            // The toolbar lookup does not update id; it throws with the toolbar's
                            // own resource name directly. The shared throw at the end is therefore
                            // reached only by the five earlier lookups.
                            View toolbarView = ViewBindings.findChildViewById(root, R.id.kps_corporate_tool_bar);
                            if (toolbarView == null) {
                                String resourceName = root.getResources().getResourceName(R.id.kps_corporate_tool_bar);
                                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                            } else {
                                // ToolbarBinding.bind checks the toolbar's own twelve children and
                                // throws if one is missing, so a complete toolbar is required
                                // before this holder exists.
                                ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                                return new ContentScreenBinding((RelativeLayout)root, headerLayout, firstText, secondText, bodyLayout, recyclerView, toolbarBinding);
                            }
                        }
                    }
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
