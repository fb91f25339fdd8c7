/*
 * Inflates or binds the album_item_create layout, whose root must be a CreateAlbumListItemView,
 * and exposes its title view. bind has a single lookup, so the only id its error can name is the
 * title view's.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CreateAlbumListItemView;

/**
 * Binds one album row of the album picker: its title.
 */
public final class AlbumItemBinding {
    @NonNull
    private final CreateAlbumListItemView rootView;

    @NonNull
    public final TextView titleView;

    private AlbumItemBinding(@NonNull CreateAlbumListItemView rootView, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.titleView = titleView;
    }

    @NonNull
    public CreateAlbumListItemView getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlbumItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater itself never attaches; the optional addView below does, and bind always
        // gets the inflated root.
        View root = inflater.inflate(R.layout.album_item_create, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlbumItemBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // The cast runs only after the title lookup succeeds, so a wrong root type gives a
            // ClassCastException rather than the missing-view error.
            return new AlbumItemBinding((CreateAlbumListItemView) rootView, titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
