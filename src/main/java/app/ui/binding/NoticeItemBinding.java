package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.NoticeItemView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for the oss_listitem layout. The root is itself a NoticeItemView and is exposed twice,
 * as rootItem and as noticeItem.
 */
public final class NoticeItemBinding {
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final NoticeItemView noticeItem;

    @NonNull
    public final CVPBFontTextView titleText;

    @NonNull
    private final NoticeItemView rootItem;

    @NonNull
    public final ImageView leadingIcon;

    @NonNull
    public final CVPBFontTextView bodyText;

    @NonNull
    public final ImageView trailingIcon;

    private NoticeItemBinding(@NonNull NoticeItemView noticeItemView, @NonNull LinearLayout linearLayout, @NonNull NoticeItemView noticeItemView2, @NonNull CVPBFontTextView cVPBFontTextView, @NonNull ImageView imageView, @NonNull CVPBFontTextView cVPBFontTextView2, @NonNull ImageView imageView2) {
        this.rootItem = noticeItemView;
        this.contentLayout = linearLayout;
        this.noticeItem = noticeItemView2;
        this.titleText = cVPBFontTextView;
        this.leadingIcon = imageView;
        this.bodyText = cVPBFontTextView2;
        this.trailingIcon = imageView2;
    }

    /**
     * contentLayout is checked under `id`; the later children are tracked in childId and copied
     * into `id` only when one is missing. The exception therefore names the failing child.
     */
    @NonNull
    public static NoticeItemBinding bind(@NonNull View view) {
        int id = R.id.contentLayout;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            // The cast runs after contentLayout is found but before the other lookups. A root of
            // another type throws ClassCastException even if later children are missing.
            NoticeItemView noticeItemView = (NoticeItemView) view;
            int childId = R.id.noticeTitleText;
            CVPBFontTextView cVPBFontTextView = (CVPBFontTextView) ViewBindings.findChildViewById(view, childId);
            if (cVPBFontTextView != null) {
                childId = R.id.leadingIcon;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, childId);
                if (imageView != null) {
                    childId = R.id.bodyText;
                    CVPBFontTextView cVPBFontTextView2 = (CVPBFontTextView) ViewBindings.findChildViewById(view, childId);
                    if (cVPBFontTextView2 != null) {
                        childId = R.id.trailingIcon;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, childId);
                        if (imageView2 != null) {
                            // The same root view fills both the rootItem and noticeItem slots.
                            return new NoticeItemBinding(noticeItemView, linearLayout, noticeItemView, cVPBFontTextView, imageView, cVPBFontTextView2, imageView2);
                        }
                    }
                }
            }
            // Reached only when a lookup after contentLayout failed; childId then holds that
            // lookup's ID.
            id = childId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static NoticeItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.oss_listitem, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public NoticeItemView getRootItem() {
        return this.rootItem;
    }
}
