/*
 * Binds the activity_list screen: a list header, a RecyclerView and an embedded toolbar wrapped in
 * its own ToolbarBinding. inflate builds the tree and calls bind, which checks the three children
 * in order. Once the toolbar view exists, bind hands it to ToolbarBinding.bind, whose own checks
 * can also throw.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.R;

import androidx.viewbinding.ViewBindings;

public final class ListScreenBinding {
    private final RelativeLayout root;
    public final LinearLayout listHeader;
    public final RecyclerView recyclerView;
    public final ToolbarBinding toolbarBinding;

    private ListScreenBinding(RelativeLayout root, LinearLayout listHeader, RecyclerView recyclerView, ToolbarBinding toolbarBinding) {
        this.root = root;
        this.listHeader = listHeader;
        this.recyclerView = recyclerView;
        this.toolbarBinding = toolbarBinding;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * parent must be non-null when attachToParent is true, because the root is added to it after
     * inflation.
     */
    public static ListScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListScreenBinding bind(View root) {
        int id = R.id.list_header;
        LinearLayout listHeader = ViewBindings.findChildViewById(root, R.id.list_header);
        if (listHeader != null) {
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(root, R.id.recycler_view);
            if (recyclerView != null) {
                // Here the toolbar id is recorded in id like the others, so a missing toolbar
                // reaches the shared throw below.
                id = R.id.kps_corporate_tool_bar;
                View toolbarView = ViewBindings.findChildViewById(root, R.id.kps_corporate_tool_bar);
                if (toolbarView != null) {
                    ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                    // The cast assumes the screen's root is a RelativeLayout.
                    return new ListScreenBinding((RelativeLayout)root, listHeader, recyclerView, toolbarBinding);
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
