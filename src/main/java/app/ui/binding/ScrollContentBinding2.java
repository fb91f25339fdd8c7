/*
 * Gives typed access to the scroll_content2 layout, whose LinearLayout root holds eleven required
 * children. They include a header layout, title text, icon, button layout, content panel, footer
 * layout, divider view, scroll view, message text, an included toolbar and a bottom panel. inflate
 * creates the tree and passes its root to bind, which finds each child by id in declaration order
 * and builds the binding only when all are present. The toolbar include is wrapped in its own
 * ToolbarBinding. A missing child stops bind with a NullPointerException naming that child's
 * resource.
 */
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
import com.lanretix.android.welsavio.R;

public final class ScrollContentBinding2 {

    private final LinearLayout rootView;

    public final LinearLayout headerLayout;

    public final CVPBFontTextView titleText;

    public final ImageView icon;

    public final LinearLayout buttonLayout;

    public final MaxWidthLayout contentPanel;

    public final LinearLayout footerLayout;

    /**
     * Typed as plain View, so any view class may carry this id; bind only checks that it exists.
     */
    public final View divider;

    public final ScrollView scrollView;

    public final CVPBFontTextView messageText;

    /**
     * Binding of the included toolbar, built from the child found under R.id.toolbar_2.
     */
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
        // attachToRoot is false so inflate returns the layout's own root for bind instead of
        // parent, while parent still supplies layout parameters. addView is called only when
        // attachToParent is true, and it then needs a non-null parent.
        View view = inflater.inflate(R.layout.scroll_content2, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * id holds the id of the lookup in progress, so a null result lets control drop out of the
     * labelled block to the throw with that id. Example: with no divider present, id was just set
     * to R.id.divider_6, the nested ifs end, and the message names that resource.
     */
    public static ScrollContentBinding2 bind(View rootView) {
        int id;
        missingId:
        {
            // If a child is found under an id but is of another class, the cast throws
            // ClassCastException rather than treating the child as missing.
            LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.header_layout);
            if (headerLayout != null) {
                id = R.id.title_text_7;
                CVPBFontTextView titleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.title_text_7);
                if (titleText != null) {
                    id = R.id.icon_26;
                    ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon_26);
                    if (icon != null) {
                        id = R.id.actions_2;
                        LinearLayout buttonLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.actions_2);
                        if (buttonLayout != null) {
                            id = R.id.content_layout_6;
                            MaxWidthLayout contentPanel = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, R.id.content_layout_6);
                            if (contentPanel != null) {
                                id = R.id.footer_4;
                                LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.footer_4);
                                if (footerLayout != null) {
                                    id = R.id.divider_6;
                                    View divider = ViewBindings.findChildViewById(rootView, R.id.divider_6);
                                    if (divider != null) {
                                        id = R.id.scroll_view;
                                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                                        if (scrollView != null) {
                                            id = R.id.title_text_19;
                                            CVPBFontTextView messageText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.title_text_19);
                                            if (messageText != null) {
                                                id = R.id.toolbar_2;
                                                View toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                                                if (toolbar != null) {
                                                    // The toolbar's nested binding is built immediately,
                                                    // before the bottom panel is checked.
                                                    ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);
                                                    id = R.id.bottom_layout_3;
                                                    MaxWidthLayout bottomPanel = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, R.id.bottom_layout_3);
                                                    if (bottomPanel != null) {
                                                        // Requires the root itself to be a LinearLayout.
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
                // Only the header lookup runs before id is first set, so its id is assigned here.
                // Later failures skip this else and keep their own id.
                id = R.id.header_layout;
            }
        }
        // The numeric id is turned into its package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
