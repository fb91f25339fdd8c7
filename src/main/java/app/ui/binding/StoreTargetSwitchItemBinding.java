/*
 * Binds the store_target_switch_item layout, whose root is a StoreTargetSwitchSelectItemView
 * holding an icon, an inner layout, a switch and two text views. inflate builds the tree and
 * passes it to bind. bind looks up the required children in order and uses the root view itself as
 * the switch item view. It throws a NullPointerException naming the first missing id, so a
 * returned binding has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.StoreTargetSwitchSelectItemView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class StoreTargetSwitchItemBinding {
    @NonNull public final ImageView imageView;
    /**
     * The same object as root, because bind passes rootView for both.
     */
    @NonNull public final StoreTargetSwitchSelectItemView switchItemView;
    @NonNull public final RelativeLayout layout;
    @NonNull public final SwitchCompat switchCompat;
    @NonNull public final CVPBFontTextView titleView;
    /**
     * Comes from the text_view2_5 id.
     */
    @NonNull public final CVPBFontTextView subtitleView;
    @NonNull private final StoreTargetSwitchSelectItemView root;

    private StoreTargetSwitchItemBinding(@NonNull StoreTargetSwitchSelectItemView root, @NonNull ImageView imageView,
                                        @NonNull StoreTargetSwitchSelectItemView switchItemView,
                                        @NonNull RelativeLayout layout, @NonNull SwitchCompat switchCompat,
                                        @NonNull CVPBFontTextView titleView, @NonNull CVPBFontTextView subtitleView) {
        this.root = root;
        this.imageView = imageView;
        this.switchItemView = switchItemView;
        this.layout = layout;
        this.switchCompat = switchCompat;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @NonNull
    public static StoreTargetSwitchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so parent only supplies layout params. addView runs only when
        // attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.store_target_switch_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static StoreTargetSwitchItemBinding bind(@NonNull View rootView) {
        int id;
        // Before each search, id holds the id about to be looked up, so a break reports the first
        // missing view. If switch_compat is absent, the message names switch_compat, and title_3
        // and text_view2_5 are never searched.
        missingId: {
            id = R.id.icon_27;
            ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.icon_27);
            if (imageView == null) {
                break missingId;
            }

            // A cast of the root, not a search. It has no id step, and a root of any other type
            // throws ClassCastException here, before layout_2 is looked up.
            StoreTargetSwitchSelectItemView switchItemView = (StoreTargetSwitchSelectItemView) rootView;

            id = R.id.layout_2;
            RelativeLayout layout = ViewBindings.findChildViewById(rootView, R.id.layout_2);
            if (layout == null) {
                break missingId;
            }

            id = R.id.switch_compat;
            SwitchCompat switchCompat = ViewBindings.findChildViewById(rootView, R.id.switch_compat);
            if (switchCompat == null) {
                break missingId;
            }

            id = R.id.title_3;
            CVPBFontTextView titleView = ViewBindings.findChildViewById(rootView, R.id.title_3);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.text_view2_5;
            CVPBFontTextView subtitleView = ViewBindings.findChildViewById(rootView, R.id.text_view2_5);
            if (subtitleView == null) {
                break missingId;
            }

            // switchItemView is passed twice, as root and as the switchItemView field, so
            // getRoot() and switchItemView return the same view.
            return new StoreTargetSwitchItemBinding(switchItemView, imageView,
                    switchItemView, layout, switchCompat, titleView, subtitleView);
        }
        // getResourceName gives the missing id in package:type/entry form, for example ending in
        // id/title_3, so the message names the view rather than showing a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public StoreTargetSwitchSelectItemView getRoot() {
        return root;
    }
}
