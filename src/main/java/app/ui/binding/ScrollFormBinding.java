/*
 * Binds the scroll_form_2 layout: inflate builds the tree, optionally attaches it, and bind
 * resolves eight required children under a RelativeLayout root, turning the view under toolbar_2
 * into a nested ToolbarBinding. Lookups run in field order and stop at the first missing id with a
 * NullPointerException carrying its resource name, so any returned holder is complete. Fields are
 * public and final, fixed once bind succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanretix.android.welsavio.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ScrollFormBinding {
    private final RelativeLayout root;
    public final MaxWidthLayout content;
    public final LinearLayout section;
    public final ScrollView scroll;
    public final ToolbarBinding footer;
    public final MaxWidthLayout wide;
    public final RelativeLayout rowOne;
    public final RelativeLayout rowTwo;
    public final RelativeLayout rowThree;

    private ScrollFormBinding(RelativeLayout root,
                              MaxWidthLayout content,
                              LinearLayout section,
                              ScrollView scroll,
                              ToolbarBinding footer,
                              MaxWidthLayout wide,
                              RelativeLayout rowOne,
                              RelativeLayout rowTwo,
                              RelativeLayout rowThree) {
        this.root = root;
        this.content = content;
        this.section = section;
        this.scroll = scroll;
        this.footer = footer;
        this.wide = wide;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Inflates without a parent and without attaching; the caller places getRoot() into a
     * hierarchy, and the root receives no layout params from a container.
     */
    public static ScrollFormBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScrollFormBinding inflate(LayoutInflater inflater,
                                            ViewGroup parent,
                                            boolean attachToParent) {
        // attachToRoot false keeps the return value the layout's own root, which bind needs for
        // its RelativeLayout cast; attaching manually afterwards gives the same final tree. A true
        // flag with a null parent throws at addView.
        View view = inflater.inflate(R.layout.scroll_form_2, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolution order decides which error surfaces: with header_layout and row_two_4 both absent,
     * only header_layout is reported because the throw ends the method.
     */
    public static ScrollFormBinding bind(View rootView) {
        int id;

        id = R.id.header_layout;
        // The target class is inferred from the variable, so a non-MaxWidthLayout view under
        // header_layout throws ClassCastException at this assignment.
        MaxWidthLayout content = ViewBindings.findChildViewById(rootView, id);
        if (content == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.footer_layout_2;
        LinearLayout section = ViewBindings.findChildViewById(rootView, id);
        if (section == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.scroll_view;
        ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
        if (scroll == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.toolbar_2;
        // Two steps: the container under toolbar_2 must exist here, then ToolbarBinding.bind
        // resolves the views inside it and reports its own ids if any are absent.
        View footerView = ViewBindings.findChildViewById(rootView, id);
        if (footerView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        ToolbarBinding footer = ToolbarBinding.bind(footerView);

        id = R.id.bottom_layout_3;
        MaxWidthLayout wide = ViewBindings.findChildViewById(rootView, id);
        if (wide == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.row_one_5;
        // The three rows share a type, so only their ids tell them apart; swapping two ids would
        // still compile and bind the wrong rows.
        RelativeLayout rowOne = ViewBindings.findChildViewById(rootView, id);
        if (rowOne == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.row_two_4;
        RelativeLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
        if (rowTwo == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.row_three_4;
        RelativeLayout rowThree = ViewBindings.findChildViewById(rootView, id);
        if (rowThree == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // The root cast happens after all lookups, so a wrongly typed root fails with
        // ClassCastException only once every child was found.
        return new ScrollFormBinding((RelativeLayout) rootView, content, section, scroll, footer, wide, rowOne, rowTwo, rowThree);
    }
}
