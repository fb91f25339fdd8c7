/*
 * Wraps the scroll_text2 layout, a ScrollView root holding a TextView with ID message_text_3. bind
 * checks that one child directly, with no labeled block, and throws a NullPointerException naming
 * the ID if the child is absent. The root is exposed twice: as root and as scrollView, which are
 * the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ScrollTextBinding2 {
    @NonNull
    private final ScrollView root;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView messageText;

    private ScrollTextBinding2(@NonNull ScrollView root, @NonNull ScrollView scrollView,
            @NonNull TextView messageText) {
        this.root = root;
        this.scrollView = scrollView;
        this.messageText = messageText;
    }

    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ScrollTextBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflated ScrollView, not the parent, reaches bind; a
        // non-null parent is needed when attachToParent is true.
        View root = inflater.inflate(R.layout.scroll_text2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollTextBinding2 bind(@NonNull View rootView) {
        // The cast happens before the lookup, so a root that is not a ScrollView throws
        // ClassCastException before the child is searched for.
        ScrollView scrollView = (ScrollView) rootView;
        int id = R.id.message_text_3;
        TextView messageText = ViewBindings.findChildViewById(rootView, id);
        // A single lookup needs no chain; the error is raised right here with the ID's resource
        // name.
        if (messageText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ScrollTextBinding2((ScrollView) rootView, scrollView, messageText);
    }
}
