/*
 * Inflates or binds a list screen whose root LinearLayout holds an included toolbar, a progress
 * container, an empty-state text, a RecyclerView, a ListView and an included footer. bind finds
 * each child by id in that order. The two included views are wrapped at once by
 * ToolbarBinding.bind and SingleButtonFooterBinding.bind, so this binding exposes nested bindings
 * for them rather than raw views. A missing id stops bind with a NullPointerException naming it;
 * both inflate overloads end in bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds a list screen: toolbar, progress container, empty text, lists and a footer.
 */
public final class ListLayoutBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Named for the progress layout, but it holds a ToolbarBinding built from the view found under
     * R.id.progressLayout.
     */
    @NonNull
    public final ToolbarBinding progressLayout;

    @NonNull
    public final LinearLayout progressContainer;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ListView list;

    @NonNull
    public final SingleButtonFooterBinding footer;

    private ListLayoutBinding(@NonNull LinearLayout rootView, @NonNull ToolbarBinding progressLayout, @NonNull LinearLayout progressContainer, @NonNull TextView emptyView, @NonNull RecyclerView recyclerView, @NonNull ListView list, @NonNull SingleButtonFooterBinding footer) {
        this.rootView = rootView;
        this.progressLayout = progressLayout;
        this.progressContainer = progressContainer;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.list = list;
        this.footer = footer;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false and adding afterwards keeps attaching in one place; a null parent
        // with attachToParent=true fails at addView.
        View root = inflater.inflate(R.layout.list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListLayoutBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.progressLayout;
            // Found as a plain View, then passed to ToolbarBinding.bind on the next statement,
            // before any later id is looked up.
            View progressLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (progressLayoutView == null) {
                break missingId;
            }
            // An exception from this nested bind leaves the method directly rather than through
            // the error path below, so its message comes from ToolbarBinding.
            ToolbarBinding progressLayout = ToolbarBinding.bind(progressLayoutView);

            id = R.id.progressContainer;
            LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
            if (progressContainer == null) {
                break missingId;
            }

            id = R.id.emptyView;
            TextView emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            // The RecyclerView and the ListView are both required; if either id is missing, bind
            // stops.
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.list;
            ListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.footer;
            View footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }
            // The footer is wrapped last, so every plain view lookup has already succeeded before
            // SingleButtonFooterBinding.bind runs.
            SingleButtonFooterBinding footer = SingleButtonFooterBinding.bind(footerView);

            return new ListLayoutBinding((LinearLayout) rootView, progressLayout, progressContainer, emptyView, recyclerView, list, footer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
