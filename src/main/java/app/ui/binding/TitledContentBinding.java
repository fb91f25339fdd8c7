package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of one inflated layout. Each view is looked up once in bind, and every field is
 * non-null once the binding is built.
 */
public final class TitledContentBinding {
    private final RelativeLayout rootView;

    public final CVPBFontTextView titleText;

    public final LinearLayout contentLayout;

    public final LinearLayout actionLayout;

    public final FrameLayout containerFrame;

    public final CVPBFontTextView subtitleText;

    public final ToolbarBinding headerInclude;

    public final RecyclerScrollBinding footerInclude;

    private TitledContentBinding(RelativeLayout rootView, CVPBFontTextView titleText,
            LinearLayout contentLayout, LinearLayout actionLayout,
            FrameLayout containerFrame, CVPBFontTextView subtitleText,
            ToolbarBinding headerInclude, RecyclerScrollBinding footerInclude) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.actionLayout = actionLayout;
        this.containerFrame = containerFrame;
        this.subtitleText = subtitleText;
        this.headerInclude = headerInclude;
        this.footerInclude = footerInclude;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * The view is inflated with attach false, so it still takes layout params from parent without
     * being added. It is added only when attachToParent is true, and then parent must be non-null
     * or addView throws.
     */
    public static TitledContentBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131492974, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and stop at the first null, so only the first absent view is
     * named. A found view of the wrong type throws ClassCastException at its cast instead.
     */
    public static TitledContentBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        missingId: {
            id = 2131296697;
            CVPBFontTextView titleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296697);
            if (titleText == null) {
                break missingId;
            }

            id = 2131296915;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296915);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131296951;
            LinearLayout actionLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296951);
            if (actionLayout == null) {
                break missingId;
            }

            id = 2131296981;
            FrameLayout containerFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, 2131296981);
            if (containerFrame == null) {
                break missingId;
            }

            id = 2131297441;
            CVPBFontTextView subtitleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297441);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131297509;
            View header = ViewBindings.findChildViewById(rootView, 2131297509);
            if (header == null) {
                break missingId;
            }
            // The nested binding is built before the footer is checked, so anything
            // ToolbarBinding.bind throws comes before a missing footer.
            ToolbarBinding headerInclude = ToolbarBinding.bind(header);

            id = 2131297585;
            View footer = ViewBindings.findChildViewById(rootView, 2131297585);
            if (footer == null) {
                break missingId;
            }
            RecyclerScrollBinding footerInclude = RecyclerScrollBinding.bind(footer);

            // The root is cast only after all lookups, so a root that is not a RelativeLayout
            // fails only once every child was found.
            return new TitledContentBinding(
                    (RelativeLayout) rootView,
                    titleText,
                    contentLayout,
                    actionLayout,
                    containerFrame,
                    subtitleText,
                    headerInclude,
                    footerInclude);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
