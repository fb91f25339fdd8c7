/*
 * Binds the toolbar view embedded in the list and content screens, exposing six relative layouts,
 * two images and four text views. bind checks twelve children in a fixed order, each nested under
 * the previous success, and builds the holder only when all are found. The first missing id ends
 * in a NullPointerException that names it. The screen bindings call bind on the toolbar subtree
 * they find, so a failure here propagates out of their bind as well.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import androidx.viewbinding.ViewBindings;

public final class ToolbarBinding {
    /**
     * The root is the custom toolbar view type, so bind's cast fails unless the passed view is of
     * that type.
     */
    private final DataDefenderToolbar root;
    public final RelativeLayout firstLayout;
    public final RelativeLayout secondLayout;
    public final RelativeLayout thirdLayout;
    public final RelativeLayout fourthLayout;
    public final RelativeLayout fifthLayout;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView secondText;
    public final CVPBFontTextView thirdText;
    /**
     * sixthLayout is bound to toolbar_layout, a container looked up after the three toolbar texts
     * and before toolbar_fourth_text.
     */
    public final RelativeLayout sixthLayout;
    public final CVPBFontTextView fourthText;

    private ToolbarBinding(DataDefenderToolbar root, RelativeLayout firstLayout, RelativeLayout secondLayout, RelativeLayout thirdLayout, RelativeLayout fourthLayout, RelativeLayout fifthLayout, ImageView firstImage, ImageView secondImage, CVPBFontTextView firstText, CVPBFontTextView secondText, CVPBFontTextView thirdText, RelativeLayout sixthLayout, CVPBFontTextView fourthText) {
        this.root = root;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
        this.fifthLayout = fifthLayout;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.sixthLayout = sixthLayout;
        this.fourthText = fourthText;
    }

    public DataDefenderToolbar getRoot() {
        return root;
    }

    /**
     * Returns the same object as getRoot, so the two accessors are interchangeable.
     */
    public DataDefenderToolbar getRootLayout() {
        return getRoot();
    }

    public static ToolbarBinding bind(View root) {
        // id tracks the lookup in progress, so the throw names the first missing child. For
        // example, a toolbar that has every layout but lacks menu_button_image reports
        // menu_button_image.
        int id = R.id.back_button_layout;
        RelativeLayout firstLayout = ViewBindings.findChildViewById(root, R.id.back_button_layout);
        if (firstLayout != null) {
            id = R.id.first_text_layout;
            RelativeLayout secondLayout = ViewBindings.findChildViewById(root, R.id.first_text_layout);
            if (secondLayout != null) {
                id = R.id.help_button_layout;
                RelativeLayout thirdLayout = ViewBindings.findChildViewById(root, R.id.help_button_layout);
                if (thirdLayout != null) {
                    id = R.id.menu_button_layout;
                    RelativeLayout fourthLayout = ViewBindings.findChildViewById(root, R.id.menu_button_layout);
                    if (fourthLayout != null) {
                        // right_margin is required like the other four layouts and becomes
                        // fifthLayout.
                        id = R.id.right_margin;
                        RelativeLayout fifthLayout = ViewBindings.findChildViewById(root, R.id.right_margin);
                        if (fifthLayout != null) {
                            id = R.id.back_button_image;
                            ImageView firstImage = ViewBindings.findChildViewById(root, R.id.back_button_image);
                            if (firstImage != null) {
                                id = R.id.menu_button_image;
                                ImageView secondImage = ViewBindings.findChildViewById(root, R.id.menu_button_image);
                                if (secondImage != null) {
                                    id = R.id.toolbar_first_text;
                                    CVPBFontTextView firstText = ViewBindings.findChildViewById(root, R.id.toolbar_first_text);
                                    if (firstText != null) {
                                        id = R.id.toolbar_second_text;
                                        CVPBFontTextView secondText = ViewBindings.findChildViewById(root, R.id.toolbar_second_text);
                                        if (secondText != null) {
                                            id = R.id.toolbar_third_text;
                                            CVPBFontTextView thirdText = ViewBindings.findChildViewById(root, R.id.toolbar_third_text);
                                            if (thirdText != null) {
                                                // toolbar_layout is checked only after the three
                                                // toolbar texts, so a view lacking both
                                                // toolbar_third_text and toolbar_layout reports
                                                // toolbar_third_text.
                                                id = R.id.toolbar_layout;
                                                RelativeLayout sixthLayout = ViewBindings.findChildViewById(root, R.id.toolbar_layout);
                                                if (sixthLayout != null) {
                                                    id = R.id.toolbar_fourth_text;
                                                    CVPBFontTextView fourthText = ViewBindings.findChildViewById(root, R.id.toolbar_fourth_text);
                                                    if (fourthText != null) {
                                                        // Reached only when all twelve lookups returned
                                                        // non-null, so every public field is set.
                                                        return new ToolbarBinding((DataDefenderToolbar)root, firstLayout, secondLayout, thirdLayout, fourthLayout, fifthLayout, firstImage, secondImage, firstText, secondText, thirdText, sixthLayout, fourthText);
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
        }
        // getResourceName gives the package:type/name form of id. An id unknown to root's
        // resources throws Resources.NotFoundException instead.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
