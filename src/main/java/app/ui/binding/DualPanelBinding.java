/*
 * Binds a LinearLayout root that must contain two RelativeLayout children, a left and a right
 * panel. bind finds both by id and builds the binding, or throws a NullPointerException naming the
 * first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class DualPanelBinding {

    private final LinearLayout rootView;

    public final RelativeLayout leftPanel;

    public final RelativeLayout rightPanel;

    private DualPanelBinding(LinearLayout rootView, RelativeLayout leftPanel,
                             RelativeLayout rightPanel) {
        this.rootView = rootView;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * The left panel is checked first. If it is missing, id is set to R.id.left_panel after the
     * if. If only the right panel is missing, the break skips that line, so id stays
     * R.id.right_panel.
     */
    public static DualPanelBinding bind(View rootView) {
        int id;
        missingId:
        {
            RelativeLayout leftPanel = ViewBindings.findChildViewById(rootView, R.id.left_panel);
            if (leftPanel != null) {
                id = R.id.right_panel;
                RelativeLayout rightPanel = ViewBindings.findChildViewById(rootView, R.id.right_panel);
                if (rightPanel != null) {
                    return new DualPanelBinding((LinearLayout) rootView, leftPanel, rightPanel);
                }
                break missingId;
            }
            id = R.id.left_panel;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
