/*
 * Wraps the card_text_corporate layout so callers reach its four text views through fields instead
 * of repeated lookups. inflate builds the view tree and hands it to bind. bind looks each child up
 * in a fixed order and either returns a fully populated holder or throws, naming the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class CardTextBinding {
    private final RelativeLayout root;
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView secondText;
    public final CVPBFontTextView thirdText;
    public final CVPBFontTextView fourthText;

    private CardTextBinding(RelativeLayout root, CVPBFontTextView firstText, CVPBFontTextView secondText, CVPBFontTextView thirdText, CVPBFontTextView fourthText) {
        this.root = root;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Inflates with attachToParent false and then adds the root itself, so parent still supplies
     * layout params. When attachToParent is true, parent must be non-null or addView fails.
     */
    public static CardTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.card_text_corporate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardTextBinding bind(View root) {
        // id always holds the view currently being sought, so a null lookup falls through to the
        // throw with that id. For example, if only fourth_text_view is absent, the message names
        // fourth_text_view.
        int id = R.id.first_text_view;
        CVPBFontTextView firstText = ViewBindings.findChildViewById(root, R.id.first_text_view);
        if (firstText != null) {
            id = R.id.second_text_view;
            CVPBFontTextView secondText = ViewBindings.findChildViewById(root, R.id.second_text_view);
            if (secondText != null) {
                id = R.id.third_text_view;
                CVPBFontTextView thirdText = ViewBindings.findChildViewById(root, R.id.third_text_view);
                if (thirdText != null) {
                    id = R.id.fourth_text_view;
                    CVPBFontTextView fourthText = ViewBindings.findChildViewById(root, R.id.fourth_text_view);
                    if (fourthText != null) {
                        // The cast assumes the layout's root is a RelativeLayout; any other root
                        // type fails here with a ClassCastException.
                        return new CardTextBinding((RelativeLayout)root, firstText, secondText, thirdText, fourthText);
                    }
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
