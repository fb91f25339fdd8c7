/*
 * Binds the detail_screen2 layout: inflate builds the view tree and bind resolves nineteen
 * required children, in a fixed order, into public final fields of one holder object. Two of those
 * children, under the ids empty_view_2 and toolbar_2, are not kept as plain views but handed to
 * CheckBoxSelectItemBinding.bind and ToolbarBinding.bind, so the holder also carries those nested
 * bindings. Any absent view stops binding with a NullPointerException naming the resource, so a
 * caller either gets every reference or none. The root view must itself be a RelativeLayout,
 * because bind casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanretix.android.welsavio.views.IconTextButton;
import com.lanretix.android.welsavio.views.MaxWidthLayout;
import com.lanretix.android.welsavio.views.SectionBarView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

/**
 * Instances exist only through bind, via the private constructor, so every field is non-null once
 * a caller holds one.
 */
public final class DetailScreenBinding2 {
    private final RelativeLayout root;
    public final LinearLayout header;
    public final ImageView icon;
    public final IconTextButton button;
    public final LinearLayout section;
    public final MaxWidthLayout first;
    public final MaxWidthLayout second;
    public final SectionBarView sectionBar;
    public final LinearLayout row1;
    public final LinearLayout row2;
    /**
     * Nested binding built from the view found under R.id.empty_view_2, not the raw view; reach
     * its children through this object.
     */
    public final CheckBoxSelectItemBinding listPanel;
    public final ScrollView scroll;
    public final TextView titleText;
    public final TextView summaryText;
    public final TextView valueText;
    public final TextView statusText;
    public final TextView hintText;
    public final TextView footerText;
    /**
     * Nested binding built from the view found under R.id.toolbar_2; ToolbarBinding.bind runs its
     * own lookups on that subtree.
     */
    public final ToolbarBinding helpPanel;
    public final MaxWidthLayout bottomLayout;

    private DetailScreenBinding2(RelativeLayout root,
                                 LinearLayout header,
                                 ImageView icon,
                                 IconTextButton button,
                                 LinearLayout section,
                                 MaxWidthLayout first,
                                 MaxWidthLayout second,
                                 SectionBarView sectionBar,
                                 LinearLayout row1,
                                 LinearLayout row2,
                                 CheckBoxSelectItemBinding listPanel,
                                 ScrollView scroll,
                                 TextView titleText,
                                 TextView summaryText,
                                 TextView valueText,
                                 TextView statusText,
                                 TextView hintText,
                                 TextView footerText,
                                 ToolbarBinding helpPanel,
                                 MaxWidthLayout bottomLayout) {
        this.root = root;
        this.header = header;
        this.icon = icon;
        this.button = button;
        this.section = section;
        this.first = first;
        this.second = second;
        this.sectionBar = sectionBar;
        this.row1 = row1;
        this.row2 = row2;
        this.listPanel = listPanel;
        this.scroll = scroll;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.valueText = valueText;
        this.statusText = statusText;
        this.hintText = hintText;
        this.footerText = footerText;
        this.helpPanel = helpPanel;
        this.bottomLayout = bottomLayout;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Shorthand for inflate(inflater, null, false): with no parent the inflated root gets no
     * layout params from a container and is not attached anywhere, so the caller must add
     * getRoot() to a hierarchy, for example through setContentView.
     */
    public static DetailScreenBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DetailScreenBinding2 inflate(LayoutInflater inflater,
                                               ViewGroup parent,
                                               boolean attachToParent) {
        // Inflating with attachToRoot false always returns the layout's own root; attaching it
        // manually afterwards keeps that the case, so bind receives the RelativeLayout and not the
        // parent. Passing true with a null parent throws at addView.
        View view = inflater.inflate(R.layout.detail_screen2, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves views in declaration order and stops at the first absent one, so later ids are
     * never checked; a layout lacking both icon_26 and scroll_view reports only icon_26. The casts
     * throw ClassCastException if a found view has a different class.
     */
    public static DetailScreenBinding2 bind(View rootView) {
        // One shared variable holds the id being looked up, so each throw statement reports
        // exactly the id that was just searched.
        int id;

        id = R.id.header_layout;
        LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        // getResourceName turns the integer id into its resource name, so a layout lacking this
        // view yields a message ending in id/header_layout instead of a bare number.
        if (header == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.icon_26;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (icon == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.button_3;
        IconTextButton button = (IconTextButton) ViewBindings.findChildViewById(rootView, id);
        if (button == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.section_2;
        LinearLayout section = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (section == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.first_2;
        MaxWidthLayout first = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, id);
        if (first == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.content_layout_6;
        MaxWidthLayout second = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, id);
        if (second == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.section_bar;
        SectionBarView sectionBar = (SectionBarView) ViewBindings.findChildViewById(rootView, id);
        if (sectionBar == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.linear_layout2;
        LinearLayout row1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (row1 == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.footer_layout_2;
        LinearLayout row2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (row2 == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.empty_view_2;
        // The child is first found as a plain View so that a missing id is reported here, before
        // CheckBoxSelectItemBinding.bind inspects its contents.
        View listPanelView = ViewBindings.findChildViewById(rootView, id);
        if (listPanelView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        // Errors inside this call concern the nested layout's own children and surface with that
        // binding's message, not with empty_view_2.
        CheckBoxSelectItemBinding listPanel = CheckBoxSelectItemBinding.bind(listPanelView);

        id = R.id.scroll_view;
        ScrollView scroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
        if (scroll == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.title_text_19;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.summary_text_2;
        TextView summaryText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (summaryText == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.value_text_4;
        TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (valueText == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.status_text_2;
        TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (statusText == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.hint_text_2;
        TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (hintText == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.footer_text_3;
        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (footerText == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.toolbar_2;
        // Same two-step pattern as the list panel: the container must exist here, then
        // ToolbarBinding.bind resolves its inner views.
        View helpPanelView = ViewBindings.findChildViewById(rootView, id);
        if (helpPanelView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        ToolbarBinding helpPanel = ToolbarBinding.bind(helpPanelView);

        id = R.id.bottom_layout_3;
        MaxWidthLayout bottomLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, id);
        if (bottomLayout == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // The cast to RelativeLayout comes last, so a wrongly typed root fails only after all
        // children were found; arguments follow the constructor order exactly and a swap between
        // two same-typed views, such as the six TextViews, would compile yet bind the wrong
        // widgets.
        return new DetailScreenBinding2((RelativeLayout) rootView, header, icon, button, section, first, second, sectionBar, row1, row2, listPanel, scroll, titleText, summaryText, valueText, statusText, hintText, footerText, helpPanel, bottomLayout);
    }
}
