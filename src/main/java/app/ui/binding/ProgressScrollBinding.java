/*
 * Gives typed access to the progress_scroll layout: a RelativeLayout root with twelve required
 * children. These include a progress bar, a scroll view, two text views and an included toolbar
 * wrapped in a ToolbarBinding. inflate builds the view tree and hands its root to bind. bind looks
 * up each child by id in a fixed order and constructs the binding only when every lookup succeeds.
 * A missing child makes bind throw a NullPointerException carrying that child's resource name, so
 * no partial binding is returned.
 */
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
import com.lanretix.android.welsavio.R;

public final class ProgressScrollBinding {

    /**
     * The root as cast in bind; getRoot returns this same object.
     */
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

    /**
     * Binding of the included toolbar, built from the child found under R.id.toolbar_2.
     */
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
        // Inflates without attaching so the returned view is the layout root that bind expects,
        // not the parent. Attaching is done by addView afterwards, and only then is a non-null
        // parent required.
        View view = inflater.inflate(R.layout.progress_scroll, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Every failure path falls out of the labelled block to the throw below. id is updated just
     * before each lookup, so it names the child whose lookup came back null. Example: if the
     * scroll view is missing, the preceding step set id to R.id.scroll_view and the message names
     * that resource.
     */
    public static ProgressScrollBinding bind(View rootView) {
        int id;
        missingId:
        {
            // The header layout is looked up before id is first set, which is why its id is
            // assigned in the else branch.
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.header_layout);
            if (headerLayout != null) {
                id = R.id.title_text_9;
                CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_9);
                if (titleText != null) {
                    id = R.id.icon_26;
                    ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon_26);
                    if (icon != null) {
                        id = R.id.linear_layout1;
                        LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, R.id.linear_layout1);
                        if (bodyLayout != null) {
                            id = R.id.linear_layout2;
                            LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, R.id.linear_layout2);
                            if (leftLayout != null) {
                                id = R.id.footer_layout_2;
                                LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
                                if (rightLayout != null) {
                                    id = R.id.progress_bar_2;
                                    ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.progress_bar_2);
                                    if (progress != null) {
                                        id = R.id.scroll_view;
                                        ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                                        if (scrollView != null) {
                                            id = R.id.title_text_19;
                                            CVPBFontTextView primaryText = ViewBindings.findChildViewById(rootView, R.id.title_text_19);
                                            if (primaryText != null) {
                                                id = R.id.text_view2_2;
                                                CVPBFontTextView secondaryText = ViewBindings.findChildViewById(rootView, R.id.text_view2_2);
                                                if (secondaryText != null) {
                                                    id = R.id.toolbar_2;
                                                    View toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                                                    if (toolbar != null) {
                                                        // ToolbarBinding.bind runs as soon as the toolbar
                                                        // view is found, before the bottom panel is checked.
                                                        ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);
                                                        id = R.id.bottom_layout_3;
                                                        MaxWidthLayout bottomPanel = ViewBindings.findChildViewById(rootView, R.id.bottom_layout_3);
                                                        if (bottomPanel != null) {
                                                            // The root cast requires a RelativeLayout; a root of
                                                            // another type throws ClassCastException here even
                                                            // when all children are present.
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
                // An else covers the header case here instead of a break. When any later lookup
                // fails, the nested ifs simply end, the else is skipped and id keeps the failed
                // child's id.
                id = R.id.header_layout;
            }
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
