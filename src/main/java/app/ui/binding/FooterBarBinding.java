/*
 * Binds the children of a CVPBFooterView root: one plain view under icon_view and three included
 * footer buttons, each wrapped through FooterButtonBinding.bind. There is no inflate here, so the
 * caller passes an already inflated root to bind. bind checks the IDs in order and throws, naming
 * the first one that is missing.
 */
package app.ui.binding;

import android.view.View;

import com.lanretix.android.welsavio.views.CVPBFooterView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class FooterBarBinding {
    private final CVPBFooterView rootView;

    public final View iconView;

    public final FooterButtonBinding firstItem;

    public final FooterButtonBinding secondItem;

    public final FooterButtonBinding thirdItem;

    private FooterBarBinding(CVPBFooterView rootView, View iconView,
            FooterButtonBinding firstItem, FooterButtonBinding secondItem,
            FooterButtonBinding thirdItem) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
    }

    public CVPBFooterView getRoot() {
        return rootView;
    }

    public static FooterBarBinding bind(View rootView) {
        // Holds the ID being looked up at each step, so the message after the block can name
        // whichever lookup failed.
        int id;
        missingId: {
            id = R.id.icon_view;
            View iconView = ViewBindings.findChildViewById(rootView, R.id.icon_view);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.first_view;
            View firstView = ViewBindings.findChildViewById(rootView, R.id.first_view);
            if (firstView == null) {
                break missingId;
            }
            // Each item binding is built right after its view is found, so a failure inside
            // FooterButtonBinding.bind for first_view surfaces before second_view or third_view is
            // looked up.
            FooterButtonBinding firstItem = FooterButtonBinding.bind(firstView);

            id = R.id.second_view;
            View secondView = ViewBindings.findChildViewById(rootView, R.id.second_view);
            if (secondView == null) {
                break missingId;
            }
            FooterButtonBinding secondItem = FooterButtonBinding.bind(secondView);

            id = R.id.third_view;
            View thirdView = ViewBindings.findChildViewById(rootView, R.id.third_view);
            if (thirdView == null) {
                break missingId;
            }
            FooterButtonBinding thirdItem = FooterButtonBinding.bind(thirdView);

            // The cast to CVPBFooterView comes after every lookup, so a root of another type fails
            // with ClassCastException only when all four IDs are present.
            return new FooterBarBinding(
                    (CVPBFooterView) rootView,
                    iconView,
                    firstItem,
                    secondItem,
                    thirdItem);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
