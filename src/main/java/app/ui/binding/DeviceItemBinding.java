/*
 * Binds the device item layout used for list cells, whose root is a custom thumbnail view. It
 * exposes two plain views, two relative layouts, four image views and two checkable image views.
 * inflate creates the tree and calls bind. bind checks all ten children in a fixed order and
 * builds the holder only when every one is present, otherwise throwing with the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.DeviceThumbnailView;

import androidx.viewbinding.ViewBindings;

public final class DeviceItemBinding {
    /**
     * The root is typed as the custom thumbnail view, so bind's cast fails unless the top element
     * of the inflated layout is that type.
     */
    private final DeviceThumbnailView root;
    public final View firstView;
    public final RelativeLayout firstLayout;
    public final View secondView;
    public final RelativeLayout secondLayout;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final ImageView thirdImage;
    public final ImageView fourthImage;
    public final CheckableImageView firstCheckable;
    public final CheckableImageView secondCheckable;

    private DeviceItemBinding(DeviceThumbnailView root, View firstView, RelativeLayout firstLayout, View secondView, RelativeLayout secondLayout, ImageView firstImage, ImageView secondImage, ImageView thirdImage, ImageView fourthImage, CheckableImageView firstCheckable, CheckableImageView secondCheckable) {
        this.root = root;
        this.firstView = firstView;
        this.firstLayout = firstLayout;
        this.secondView = secondView;
        this.secondLayout = secondLayout;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.fourthImage = fourthImage;
        this.firstCheckable = firstCheckable;
        this.secondCheckable = secondCheckable;
    }

    public DeviceThumbnailView getRoot() {
        return root;
    }

    /**
     * Inflates without attaching and adds the root to parent only when asked; in that case parent
     * must be non-null.
     */
    public static DeviceItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.recyvler_view_device_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DeviceItemBinding bind(View root) {
        // id tracks the lookup in progress, and the ten checks are nested so the first null result
        // skips the rest and falls to the throw. For example, a missing item_plus_image stops the
        // chain before the two checkable icons are sought.
        int id = R.id.device_view;
        View firstView = ViewBindings.findChildViewById(root, R.id.device_view);
        if (firstView != null) {
            id = R.id.fade_effect_layout;
            RelativeLayout firstLayout = ViewBindings.findChildViewById(root, R.id.fade_effect_layout);
            if (firstLayout != null) {
                id = R.id.fade_view;
                View secondView = ViewBindings.findChildViewById(root, R.id.fade_view);
                if (secondView != null) {
                    id = R.id.front_layout;
                    RelativeLayout secondLayout = ViewBindings.findChildViewById(root, R.id.front_layout);
                    if (secondLayout != null) {
                        id = R.id.item_back_image;
                        ImageView firstImage = ViewBindings.findChildViewById(root, R.id.item_back_image);
                        if (firstImage != null) {
                            id = R.id.item_checked_image;
                            ImageView secondImage = ViewBindings.findChildViewById(root, R.id.item_checked_image);
                            if (secondImage != null) {
                                id = R.id.item_front_image;
                                ImageView thirdImage = ViewBindings.findChildViewById(root, R.id.item_front_image);
                                if (thirdImage != null) {
                                    id = R.id.item_plus_image;
                                    ImageView fourthImage = ViewBindings.findChildViewById(root, R.id.item_plus_image);
                                    if (fourthImage != null) {
                                        // The two checkable icons are looked up last, so a layout
                                        // missing both reports only safeurl_check_icon.
                                        id = R.id.safeurl_check_icon;
                                        CheckableImageView firstCheckable = ViewBindings.findChildViewById(root, R.id.safeurl_check_icon);
                                        if (firstCheckable != null) {
                                            id = R.id.safeurl_check_mask_icon;
                                            CheckableImageView secondCheckable = ViewBindings.findChildViewById(root, R.id.safeurl_check_mask_icon);
                                            if (secondCheckable != null) {
                                                // All ten children are non-null at this point, so
                                                // every public field of the returned holder is set.
                                                return new DeviceItemBinding((DeviceThumbnailView)root, firstView, firstLayout, secondView, secondLayout, firstImage, secondImage, thirdImage, fourthImage, firstCheckable, secondCheckable);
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
        // getResourceName turns the numeric id into its package:type/name form for the message. If
        // the id is unknown to these resources, it throws Resources.NotFoundException instead of
        // the NullPointerException.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
