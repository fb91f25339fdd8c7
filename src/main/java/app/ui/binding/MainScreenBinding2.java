/*
 * Binds the main_screen2 layout, a RelativeLayout root holding a content area, header, frame,
 * divider, bottom navigation and a toolbar. inflate builds the view tree and bind resolves each
 * child by id in order, converting the view under toolbar_2 into a nested ToolbarBinding. The
 * first absent child ends binding with a NullPointerException naming its resource, so a returned
 * holder always has every field set. The container field is not looked up but taken from the root
 * view itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class MainScreenBinding2 {
    private final RelativeLayout root;
    public final MaxWidthLayout content;
    public final LinearLayout header;
    public final FrameLayout frame;
    public final View divider;
    public final BottomNavigationView bottomNav;
    public final RelativeLayout container;
    public final ToolbarBinding footer;

    private MainScreenBinding2(RelativeLayout root,
                               MaxWidthLayout content,
                               LinearLayout header,
                               FrameLayout frame,
                               View divider,
                               BottomNavigationView bottomNav,
                               RelativeLayout container,
                               ToolbarBinding footer) {
        this.root = root;
        this.content = content;
        this.header = header;
        this.frame = frame;
        this.divider = divider;
        this.bottomNav = bottomNav;
        this.container = container;
        this.footer = footer;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * With a null parent and no attachment the inflated root has no parent layout params; the
     * caller must place getRoot() into a hierarchy, for example by passing it to setContentView.
     */
    public static MainScreenBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainScreenBinding2 inflate(LayoutInflater inflater,
                                             ViewGroup parent,
                                             boolean attachToParent) {
        // attachToRoot false guarantees the returned view is this layout's root, which bind casts
        // to RelativeLayout; passing attachToParent true with a null parent throws at addView.
        View view = inflater.inflate(R.layout.main_screen2, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Lookups run in field order and the first missing id aborts the rest, so a layout lacking
     * both header_3 and bottom_nav_2 reports only header_3.
     */
    public static MainScreenBinding2 bind(View rootView) {
        int id;

        id = R.id.footer_3;
        MaxWidthLayout content = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, id);
        if (content == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.header_3;
        LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (header == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.footer_layout_2;
        FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (frame == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.divider_7;
        // The divider is kept as a plain View, so any view class under this id is accepted.
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.bottom_nav_2;
        BottomNavigationView bottomNav = (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
        if (bottomNav == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // No lookup happens here: the root itself is cast, so container and getRoot() return the
        // same object, and a non-RelativeLayout root throws ClassCastException at this point.
        RelativeLayout container = (RelativeLayout) rootView;

        id = R.id.toolbar_2;
        View footerView = ViewBindings.findChildViewById(rootView, id);
        // The toolbar container must exist before ToolbarBinding.bind examines its children;
        // failures inside that call report the nested layout's ids instead.
        if (footerView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        ToolbarBinding footer = ToolbarBinding.bind(footerView);

        return new MainScreenBinding2((RelativeLayout) rootView, content, header, frame, divider, bottomNav, container, footer);
    }
}
