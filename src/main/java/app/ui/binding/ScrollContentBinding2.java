package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;
import androidx.viewbinding.ViewBindings;

/**
 * Views of one inflated layout. The nested toolbar is held as its own binding rather than as a raw
 * view.
 */
public final class ScrollContentBinding2 {

    private final LinearLayout rootView;

    public final LinearLayout headerLayout;

    public final CVPBFontTextView titleText;

    public final ImageView icon;

    public final LinearLayout buttonLayout;

    public final MaxWidthLayout contentPanel;

    public final LinearLayout footerLayout;

    public final View divider;

    public final ScrollView scrollView;

    public final CVPBFontTextView messageText;

    public final ToolbarBinding toolbar;

    public final MaxWidthLayout bottomPanel;

    private ScrollContentBinding2(LinearLayout rootView, LinearLayout headerLayout,
                                  CVPBFontTextView titleText, ImageView icon,
                                  LinearLayout buttonLayout, MaxWidthLayout contentPanel,
                                  LinearLayout footerLayout, View divider,
                                  ScrollView scrollView, CVPBFontTextView messageText,
                                  ToolbarBinding toolbar, MaxWidthLayout bottomPanel) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.icon = icon;
        this.buttonLayout = buttonLayout;
        this.contentPanel = contentPanel;
        this.footerLayout = footerLayout;
        this.divider = divider;
        this.scrollView = scrollView;
        this.messageText = messageText;
        this.toolbar = toolbar;
        this.bottomPanel = bottomPanel;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ScrollContentBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        // Inflated unattached so the returned view is the layout root. A non-null parent only
        // supplies its layout params.
        View view = inflater.inflate(2131492991, parent, false);
        if (attachToParent) {
            // A true flag with a null parent throws NullPointerException here.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Eleven required lookups run in a fixed order, and the first absent view is reported. The
     * root must be a LinearLayout; it is cast only after every child is found.
     */
    public static ScrollContentBinding2 bind(View rootView) {
        // Holds the ID of the current lookup, so a failed check falls to the throw naming that
        // view.
        int id;
        missingId:
        {
            LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296413);
            if (headerLayout != null) {
                id = 2131296447;
                CVPBFontTextView titleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296447);
                if (titleText != null) {
                    id = 2131296779;
                    ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, 2131296779);
                    if (icon != null) {
                        id = 2131296894;
                        LinearLayout buttonLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296894);
                        if (buttonLayout != null) {
                            id = 2131296898;
                            MaxWidthLayout contentPanel = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, 2131296898);
                            if (contentPanel != null) {
                                id = 2131296942;
                                LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296942);
                                if (footerLayout != null) {
                                    id = 2131296986;
                                    // Kept as a plain View, so any view type under this ID is
                                    // accepted.
                                    View divider = ViewBindings.findChildViewById(rootView, 2131296986);
                                    if (divider != null) {
                                        id = 2131297220;
                                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, 2131297220);
                                        if (scrollView != null) {
                                            id = 2131297364;
                                            CVPBFontTextView messageText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297364);
                                            if (messageText != null) {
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
                                                        return new ScrollContentBinding2((LinearLayout) rootView,
                                                                headerLayout, titleText, icon,
                                                                buttonLayout, contentPanel, footerLayout, divider,
                                                                scrollView, messageText, toolbarBinding, bottomPanel);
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
