/*
 * Binds the notice section of the main screen under a root LinearLayout: two texts and two buttons
 * found by id in a fixed order. bind calls the private constructor only when all four exist.
 * Otherwise it names the first missing view by resource name in a NullPointerException, and no
 * partial binding is returned.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the notice section of the main screen.
 */
public final class NoticeBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView expiredTitleText;

    @NonNull
    public final TextView smartPassText;

    @NonNull
    public final Button homePageButton;

    @NonNull
    public final Button registerButton;

    private NoticeBinding(@NonNull LinearLayout rootView, @NonNull TextView expiredTitleText, @NonNull TextView smartPassText, @NonNull Button homePageButton, @NonNull Button registerButton) {
        this.rootView = rootView;
        this.expiredTitleText = expiredTitleText;
        this.smartPassText = smartPassText;
        this.homePageButton = homePageButton;
        this.registerButton = registerButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NoticeBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // id is written right before each lookup, so after a break it belongs to the view that
        // came back null. For example, a missing homePageButton with both texts present reports
        // R.id.homePageButton.
        missingId: {
            id = R.id.expiredTitleText;
            TextView expiredTitleText = ViewBindings.findChildViewById(rootView, id);
            if (expiredTitleText == null) {
                break missingId;
            }

            id = R.id.smartPassText;
            TextView smartPassText = ViewBindings.findChildViewById(rootView, id);
            if (smartPassText == null) {
                break missingId;
            }

            id = R.id.homePageButton;
            Button homePageButton = ViewBindings.findChildViewById(rootView, id);
            if (homePageButton == null) {
                break missingId;
            }

            id = R.id.registerButton;
            Button registerButton = ViewBindings.findChildViewById(rootView, id);
            if (registerButton == null) {
                break missingId;
            }

            // The section root must be a LinearLayout; the cast fails with ClassCastException for
            // any other root type.
            return new NoticeBinding((LinearLayout) rootView, expiredTitleText, smartPassText, homePageButton, registerButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
