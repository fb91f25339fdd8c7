package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;
import androidx.viewbinding.ViewBindings;

/**
 * Views of one inflated layout. The nested toolbar is held as its own binding, and every field is
 * non-null after a successful bind.
 */
public final class ProgressScrollBinding {

    private final RelativeLayout rootView;

    public final LinearLayout headerLayout;

    public final CVPBFontTextView titleText;

    public final ImageView icon;

    public final LinearLayout bodyLayout;

    public final LinearLayout leftLayout;

    public final LinearLayout rightLayout;

    public final ProgressBar progress;

    public final ScrollView scrollView;

    public final CVPBFontTextView primaryText;

    public final CVPBFontTextView secondaryText;

    public final ToolbarBinding toolbar;

    public final MaxWidthLayout bottomPanel;

    private ProgressScrollBinding(RelativeLayout rootView, LinearLayout headerLayout,
                                  CVPBFontTextView titleText, ImageView icon,
                                  LinearLayout bodyLayout, LinearLayout leftLayout,
                                  LinearLayout rightLayout, ProgressBar progress,
                                  ScrollView scrollView, CVPBFontTextView primaryText,
                                  CVPBFontTextView secondaryText, ToolbarBinding toolbar,
                                  MaxWidthLayout bottomPanel) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.icon = icon;
        this.bodyLayout = bodyLayout;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.progress = progress;
        this.scrollView = scrollView;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.toolbar = toolbar;
        this.bottomPanel = bottomPanel;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ProgressScrollBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        // Inflated unattached so the returned view is the layout root. A non-null parent only
        // supplies its layout params.
        View view = inflater.inflate(2131492992, parent, false);
        if (attachToParent) {
            // A true flag with a null parent throws NullPointerException here.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Twelve required lookups run in a fixed order, and the first absent view is reported. The
     * root must be a RelativeLayout; it is cast only after every child is found.
     */
    public static ProgressScrollBinding bind(View rootView) {
        // Holds the ID of the current lookup, so a failed check falls to the throw naming that
        // view.
        int id;
        missingId:
        {
            LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296413);
            if (headerLayout != null) {
                id = 2131296450;
                CVPBFontTextView titleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296450);
                if (titleText != null) {
                    id = 2131296779;
                    ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, 2131296779);
                    if (icon != null) {
                        id = 2131296890;
                        LinearLayout bodyLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296890);
                        if (bodyLayout != null) {
                            id = 2131296900;
                            LinearLayout leftLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296900);
                            if (leftLayout != null) {
                                // Each lookup is cast to the expected type. A view of another type
                                // under this ID throws ClassCastException rather than the
                                // missing-view exception.
                                id = 2131296951;
                                LinearLayout rightLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296951);
                                if (rightLayout != null) {
                                    id = 2131297175;
                                    ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, 2131297175);
                                    if (progress != null) {
                                        id = 2131297220;
                                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, 2131297220);
                                        if (scrollView != null) {
                                            id = 2131297364;
                                            CVPBFontTextView primaryText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297364);
                                            if (primaryText != null) {
                                                id = 2131297365;
                                                CVPBFontTextView secondaryText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297365);
                                                if (secondaryText != null) {
                                                    id = 2131297509;
                                                    View toolbar = ViewBindings.findChildViewById(rootView, 2131297509);
                                                    if (toolbar != null) {
                                                        // Built as soon as its view is found, so any
                                                        // exception from the nested bind surfaces before the
                                                        // last lookup runs.
                                                        ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);
                                                        id = 2131297520;
                                                        MaxWidthLayout bottomPanel = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, 2131297520);
                                                        if (bottomPanel != null) {
                                                            return new ProgressScrollBinding((RelativeLayout) rootView,
                                                                    headerLayout, titleText, icon,
                                                                    bodyLayout, leftLayout, rightLayout, progress,
                                                                    scrollView, primaryText, secondaryText,
                                                                    toolbarBinding, bottomPanel);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Only the first lookup needs this branch. Every later failure leaves the block
                // with id already set by its own step.
                id = 2131296413;
            }
        }
        // Resolves the name for the message. An unknown ID throws Resources.NotFoundException here
        // instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
