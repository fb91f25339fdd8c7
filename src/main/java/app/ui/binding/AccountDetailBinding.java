/*
 * Wraps the account_detail layout. inflate builds the view tree and passes its root to bind, which
 * looks up thirteen required children by ID, one after another, and returns an object holding
 * typed references to them. Two of those children are wrapped in nested bindings: EditTextBinding
 * for the header and ToolbarBinding for the footer. The first child that cannot be found ends the
 * lookup with a NullPointerException that names its resource. All references are final and are set
 * once in the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.R;

public final class AccountDetailBinding {
    @NonNull
    private final RelativeLayout root;
    @NonNull
    public final CVPBFontTextView titleText;
    /**
     * Nested binding for the view with ID header_binding; that view's own children are reached
     * through this object, not through fields here.
     */
    @NonNull
    public final EditTextBinding headerBinding;
    @NonNull
    public final CVPBFontTextView subtitleText;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final CVPBFontTextView captionText;
    @NonNull
    public final LinearLayout blockOne;
    @NonNull
    public final LinearLayout blockTwo;
    @NonNull
    public final LinearLayout blockThree;
    @NonNull
    public final LinearLayout blockFour;
    @NonNull
    public final FrameLayout frameBlock;
    @NonNull
    public final LinearLayout blockFive;
    @NonNull
    public final CVPBFontTextView footerText;
    /**
     * Nested binding built from the view with ID toolbar_2. The same ID and type are bound by
     * DetailPanelBinding, MainScreenBinding3 and SummaryRowBinding.
     */
    @NonNull
    public final ToolbarBinding footerBinding;

    /**
     * Private, so the only way to get an instance is through bind, which has already found every
     * argument.
     */
    private AccountDetailBinding(@NonNull RelativeLayout root, @NonNull CVPBFontTextView titleText,
            @NonNull EditTextBinding headerBinding, @NonNull CVPBFontTextView subtitleText,
            @NonNull ImageView avatarImage, @NonNull CVPBFontTextView captionText,
            @NonNull LinearLayout blockOne, @NonNull LinearLayout blockTwo,
            @NonNull LinearLayout blockThree, @NonNull LinearLayout blockFour,
            @NonNull FrameLayout frameBlock, @NonNull LinearLayout blockFive,
            @NonNull CVPBFontTextView footerText, @NonNull ToolbarBinding footerBinding) {
        this.root = root;
        this.titleText = titleText;
        this.headerBinding = headerBinding;
        this.subtitleText = subtitleText;
        this.avatarImage = avatarImage;
        this.captionText = captionText;
        this.blockOne = blockOne;
        this.blockTwo = blockTwo;
        this.blockThree = blockThree;
        this.blockFour = blockFour;
        this.frameBlock = frameBlock;
        this.blockFive = blockFive;
        this.footerText = footerText;
        this.footerBinding = footerBinding;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Passes a null parent, so nothing is attached. Without a parent, LayoutInflater does not
     * apply the layout parameters declared on the root element.
     */
    @NonNull
    public static AccountDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot set to false even when a parent is given. The parent still
        // supplies layout parameters, and the returned view is always the inflated root rather
        // than the parent. Attaching happens separately just below.
        View root = inflater.inflate(R.layout.account_detail, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountDetailBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so when the chain stops early it names
        // exactly the view that was missing.
        int id;
        // Each lookup runs only if the previous one succeeded, in a fixed order. If both
        // avatar_image and footer_text are absent, only avatar_image is reported, because it is
        // checked first.
        missingId: {
            id = R.id.title_text_5;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = R.id.header_binding;
                View headerView = ViewBindings.findChildViewById(rootView, id);
                if (headerView != null) {
                    // If the nested bind fails, its own exception propagates out of this method
                    // and never reaches the missing-ID message below.
                    EditTextBinding headerBinding = EditTextBinding.bind(headerView);
                    id = R.id.subtitle_text_6;
                    CVPBFontTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                        id = R.id.avatar_image;
                        ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
                        if (avatarImage != null) {
                            id = R.id.caption_text;
                            CVPBFontTextView captionText = ViewBindings.findChildViewById(rootView, id);
                            if (captionText != null) {
                                id = R.id.block_one;
                                LinearLayout blockOne = ViewBindings.findChildViewById(rootView, id);
                                if (blockOne != null) {
                                    id = R.id.block_two;
                                    LinearLayout blockTwo = ViewBindings.findChildViewById(rootView, id);
                                    if (blockTwo != null) {
                                        id = R.id.block_three;
                                        LinearLayout blockThree = ViewBindings.findChildViewById(rootView, id);
                                        if (blockThree != null) {
                                            id = R.id.block_four;
                                            LinearLayout blockFour = ViewBindings.findChildViewById(rootView, id);
                                            if (blockFour != null) {
                                                id = R.id.footer_layout_2;
                                                FrameLayout frameBlock = ViewBindings.findChildViewById(rootView, id);
                                                if (frameBlock != null) {
                                                    id = R.id.block_five;
                                                    LinearLayout blockFive = ViewBindings.findChildViewById(rootView, id);
                                                    if (blockFive != null) {
                                                        id = R.id.footer_text;
                                                        CVPBFontTextView footerText = ViewBindings.findChildViewById(rootView, id);
                                                        if (footerText != null) {
                                                            id = R.id.toolbar_2;
                                                            View footerView = ViewBindings.findChildViewById(rootView, id);
                                                            if (footerView != null) {
                                                                ToolbarBinding footerBinding = ToolbarBinding.bind(footerView);
                                                                // The cast requires the layout's root to be a
                                                                // RelativeLayout. A root of another type fails here
                                                                // with ClassCastException after every child has been
                                                                // found.
                                                                return new AccountDetailBinding((RelativeLayout) rootView,
                                                                        titleText, headerBinding, subtitleText,
                                                                        avatarImage, captionText, blockOne, blockTwo,
                                                                        blockThree, blockFour, frameBlock, blockFive,
                                                                        footerText, footerBinding);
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
            }
            // Reached only when some lookup returned null. It leaves the labeled block for the
            // error path with id still set to the failed lookup.
            break missingId;
        }
        // getResourceName turns the numeric ID into its full package:type/entry name for the
        // message. The local missingId does not clash with the label of the same name, because
        // Java keeps labels and variables in separate namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
