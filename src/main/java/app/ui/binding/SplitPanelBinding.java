/*
 * Binds a LinearLayout root with two required RelativeLayout panels and an optional button. bind
 * finds the panels by id or throws a NullPointerException naming the first missing one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;
import android.widget.Button;

public final class SplitPanelBinding {

    private final LinearLayout rootView;

    public final RelativeLayout leftPanel;

    public final RelativeLayout rightPanel;

    public final Button allButton;

    private SplitPanelBinding(LinearLayout rootView, RelativeLayout leftPanel,
                              RelativeLayout rightPanel) {
        this.rootView = rootView;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        // The button lookup is unchecked, so allButton is null when the root has no child with
        // that id, and its absence never stops binding.
        this.allButton = ViewBindings.findChildViewById(rootView, R.id.allButton);
    }

    public static SplitPanelBinding bind(View rootView) {
        int id;
        missingId:
        {
            RelativeLayout leftPanel = ViewBindings.findChildViewById(rootView, R.id.left_panel);
            if (leftPanel != null) {
                id = R.id.right_panel;
                RelativeLayout rightPanel = ViewBindings.findChildViewById(rootView, R.id.right_panel);
                if (rightPanel != null) {
                    return new SplitPanelBinding((LinearLayout) rootView, leftPanel, rightPanel);
                }
                // Skips the left-panel assignment below so id still names the right panel.
                break missingId;
            }
            id = R.id.left_panel;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
