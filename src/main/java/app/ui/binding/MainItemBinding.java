/*
 * Gives typed access to the main_item layout: a RelativeLayout root holding ten required children.
 * Two of them are include views wrapped in their own bindings, FooterBarBinding for the header and
 * ToolbarBinding for the toolbar. inflate creates the layout and passes its root to bind. bind
 * finds each child by id in a fixed order and builds the object only when all are present. The
 * first missing child ends bind with a NullPointerException whose message carries that child's
 * resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.TouchableImageView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class MainItemBinding {

    private final RelativeLayout rootView;

    /**
     * Binding of the included header view, built by FooterBarBinding.bind from the child found
     * under R.id.header_2.
     */
    public final FooterBarBinding header;

    public final ImageView leftImage;

    public final ImageView centerImage;

    public final ImageView rightImage;

    public final TouchableImageView touchImage;

    public final RelativeLayout topLayout;

    public final LinearLayout bodyLayout;

    public final CVPBFontTextView titleText;

    /**
     * Binding of the included toolbar view, built from the child found under R.id.toolbar_2.
     */
    public final ToolbarBinding toolbar;

    public final RelativeLayout bottomLayout;

    private MainItemBinding(RelativeLayout rootView, FooterBarBinding header,
                            ImageView leftImage, ImageView centerImage, ImageView rightImage,
                            TouchableImageView touchImage, RelativeLayout topLayout,
                            LinearLayout bodyLayout, CVPBFontTextView titleText,
                            ToolbarBinding toolbar, RelativeLayout bottomLayout) {
        this.rootView = rootView;
        this.header = header;
        this.leftImage = leftImage;
        this.centerImage = centerImage;
        this.rightImage = rightImage;
        this.touchImage = touchImage;
        this.topLayout = topLayout;
        this.bodyLayout = bodyLayout;
        this.titleText = titleText;
        this.toolbar = toolbar;
        this.bottomLayout = bottomLayout;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static MainItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                          boolean attachToParent) {
        // attachToRoot is false so inflate returns the item's own root for bind rather than
        // parent. The parent still provides layout parameters. addView is called separately only
        // when requested, and that needs a non-null parent.
        View view = inflater.inflate(R.layout.main_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Lookups run in declaration order, header first and bottom layout last. Before each one, id
     * is set to the id about to be searched, so when a lookup returns null the nested ifs unwind
     * to the break with id naming it. For example, if the thumbnail is missing, id is
     * R.id.thumbnail and the message names that resource.
     */
    public static MainItemBinding bind(View rootView) {
        int id;
        missingId:
        {
            View header = ViewBindings.findChildViewById(rootView, R.id.header_2);
            if (header != null) {
                // The header's nested binding is built right after the header is found, before any
                // later child is looked up.
                FooterBarBinding headerBinding = FooterBarBinding.bind(header);
                id = R.id.left_image;
                ImageView leftImage = ViewBindings.findChildViewById(rootView, R.id.left_image);
                if (leftImage != null) {
                    id = R.id.center_image;
                    ImageView centerImage = ViewBindings.findChildViewById(rootView, R.id.center_image);
                    if (centerImage != null) {
                        id = R.id.right_image;
                        ImageView rightImage = ViewBindings.findChildViewById(rootView, R.id.right_image);
                        if (rightImage != null) {
                            id = R.id.thumbnail;
                            TouchableImageView touchImage = ViewBindings.findChildViewById(rootView, R.id.thumbnail);
                            if (touchImage != null) {
                                id = R.id.top_layout_2;
                                RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, R.id.top_layout_2);
                                if (topLayout != null) {
                                    id = R.id.footer_layout_2;
                                    LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
                                    if (bodyLayout != null) {
                                        id = R.id.title_text_15;
                                        CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_15);
                                        if (titleText != null) {
                                            id = R.id.toolbar_2;
                                            View toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                                            if (toolbar != null) {
                                                ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);
                                                id = R.id.bottom_layout_4;
                                                RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout_4);
                                                if (bottomLayout != null) {
                                                    // The cast requires the root to be a RelativeLayout.
                                                    return new MainItemBinding((RelativeLayout) rootView,
                                                            headerBinding, leftImage, centerImage, rightImage,
                                                            touchImage, topLayout, bodyLayout, titleText,
                                                            toolbarBinding, bottomLayout);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break missingId;
            }
            // Reached only when the header lookup fails, since that first lookup runs before id is
            // ever set.
            id = R.id.header_2;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
