/*
 * Binds the label_text_2 child of a CVPBFooterSingleBtnView root. There is no inflate, so callers
 * pass an existing view, as PagerScreenBinding does for its single_footer include.
 */
package app.ui.binding;

import android.view.View;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CVPBFooterSingleBtnView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class SingleButtonFooterBinding {
    private final CVPBFooterSingleBtnView rootView;

    public final CVPBFontTextView labelText;

    private SingleButtonFooterBinding(CVPBFooterSingleBtnView rootView,
            CVPBFontTextView labelText) {
        this.rootView = rootView;
        this.labelText = labelText;
    }

    public CVPBFooterSingleBtnView getRoot() {
        return rootView;
    }

    public static SingleButtonFooterBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.label_text_2;
            CVPBFontTextView labelText = ViewBindings.findChildViewById(rootView, R.id.label_text_2);
            if (labelText == null) {
                break missingId;
            }

            // The root is cast only after label_text_2 is found, so a missing label is reported
            // before a wrong root type.
            return new SingleButtonFooterBinding((CVPBFooterSingleBtnView) rootView, labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
