/*
 * Binds the store_target_cloud_item layout, whose root bind casts to StoreTargetCloudItemView, to
 * seven typed child fields. inflate creates the layout and passes its root to bind. bind looks up
 * each child id in order, stops at the first missing one and throws with its resource name, and
 * builds the binding only once all seven are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CVPBFontTextViewImpl;
import com.lanretix.android.welsavio.views.StoreTargetCloudItemView;

public final class StoreTargetCloudItemBinding {
    @NonNull
    private final StoreTargetCloudItemView rootView;

    /**
     * nameView is the only child typed as CVPBFontTextViewImpl, while the other text fields use
     * CVPBFontTextView, so the view under R.id.name_view must be a CVPBFontTextViewImpl for the
     * cast in bind to pass.
     */
    @NonNull
    public final CVPBFontTextViewImpl nameView;

    @NonNull
    public final CVPBFontTextView textView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final RelativeLayout layout;

    @NonNull
    public final CVPBFontTextView labelView;

    @NonNull
    public final CVPBFontTextView valueView;

    private StoreTargetCloudItemBinding(@NonNull StoreTargetCloudItemView rootView,
            @NonNull CVPBFontTextViewImpl nameView, @NonNull CVPBFontTextView textView,
            @NonNull ImageView imageView, @NonNull LinearLayout container,
            @NonNull RelativeLayout layout, @NonNull CVPBFontTextView labelView,
            @NonNull CVPBFontTextView valueView) {
        this.rootView = rootView;
        this.nameView = nameView;
        this.textView = textView;
        this.imageView = imageView;
        this.container = container;
        this.layout = layout;
        this.labelView = labelView;
        this.valueView = valueView;
    }

    /**
     * Returns the root as StoreTargetCloudItemView, the type the layout's root must have for bind
     * to succeed.
     */
    @NonNull
    public StoreTargetCloudItemView getRoot() {
        return rootView;
    }

    /**
     * Only the three-argument inflate exists here; a true attachToParent needs a non-null parent
     * because addView is called on it.
     */
    @NonNull
    public static StoreTargetCloudItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the returned view is the layout's own root, which bind
        // casts; attaching happens afterwards on that same view.
        View root = inflater.inflate(R.layout.store_target_cloud_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StoreTargetCloudItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Checks run from name_view to value_view. For example, with every id present except
        // layout, the first four views are found, id holds R.id.layout when its lookup returns
        // null, and the message names layout.
        missingId: {
            id = R.id.name_view;
            CVPBFontTextViewImpl nameView = ViewBindings.findChildViewById(rootView, id);
            if (nameView == null) {
                break missingId;
            }

            id = R.id.text_view;
            CVPBFontTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.layout;
            RelativeLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }

            id = R.id.label_view;
            CVPBFontTextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = R.id.value_view;
            CVPBFontTextView valueView = ViewBindings.findChildViewById(rootView, id);
            if (valueView == null) {
                break missingId;
            }

            // The root cast happens only after all seven children were found, so a root of the
            // wrong class throws ClassCastException rather than the missing-view error.
            return new StoreTargetCloudItemBinding((StoreTargetCloudItemView) rootView, nameView,
                    textView, imageView, container, layout, labelView, valueView);
        }
        // Converts the last id attempted into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
