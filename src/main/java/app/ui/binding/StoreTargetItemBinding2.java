package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;

/**
 * Binds a store target select row: the root view only.
 */
public final class StoreTargetItemBinding2 {
    @NonNull
    private final StoreTargetSelectItemView rootView;

    private StoreTargetItemBinding2(@NonNull StoreTargetSelectItemView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public StoreTargetSelectItemView getRoot() {
        return rootView;
    }

    @NonNull
    public StoreTargetSelectItemView getRootLayout() {
        return rootView;
    }

    @NonNull
    public static StoreTargetItemBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreTargetItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.store_target_select_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StoreTargetItemBinding2 bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new StoreTargetItemBinding2((StoreTargetSelectItemView) rootView);
    }
}
