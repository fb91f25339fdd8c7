/*
 * Binds a SwitchSelectAllItemView root to its divider, two rows, a SwitchCompat toggle and a
 * label. bind checks each required child in order and throws a NullPointerException naming the
 * first ID that comes back null. There is no inflate or getRoot, so callers inflate the view
 * themselves, and the root is reachable only through the view they already hold.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.SwitchSelectAllItemView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class SwitchSelectAllBinding {
    private final SwitchSelectAllItemView rootView;

    public final View divider;

    public final RelativeLayout firstRow;

    public final SwitchCompat toggle;

    /**
     * Read from R.id.container_4; firstRow comes from R.id.first_row.
     */
    public final RelativeLayout secondRow;

    /**
     * Read from R.id.text_view2_5.
     */
    public final CVPBFontTextView label;

    private SwitchSelectAllBinding(SwitchSelectAllItemView rootView, View divider,
            RelativeLayout firstRow, RelativeLayout secondRow, SwitchCompat toggle,
            CVPBFontTextView label) {
        this.rootView = rootView;
        this.divider = divider;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.toggle = toggle;
        this.label = label;
    }

    /**
     * The order is divider_5, first_row, container_4, toggle_3, text_view2_5. If, for example,
     * toggle_3 is absent, id is left at R.id.toggle_3 and the label is never looked up.
     */
    public static SwitchSelectAllBinding bind(View rootView) {
        int id;
        id = R.id.divider_5;
        View divider = ViewBindings.findChildViewById(rootView, R.id.divider_5);
        if (divider != null) {
            id = R.id.first_row;
            RelativeLayout firstRow = ViewBindings.findChildViewById(rootView, R.id.first_row);
            if (firstRow != null) {
                id = R.id.container_4;
                RelativeLayout secondRow = ViewBindings.findChildViewById(rootView, R.id.container_4);
                if (secondRow != null) {
                    id = R.id.toggle_3;
                    SwitchCompat toggle = ViewBindings.findChildViewById(rootView, R.id.toggle_3);
                    if (toggle != null) {
                        id = R.id.text_view2_5;
                        CVPBFontTextView label = ViewBindings.findChildViewById(rootView, R.id.text_view2_5);
                        if (label != null) {
                            // The root must be a SwitchSelectAllItemView; the cast happens only
                            // after all five children were found and throws ClassCastException
                            // otherwise.
                            return new SwitchSelectAllBinding((SwitchSelectAllItemView) rootView, divider, firstRow, secondRow, toggle, label);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
