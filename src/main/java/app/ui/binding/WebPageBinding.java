/*
 * Binds a page layout holding a WebView and a ScrollView together with five nested bindings for
 * included sections. inflate builds it from its layout resource and passes the root to bind. bind
 * resolves eight children in order, binding each included container through its own class as soon
 * as it is found. The instance is built only when every lookup succeeds; otherwise an exception
 * names the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanretix.android.welsavio.R;

import androidx.viewbinding.ViewBindings;

public final class WebPageBinding {
    private final RelativeLayout rootLayout;
    public final HeaderBinding headerBinding;
    public final BodyBinding bodyBinding;
    public final ToolbarBinding2 toolbarBinding;
    /**
     * Resolved from R.id.contentContainer as a LinearLayout.
     */
    public final LinearLayout contentLayout;
    public final ActionBarBinding actionBarBinding;
    public final SideMenuBinding sideMenuBinding;
    public final WebView webView;
    public final ScrollView scrollView;

    private WebPageBinding(RelativeLayout rootLayout, HeaderBinding headerBinding, BodyBinding bodyBinding, ToolbarBinding2 toolbarBinding, LinearLayout contentLayout, ActionBarBinding actionBarBinding, SideMenuBinding sideMenuBinding, WebView webView, ScrollView scrollView) {
        this.rootLayout = rootLayout;
        this.headerBinding = headerBinding;
        this.bodyBinding = bodyBinding;
        this.toolbarBinding = toolbarBinding;
        this.contentLayout = contentLayout;
        this.actionBarBinding = actionBarBinding;
        this.sideMenuBinding = sideMenuBinding;
        this.webView = webView;
        this.scrollView = scrollView;
    }

    /**
     * The first three lookups are nested containers, each bound right away, so errors inside
     * HeaderBinding, BodyBinding or ToolbarBinding2 surface before any plain view is checked.
     * Example: with every container present but R.id.webView absent, viewId is R.id.webView, and
     * scrollView is never looked up.
     */
    public static WebPageBinding bind(View view) {
        View headerView;
        HeaderBinding headerBinding;
        View bodyView;
        BodyBinding bodyBinding;
        View toolbarView;
        ToolbarBinding2 toolbarBinding;
        LinearLayout contentLayout;
        View actionBarView;
        ActionBarBinding actionBarBinding;
        View sideMenuView;
        SideMenuBinding sideMenuBinding;
        WebView webView;
        ScrollView scrollView;
        // ID of the view being looked up; reported if it is missing
        int viewId = R.id.headerBinding;
        headerView = ViewBindings.findChildViewById(view, R.id.headerBinding);
        if (headerView != null) {
            headerBinding = HeaderBinding.bind(headerView);
            viewId = R.id.bodyBinding;
            bodyView = ViewBindings.findChildViewById(view, R.id.bodyBinding);
            if (bodyView != null) {
                bodyBinding = BodyBinding.bind(bodyView);
                viewId = R.id.toolbarBinding;
                toolbarView = ViewBindings.findChildViewById(view, R.id.toolbarBinding);
                if (toolbarView != null) {
                    toolbarBinding = ToolbarBinding2.bind(toolbarView);
                    viewId = R.id.contentContainer;
                    contentLayout = ViewBindings.findChildViewById(view, R.id.contentContainer);
                    if (contentLayout != null) {
                        viewId = R.id.actionBarBinding;
                        actionBarView = ViewBindings.findChildViewById(view, R.id.actionBarBinding);
                        if (actionBarView != null) {
                            actionBarBinding = ActionBarBinding.bind(actionBarView);
                            viewId = R.id.sideMenuBinding;
                            sideMenuView = ViewBindings.findChildViewById(view, R.id.sideMenuBinding);
                            if (sideMenuView != null) {
                                sideMenuBinding = SideMenuBinding.bind(sideMenuView);
                                viewId = R.id.webView;
                                webView = ViewBindings.findChildViewById(view, R.id.webView);
                                if (webView != null) {
                                    viewId = R.id.scrollView;
                                    scrollView = ViewBindings.findChildViewById(view, R.id.scrollView);
                                    if (scrollView != null) {
                                        // The root is cast to RelativeLayout only after every
                                        // child is found.
                                        return new WebPageBinding((RelativeLayout) view, headerBinding, bodyBinding, toolbarBinding, contentLayout, actionBarBinding, sideMenuBinding, webView, scrollView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed lookup; the message carries the full resource name of viewId.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without attaching so bind receives the page root rather than viewGroup, then
     * attaches on request; viewGroup must be non-null when attachToRoot is true.
     */
    public static WebPageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        View root = layoutInflater.inflate(R.layout.customer_support_webpage, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootLayout;
    }
}
