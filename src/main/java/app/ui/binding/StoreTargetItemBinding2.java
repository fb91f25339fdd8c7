/*
 * Wraps a store_target_select_item row, whose root is a StoreTargetSelectItemView, and looks up
 * its thirteen child views once in the constructor. No child is required: each field is simply
 * whatever findViewById returns. inflate makes the row and calls bind, which only rejects a null
 * root and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;

/**
 * Binds a store target select row: the root view and the children its holder takes.
 */
public final class StoreTargetItemBinding2 {
    @NonNull
    private final StoreTargetSelectItemView rootView;

    public final View itemRoot;
    public final View indentView;
    public final View dividerView;
    public final ImageView iconImage;
    public final TextView nameText;
    public final TextView detailText;
    public final TextView labelText;
    public final TextView statusText;
    public final CheckBox checkBox;
    public final TextView textButtonLabel;
    public final View textButton;
    public final ViewGroup historyLayout;
    public final ViewGroup countLayout;

    private StoreTargetItemBinding2(@NonNull StoreTargetSelectItemView rootView) {
        this.rootView = rootView;
        // The row's children, looked up once the row has been inflated.
        this.itemRoot = rootView.findViewById(R.id.itemRoot);
        this.indentView = rootView.findViewById(R.id.indentView);
        this.dividerView = rootView.findViewById(R.id.dividerView);
        this.iconImage = rootView.findViewById(R.id.iconImage);
        this.nameText = rootView.findViewById(R.id.nameText);
        this.detailText = rootView.findViewById(R.id.detailText);
        this.labelText = rootView.findViewById(R.id.labelText);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.checkBox = rootView.findViewById(R.id.checkBox);
        this.textButtonLabel = rootView.findViewById(R.id.textButtonLabel);
        this.textButton = rootView.findViewById(R.id.textButton);
        this.historyLayout = rootView.findViewById(R.id.historyLayout);
        this.countLayout = rootView.findViewById(R.id.countLayout);
    }

    @NonNull
    public StoreTargetSelectItemView getRoot() {
        return rootView;
    }

    /**
     * Returns the same object as getRoot.
     */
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
        // Inflated detached so the row itself is returned. It is added to parent only on request,
        // which then needs a non-null parent.
        View root = inflater.inflate(R.layout.store_target_select_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StoreTargetItemBinding2 bind(@NonNull View rootView) {
        // Reached only when a caller breaks the @NonNull contract. It fails with a named
        // NullPointerException before the constructor would call findViewById on a null view.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The row root must be a StoreTargetSelectItemView or this cast throws; the constructor
        // then finds the children.
        return new StoreTargetItemBinding2((StoreTargetSelectItemView) rootView);
    }
}
