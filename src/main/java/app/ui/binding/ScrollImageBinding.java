/*
 * Binds the scroll_image layout, whose root is a LinearLayout, to typed fields. bind checks four
 * required children and an included toolbar in order, wraps the toolbar view with ToolbarBinding,
 * and throws a NullPointerException naming the first missing ID. The inflate overloads create the
 * tree, optionally attach it, and then bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ScrollImageBinding {
    private final LinearLayout rootView;

    public final ImageView icon;

    public final ToolbarBinding includedLayout;

    /**
     * Plain TextView from R.id.message_text_4, while titleText is a CVPBFontTextView from
     * R.id.title_text_12.
     */
    public final TextView messageText;

    public final ScrollView scrollView;

    public final CVPBFontTextView titleText;

    private ScrollImageBinding(LinearLayout rootView, ImageView icon, CVPBFontTextView titleText,
            ScrollView scrollView, TextView messageText, ToolbarBinding includedLayout) {
        this.rootView = rootView;
        this.icon = icon;
        this.titleText = titleText;
        this.scrollView = scrollView;
        this.messageText = messageText;
        this.includedLayout = includedLayout;
    }

    /**
     * The order is left_icon, title_text_12, scroll_view, message_text_4, toolbar_2. For example,
     * if scroll_view is missing, id stays R.id.scroll_view, and neither the message text nor the
     * toolbar is looked up.
     */
    public static ScrollImageBinding bind(View rootView) {
        int id;
        id = R.id.left_icon;
        // The icon field is read from R.id.left_icon.
        ImageView icon = ViewBindings.findChildViewById(rootView, R.id.left_icon);
        if (icon != null) {
            id = R.id.title_text_12;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_12);
            if (titleText != null) {
                id = R.id.scroll_view;
                ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                if (scrollView != null) {
                    id = R.id.message_text_4;
                    TextView messageText = ViewBindings.findChildViewById(rootView, R.id.message_text_4);
                    if (messageText != null) {
                        id = R.id.toolbar_2;
                        View includedLayout = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                        if (includedLayout != null) {
                            ToolbarBinding binding_includedLayout = ToolbarBinding.bind(includedLayout);

                            // The cast to LinearLayout runs only once all five lookups succeed.
                            return new ScrollImageBinding((LinearLayout) rootView, icon, titleText, scrollView, messageText, binding_includedLayout);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Uses no parent and no attachment, so the root's layout_ attributes are not applied until a
     * caller adds it somewhere.
     */
    public static ScrollImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScrollImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates unattached and then adds the root by hand, which requires a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.scroll_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
