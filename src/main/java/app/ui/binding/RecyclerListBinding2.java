/*
 * Wraps the recycler_list2 layout, whose root element is itself the RecyclerView. bind needs no
 * child lookup, so the same object fills both root and recyclerView. inflate builds the tree,
 * optionally attaches it to a parent, and then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.lanretix.android.welsavio.R;

public final class RecyclerListBinding2 {
    @NonNull
    private final RecyclerView root;
    @NonNull
    public final RecyclerView recyclerView;

    private RecyclerListBinding2(@NonNull RecyclerView root, @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public RecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerListBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflated RecyclerView itself is bound; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.recycler_list2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerListBinding2 bind(@NonNull View rootView) {
        // An explicit null check, because this bind calls nothing on rootView that would fail on
        // null first.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast requires the layout root to be a RecyclerView; otherwise it throws
        // ClassCastException.
        RecyclerView recyclerView = (RecyclerView) rootView;
        return new RecyclerListBinding2(recyclerView, recyclerView);
    }
}
