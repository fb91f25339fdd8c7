package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the album bar of the preview screen: its album button.
 */
public final class AlbumBarBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button albumButton;

    private AlbumBarBinding(@NonNull LinearLayout rootView, @NonNull Button albumButton) {
        this.rootView = rootView;
        this.albumButton = albumButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumBarBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.albumButton;
            Button albumButton = ViewBindings.findChildViewById(rootView, id);
            if (albumButton == null) {
                break missingId;
            }

            return new AlbumBarBinding((LinearLayout) rootView, albumButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
