/*
 * Binds two CVPBFontTextView texts and an included action row under the LinearLayout root of
 * two_text_row. inflate builds the tree detached, attaches it only on request, and hands off to
 * bind. bind checks first_text_2, second_text_2 and action in that order and throws, naming the
 * first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class TwoTextRowBinding {
    private final LinearLayout rootView;

    public final CVPBFontTextView firstText;

    public final CVPBFontTextView secondText;

    /**
     * PairRowBinding built from the view with ID action, so checks on that row's own children
     * happen in PairRowBinding.bind.
     */
    public final PairRowBinding actionInclude;

    private TwoTextRowBinding(LinearLayout rootView, CVPBFontTextView firstText,
            CVPBFontTextView secondText, PairRowBinding actionInclude) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.actionInclude = actionInclude;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * attachToRoot false returns the layout's own LinearLayout root for bind to cast. A null
     * parent with attachToParent true fails at addView.
     */
    public static TwoTextRowBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.two_text_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TwoTextRowBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        missingId: {
            id = R.id.first_text_2;
            CVPBFontTextView firstText = ViewBindings.findChildViewById(rootView, R.id.first_text_2);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.second_text_2;
            CVPBFontTextView secondText = ViewBindings.findChildViewById(rootView, R.id.second_text_2);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.action;
            View action = ViewBindings.findChildViewById(rootView, R.id.action);
            if (action == null) {
                break missingId;
            }
            PairRowBinding actionInclude = PairRowBinding.bind(action);

            // The cast happens after all three lookups; a root that is not a LinearLayout throws
            // ClassCastException here.
            return new TwoTextRowBinding((LinearLayout) rootView, firstText, secondText, actionInclude);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
