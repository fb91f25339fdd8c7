package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.ViewAuiHistoryListItem;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

/**
 * Binds a row whose root must be a ViewAuiHistoryListItem; bind throws ClassCastException for any
 * other root type.
 */
public final class HistoryListItemBinding {
    public final ImageButton actionButton;
    public final LinearLayout container;
    private final ViewAuiHistoryListItem rootView;
    public final CVPBFontTextView textView1;
    public final CVPBFontTextView textView2;
    public final CVPBFontTextView textView3;
    public final CVPBFontTextView textView4;

    private HistoryListItemBinding(ViewAuiHistoryListItem viewAuiHistoryListItem, LinearLayout linearLayout, CVPBFontTextView cVPBFontTextView, CVPBFontTextView cVPBFontTextView2, CVPBFontTextView cVPBFontTextView3, CVPBFontTextView cVPBFontTextView4, ImageButton imageButton) {
        this.rootView = viewAuiHistoryListItem;
        this.container = linearLayout;
        this.textView1 = cVPBFontTextView;
        this.textView2 = cVPBFontTextView2;
        this.textView3 = cVPBFontTextView3;
        this.textView4 = cVPBFontTextView4;
        this.actionButton = imageButton;
    }

    public static HistoryListItemBinding bind(View view) {
        // When a lookup returns null, i still holds that ID, and the exception message names it.
        int i = R.id.container_5;
        View findViewById = ViewBindings.findChildViewById(view, i);
        if (findViewById != null) {
            i = R.id.text_view1;
            View findViewById2 = ViewBindings.findChildViewById(view, i);
            if (findViewById2 != null) {
                i = R.id.text_view2;
                View findViewById3 = ViewBindings.findChildViewById(view, i);
                if (findViewById3 != null) {
                    i = R.id.text_view3;
                    View findViewById4 = ViewBindings.findChildViewById(view, i);
                    if (findViewById4 != null) {
                        i = R.id.text_view4;
                        View findViewById5 = ViewBindings.findChildViewById(view, i);
                        if (findViewById5 != null) {
                            i = R.id.action_button;
                            View findViewById6 = ViewBindings.findChildViewById(view, i);
                            if (findViewById6 != null) {
                                // The text views map in lookup order, R.id.text_view1 to textView1
                                // through R.id.text_view4 to textView4; actionButton comes from
                                // R.id.action_button, which is looked up last.
                                return new HistoryListItemBinding((ViewAuiHistoryListItem) view, (LinearLayout) findViewById, (CVPBFontTextView) findViewById2, (CVPBFontTextView) findViewById3, (CVPBFontTextView) findViewById4, (CVPBFontTextView) findViewById5, (ImageButton) findViewById6);
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * With z false the parent only supplies layout parameters and the returned root stays
     * unattached; with z true viewGroup must be non-null.
     */
    public static HistoryListItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.history_list_item, viewGroup, false);
        if (!z) {
            return bind(inflate);
        }
        viewGroup.addView(inflate);
        return bind(inflate);
    }

    public ViewAuiHistoryListItem getRoot() {
        return this.rootView;
    }
}
