/*
 * Binds an existing panel view made of an icon, six text views, a content LinearLayout and a
 * footer RelativeLayout. Only bind is provided, so the caller supplies the inflated view. bind
 * walks nine required children in a fixed order, each nested under the success of the one before.
 * It returns the holder only when all are found, otherwise throwing a NullPointerException that
 * names the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class InfoPanelBinding {
    private final RelativeLayout root;
    public final ImageView icon;
    /**
     * firstText through fourthText map to the panel_ ids, while fifthText and sixthText map to
     * fifth_text_view and sixth_text_view.
     */
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView secondText;
    public final LinearLayout contentLayout;
    public final RelativeLayout footerLayout;
    public final CVPBFontTextView thirdText;
    public final CVPBFontTextView fourthText;
    public final CVPBFontTextView fifthText;
    public final CVPBFontTextView sixthText;

    private InfoPanelBinding(RelativeLayout root, ImageView icon, CVPBFontTextView firstText, CVPBFontTextView secondText, LinearLayout contentLayout, RelativeLayout footerLayout, CVPBFontTextView thirdText, CVPBFontTextView fourthText, CVPBFontTextView fifthText, CVPBFontTextView sixthText) {
        this.root = root;
        this.icon = icon;
        this.firstText = firstText;
        this.secondText = secondText;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public static InfoPanelBinding bind(View root) {
        // The lookup order decides which id is reported when several are missing. For example,
        // with both footer_layout and panel_third_text absent, only footer_layout appears in the
        // message.
        int id = R.id.icon;
        ImageView icon = ViewBindings.findChildViewById(root, R.id.icon);
        if (icon != null) {
            id = R.id.panel_first_text;
            CVPBFontTextView firstText = ViewBindings.findChildViewById(root, R.id.panel_first_text);
            if (firstText != null) {
                id = R.id.panel_second_text;
                CVPBFontTextView secondText = ViewBindings.findChildViewById(root, R.id.panel_second_text);
                if (secondText != null) {
                    id = R.id.content_layout;
                    LinearLayout contentLayout = ViewBindings.findChildViewById(root, R.id.content_layout);
                    if (contentLayout != null) {
                        id = R.id.footer_layout;
                        RelativeLayout footerLayout = ViewBindings.findChildViewById(root, R.id.footer_layout);
                        if (footerLayout != null) {
                            id = R.id.panel_third_text;
                            CVPBFontTextView thirdText = ViewBindings.findChildViewById(root, R.id.panel_third_text);
                            if (thirdText != null) {
                                id = R.id.panel_fourth_text;
                                CVPBFontTextView fourthText = ViewBindings.findChildViewById(root, R.id.panel_fourth_text);
                                if (fourthText != null) {
                                    // The last two lookups use fifth_text_view and sixth_text_view
                                    // rather than panel_ ids, so the panel must contain
                                    // descendants with those ids.
                                    id = R.id.fifth_text_view;
                                    CVPBFontTextView fifthText = ViewBindings.findChildViewById(root, R.id.fifth_text_view);
                                    if (fifthText != null) {
                                        id = R.id.sixth_text_view;
                                        CVPBFontTextView sixthText = ViewBindings.findChildViewById(root, R.id.sixth_text_view);
                                        if (sixthText != null) {
                                            // The cast requires the panel's root to be a
                                            // RelativeLayout; any other type throws
                                            // ClassCastException.
                                            return new InfoPanelBinding((RelativeLayout)root, icon, firstText, secondText, contentLayout, footerLayout, thirdText, fourthText, fifthText, sixthText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed lookup. id then holds that lookup's resource, which
        // getResourceName turns into a readable name.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
