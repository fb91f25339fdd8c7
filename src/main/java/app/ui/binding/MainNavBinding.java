/*
 * Binds the five required children of the activity_main_nav layout to fields. inflate builds the
 * layout and passes its root to bind, which checks each id in turn, throws on the first missing
 * one and otherwise calls the private constructor. The view under R.id.panel is not stored itself
 * but wrapped by ListHeaderBinding, and the root must be a RelativeLayout for the final cast to
 * pass.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanretix.android.welsavio.R;

public final class MainNavBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final BottomNavigationView bottomNav;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final LinearLayout footer;

    @NonNull
    public final FrameLayout fragmentFrame;

    /**
     * Nested binding for the panel view, built by ListHeaderBinding.bind; the raw panel view has
     * no field of its own.
     */
    @NonNull
    public final ListHeaderBinding panelBinding;

    private MainNavBinding(@NonNull RelativeLayout rootView,
            @NonNull BottomNavigationView bottomNav, @NonNull FrameLayout contentFrame,
            @NonNull LinearLayout footer, @NonNull FrameLayout fragmentFrame,
            @NonNull ListHeaderBinding panelBinding) {
        this.rootView = rootView;
        this.bottomNav = bottomNav;
        this.contentFrame = contentFrame;
        this.footer = footer;
        this.fragmentFrame = fragmentFrame;
        this.panelBinding = panelBinding;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the returned root has no parent and must be
     * attached by the caller.
     */
    @NonNull
    public static MainNavBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached and added by hand below, so bind always receives the layout's own
        // root; a true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_main_nav, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainNavBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Lookups run in the order content_frame, fragment_frame, panel, footer, bottom_nav, which
        // differs from the constructor's parameter order; only the order here decides which id a
        // failure reports.
        missingId: {
            id = R.id.content_frame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.fragment_frame;
            FrameLayout fragmentFrame = ViewBindings.findChildViewById(rootView, id);
            if (fragmentFrame == null) {
                break missingId;
            }

            id = R.id.panel;
            View panel = ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }
            // ListHeaderBinding.bind runs before footer and bottom_nav are looked up, so an
            // exception from it ends bind before those ids are checked.
            ListHeaderBinding panelBinding = ListHeaderBinding.bind(panel);

            id = R.id.footer;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.bottom_nav;
            BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
            if (bottomNav == null) {
                break missingId;
            }

            return new MainNavBinding((RelativeLayout) rootView, bottomNav, contentFrame, footer,
                    fragmentFrame, panelBinding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
