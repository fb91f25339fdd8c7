/*
 * Holds typed references to the views of the card_header layout so callers do not have to look
 * them up by id. inflate builds the view tree and passes it to bind. bind finds the title text
 * view and the inner view, wraps the inner view in a CardInnerBinding, and throws a
 * NullPointerException naming the first id it cannot find. The constructor also binds a detail
 * section by id, with no check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class CardHeaderBinding {
    @NonNull public final CVPBFontTextView textView;
    @NonNull public final CardInnerBinding innerBinding;
    @NonNull private final RelativeLayout root;

    /**
     * Not passed in by bind: the constructor looks it up under the detail id, so bind's missing-id
     * check never covers it.
     */
    public final CloudBrowseDetailLayoutBinding detail;

    private CardHeaderBinding(@NonNull RelativeLayout root, @NonNull CVPBFontTextView textView, @NonNull CardInnerBinding innerBinding) {
        this.root = root;
        this.textView = textView;
        this.innerBinding = innerBinding;
        this.detail = CloudBrowseDetailLayoutBinding.bind(ViewBindings.findChildViewById(root, R.id.detail));
    }

    @NonNull
    public static CardHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attachToRoot false lets parent supply layout params
        // without adding the view yet. When attachToParent is true, parent must be non-null,
        // because addView is then called on it.
        View root = inflater.inflate(R.layout.card_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static CardHeaderBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores the id it is about to search before looking it up. A break then leaves
        // the block with id naming the view that was missing. If title_2 is found but
        // inner_binding is not, the error names inner_binding.
        missingId: {
            id = R.id.title_2;
            CVPBFontTextView textView = ViewBindings.findChildViewById(rootView, R.id.title_2);
            if (textView == null) {
                break missingId;
            }

            id = R.id.inner_binding;
            View innerView = ViewBindings.findChildViewById(rootView, R.id.inner_binding);
            if (innerView == null) {
                break missingId;
            }
            // The inner view is wrapped only after its null check, so CardInnerBinding.bind always
            // receives a found view.
            CardInnerBinding innerBinding = CardInnerBinding.bind(innerView);

            // The cast runs after both lookups succeed; a root that is not a RelativeLayout throws
            // ClassCastException here.
            return new CardHeaderBinding((RelativeLayout) rootView, textView, innerBinding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
