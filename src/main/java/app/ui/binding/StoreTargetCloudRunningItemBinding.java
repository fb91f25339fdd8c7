/*
 * Binds the store_target_cloud_running_item layout, whose root is a
 * StoreTargetCloudRunningItemView, to the image and text views inside it. inflate produces the row
 * and hands it to bind, and bind can also wrap a row inflated elsewhere. bind checks the four
 * children in order and throws naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.StoreTargetCloudRunningItemView;

/**
 * Binds a store target row while its cloud process runs.
 */
public final class StoreTargetCloudRunningItemBinding {
    /**
     * Typed as the custom row view so getRoot returns it without a cast at the caller.
     */
    @NonNull
    private final StoreTargetCloudRunningItemView rootView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final ImageView progressImage;

    private StoreTargetCloudRunningItemBinding(@NonNull StoreTargetCloudRunningItemView rootView, @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView statusText, @NonNull ImageView progressImage) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.statusText = statusText;
        this.progressImage = progressImage;
    }

    @NonNull
    public StoreTargetCloudRunningItemView getRoot() {
        return rootView;
    }

    @NonNull
    public static StoreTargetCloudRunningItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreTargetCloudRunningItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater returns the row itself because attachToRoot is false. Attaching to parent
        // happens afterwards only when asked, and then needs a non-null parent.
        View root = inflater.inflate(R.layout.store_target_cloud_running_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StoreTargetCloudRunningItemBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // For instance, when iconImage and titleText exist but statusText does not, the break
        // leaves id at the statusText id and progressImage is never looked up.
        missingId: {
            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.progressImage;
            ImageView progressImage = ViewBindings.findChildViewById(rootView, id);
            if (progressImage == null) {
                break missingId;
            }

            // Succeeds only if the bound view is a StoreTargetCloudRunningItemView; any other root
            // throws ClassCastException.
            return new StoreTargetCloudRunningItemBinding((StoreTargetCloudRunningItemView) rootView, iconImage, titleText, statusText, progressImage);
        }
        // getResourceName turns the numeric id back into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
