/*
 * Wraps the detail_panel layout, whose root is a LinearLayout holding a title, two icons, a
 * ScrollView and a toolbar. inflate builds the tree and passes the root to bind. bind finds the
 * five children in order, wrapping the toolbar view in a nested ToolbarBinding. The first missing
 * child stops the chain with a NullPointerException that names its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.R;

public final class DetailPanelBinding {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final CVPBFontTextView titleText;
    @NonNull
    public final ImageView leftIcon;
    @NonNull
    public final ImageView rightIcon;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ToolbarBinding headerBinding;

    private DetailPanelBinding(@NonNull LinearLayout root, @NonNull CVPBFontTextView titleText,
            @NonNull ImageView leftIcon, @NonNull ImageView rightIcon, @NonNull ScrollView scrollView,
            @NonNull ToolbarBinding headerBinding) {
        this.root = root;
        this.titleText = titleText;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.scrollView = scrollView;
        this.headerBinding = headerBinding;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Inflates without a parent and does not attach, so layout parameters on the root element are
     * not applied.
     */
    @NonNull
    public static DetailPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the inflated root itself is what bind receives.
        View root = inflater.inflate(R.layout.detail_panel, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.title_text_11;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = R.id.left_icon;
                ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
                if (leftIcon != null) {
                    id = R.id.right_icon_2;
                    ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
                    if (rightIcon != null) {
                        id = R.id.scroll_view;
                        ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                        if (scrollView != null) {
                            // The header is found by the shared ID toolbar_2 and is bound before
                            // the constructor runs. If ToolbarBinding.bind fails, that exception
                            // propagates out of this method.
                            id = R.id.toolbar_2;
                            View headerView = ViewBindings.findChildViewById(rootView, id);
                            if (headerView != null) {
                                ToolbarBinding headerBinding = ToolbarBinding.bind(headerView);
                                // The cast requires the layout root to be a LinearLayout.
                                return new DetailPanelBinding((LinearLayout) rootView, titleText, leftIcon,
                                        rightIcon, scrollView, headerBinding);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // id is the last ID attempted; for example, a missing scroll_view is reported by that
        // name, even though the three views before it were found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
