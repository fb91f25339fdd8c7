/*
 * Binds the storage_access layout: a nested toolbar binding, a content layout, texts and two
 * buttons. inflate creates the layout and calls bind. bind can also be used on an existing view;
 * it finds each child by id in order and returns a binding only when all six are found, otherwise
 * it throws naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the storage access screen.
 */
public final class StorageAccessBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Wraps the toolbar child through ToolbarBinding.bind rather than holding the raw view.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView guideText;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final Button cancelButton;

    private StorageAccessBinding(@NonNull LinearLayout rootView, @NonNull ToolbarBinding toolbar, @NonNull LinearLayout contentLayout, @NonNull TextView messageText, @NonNull TextView guideText, @NonNull Button confirmButton, @NonNull Button cancelButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.contentLayout = contentLayout;
        this.messageText = messageText;
        this.guideText = guideText;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StorageAccessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StorageAccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build layout params for the root, while attachToRoot
        // stays false so the returned view is the new root. parent must be non-null if
        // attachToParent is true.
        View root = inflater.inflate(R.layout.storage_access, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StorageAccessBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Every check that fails jumps past the return to the throw, with id still set to the view
        // that was not found.
        missingId: {
            id = R.id.toolbar;
            View toolbarView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarView == null) {
                break missingId;
            }
            // Bound before the remaining lookups, so anything ToolbarBinding.bind throws surfaces
            // before the later children are searched.
            ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);

            id = R.id.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.guideText;
            TextView guideText = ViewBindings.findChildViewById(rootView, id);
            if (guideText == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed.
            return new StorageAccessBinding((LinearLayout) rootView, toolbar, contentLayout, messageText, guideText, confirmButton, cancelButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
