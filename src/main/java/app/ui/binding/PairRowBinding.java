/*
 * Binds a LinearLayout row to two required CVPBFontTextView children and two further TextViews.
 * bind checks the two required IDs in order and throws a NullPointerException naming the first
 * missing one. The constructor then looks up accountText and actionText without checking them, so
 * those two fields can be null. Callers pass an already inflated view to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import android.widget.TextView;

public final class PairRowBinding {

    public final CVPBFontTextView subtitleText;

    public final CVPBFontTextView titleText;

    private final LinearLayout root;

    /**
     * Null when the row has no accountText child, since the constructor stores the lookup result
     * as is.
     */
    public final TextView accountText;

    /**
     * Null when the row has no actionText child, for the same reason.
     */
    public final TextView actionText;

    private PairRowBinding(LinearLayout root, CVPBFontTextView titleText, CVPBFontTextView subtitleText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        // Searched under root, the view bind received, and only after both required children were
        // found.
        this.accountText = ViewBindings.findChildViewById(root, R.id.accountText);
        this.actionText = ViewBindings.findChildViewById(root, R.id.actionText);
    }

    /**
     * Checks pair_title_text, then pair_subtitle_text. id names the first one missing, and the root
     * cast happens only once both are found.
     */
    public static PairRowBinding bind(View view) {
        int id = R.id.pair_title_text;
        CVPBFontTextView titleText = ViewBindings.findChildViewById(view, R.id.pair_title_text);
        if (titleText != null) {
            id = R.id.pair_subtitle_text;
            CVPBFontTextView subtitleText = ViewBindings.findChildViewById(view, R.id.pair_subtitle_text);
            if (subtitleText != null) {
                return new PairRowBinding((LinearLayout) view, titleText, subtitleText);
            }
        }
        // id names the lookup that returned null, and getResourceName gives its readable name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
