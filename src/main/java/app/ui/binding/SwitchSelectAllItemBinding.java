/*
 * Binds a view tree whose root is a SwitchSelectAllItemView to typed fields; bind is the only way
 * to create it, since this class has no inflate. bind checks five required children in order,
 * while the constructor itself looks up toggle, which may be absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.SwitchSelectAllItemView;

public final class SwitchSelectAllItemBinding {
    @NonNull
    private final SwitchSelectAllItemView rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final RelativeLayout row;

    @NonNull
    public final RelativeLayout switchRow;

    @NonNull
    public final SwitchCompat switchView;

    @NonNull
    public final CVPBFontTextView labelView;

    public final SwitchCompat toggle;

    private SwitchSelectAllItemBinding(@NonNull SwitchSelectAllItemView rootView,
            @NonNull View divider, @NonNull RelativeLayout row, @NonNull RelativeLayout switchRow,
            @NonNull SwitchCompat switchView, @NonNull CVPBFontTextView labelView) {
        this.rootView = rootView;
        this.divider = divider;
        this.row = row;
        this.switchRow = switchRow;
        this.switchView = switchView;
        this.labelView = labelView;
        // Unlike the other lookups, this one cannot make construction fail; a missing toggle only
        // leaves the field null.
        this.toggle = ViewBindings.findChildViewById(rootView, R.id.toggle);
    }

    @NonNull
    public SwitchSelectAllItemView getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitchSelectAllItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.row;
            RelativeLayout row = ViewBindings.findChildViewById(rootView, id);
            if (row == null) {
                break missingId;
            }

            // switchRow is read from R.id.layout and, below, labelView from R.id.value_view; the
            // field names do not match these ids, so a change must follow the ids, not the names.
            id = R.id.layout;
            RelativeLayout switchRow = ViewBindings.findChildViewById(rootView, id);
            if (switchRow == null) {
                break missingId;
            }

            id = R.id.switch_view;
            SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
            if (switchView == null) {
                break missingId;
            }

            id = R.id.value_view;
            CVPBFontTextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            // Reached after all five required views are found; the cast requires the root to be a
            // SwitchSelectAllItemView.
            return new SwitchSelectAllItemBinding((SwitchSelectAllItemView) rootView, divider, row,
                    switchRow, switchView, labelView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
