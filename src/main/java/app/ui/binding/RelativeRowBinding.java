/*
 * Binds the relative_row layout, whose root is a RelativeLayout, to typed fields. bind checks five
 * required children and an included toolbar in a fixed order, wraps the toolbar view with
 * ToolbarBinding, and throws a NullPointerException naming the first missing ID. The two inflate
 * overloads create the layout, optionally attach it to a parent, and then bind it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class RelativeRowBinding {
    private final RelativeLayout rootView;

    /**
     * Read from R.id.header_layout, not from an ID named container.
     */
    public final LinearLayout container;

    public final LinearLayout footer;

    public final CVPBFontTextView subtitleText;

    public final CVPBFontTextView titleText;

    public final CVPBFontTextView valueText;

    public final ToolbarBinding includedLayout;

    private RelativeRowBinding(RelativeLayout rootView, LinearLayout container,
            CVPBFontTextView titleText, CVPBFontTextView subtitleText, CVPBFontTextView valueText,
            LinearLayout footer, ToolbarBinding includedLayout) {
        this.rootView = rootView;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.footer = footer;
        this.includedLayout = includedLayout;
    }

    /**
     * The check order is header_layout, title_text_2, subtitle_text_2, value_text_2, footer_5,
     * toolbar_2. If, say, footer_5 is absent, id is left at R.id.footer_5 and the toolbar is never
     * looked up.
     */
    public static RelativeRowBinding bind(View rootView) {
        int id;
        id = R.id.header_layout;
        LinearLayout container = ViewBindings.findChildViewById(rootView, R.id.header_layout);
        if (container != null) {
            id = R.id.title_text_2;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_2);
            if (titleText != null) {
                id = R.id.subtitle_text_2;
                CVPBFontTextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.subtitle_text_2);
                if (subtitleText != null) {
                    id = R.id.value_text_2;
                    CVPBFontTextView valueText = ViewBindings.findChildViewById(rootView, R.id.value_text_2);
                    if (valueText != null) {
                        id = R.id.footer_5;
                        LinearLayout footer = ViewBindings.findChildViewById(rootView, R.id.footer_5);
                        if (footer != null) {
                            id = R.id.toolbar_2;
                            View includedLayout = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                            if (includedLayout != null) {
                                ToolbarBinding binding_includedLayout = ToolbarBinding.bind(includedLayout);

                                // The cast to RelativeLayout happens only after every lookup
                                // succeeds; any other root type throws ClassCastException here.
                                return new RelativeRowBinding((RelativeLayout) rootView, container, titleText, subtitleText, valueText, footer, binding_includedLayout);
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes no parent, so the root's layout_ attributes are not turned into LayoutParams and the
     * view is not attached; callers add it themselves.
     */
    public static RelativeRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout params to inflate; attachment happens through addView, which
     * needs a non-null parent when attachToParent is true.
     */
    public static RelativeRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.relative_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
