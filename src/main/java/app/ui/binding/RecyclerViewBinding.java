/*
 * Binds a RelativeLayout root to its single RecyclerView child, R.id.recycler_view_3, and throws a
 * NullPointerException that names that ID when the child is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class RecyclerViewBinding {
    private final RelativeLayout rootView;
    public final RecyclerView recyclerView;

    private RecyclerViewBinding(RelativeLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewBinding bind(View view) {
        // Only one lookup is made, so the ID is used directly instead of through a tracked id
        // variable.
        View recyclerView = ViewBindings.findChildViewById(view, R.id.recycler_view_3);
        if (recyclerView != null) {
            return new RecyclerViewBinding((RelativeLayout) view, (RecyclerView) recyclerView);
        }
        // This is the only possible failure ID, so the message always names R.id.recycler_view_3.
        String resourceName = view.getResources().getResourceName(R.id.recycler_view_3);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
