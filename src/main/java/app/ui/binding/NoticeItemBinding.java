/*
 * Binds the oss_listitem layout, whose root is a NoticeItemView, to its content layout, two text
 * views and two icons. bind tries each child id in turn and throws naming the first one absent.
 * The root view is stored twice: as the private rootItem returned by getRootItem and as the public
 * noticeItem field. No parentless inflate shortcut is offered.
 */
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

public final class NoticeItemBinding {
    @NonNull
    public final LinearLayout contentLayout;

    /**
     * The same object as rootItem; both are the view passed to bind.
     */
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

    private NoticeItemBinding(@NonNull NoticeItemView rootItem, @NonNull LinearLayout contentLayout, @NonNull NoticeItemView noticeItem, @NonNull CVPBFontTextView titleText, @NonNull ImageView leadingIcon, @NonNull CVPBFontTextView bodyText, @NonNull ImageView trailingIcon) {
        this.rootItem = rootItem;
        this.contentLayout = contentLayout;
        this.noticeItem = noticeItem;
        this.titleText = titleText;
        this.leadingIcon = leadingIcon;
        this.bodyText = bodyText;
        this.trailingIcon = trailingIcon;
    }

    @NonNull
    public static NoticeItemBinding bind(@NonNull View view) {
        // Two id variables are used here. `id` covers contentLayout, while childId steps through
        // the remaining children and is copied into `id` only when one of them is missing.
        int id = R.id.contentLayout;
        LinearLayout contentLayout = ViewBindings.findChildViewById(view, id);
        if (contentLayout != null) {
            // The cast happens as soon as contentLayout is found, before the other children are
            // checked. A root that is not a NoticeItemView therefore fails with ClassCastException
            // even if a later child is also missing.
            NoticeItemView noticeItemView = (NoticeItemView) view;
            int childId = R.id.noticeTitleText;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(view, childId);
            if (titleText != null) {
                childId = R.id.leadingIcon;
                ImageView leadingIcon = ViewBindings.findChildViewById(view, childId);
                if (leadingIcon != null) {
                    childId = R.id.bodyText;
                    CVPBFontTextView bodyText = ViewBindings.findChildViewById(view, childId);
                    if (bodyText != null) {
                        childId = R.id.trailingIcon;
                        ImageView trailingIcon = ViewBindings.findChildViewById(view, childId);
                        if (trailingIcon != null) {
                            // The cast root is passed twice, filling both rootItem and noticeItem.
                            return new NoticeItemBinding(noticeItemView, contentLayout, noticeItemView, titleText, leadingIcon, bodyText, trailingIcon);
                        }
                    }
                }
            }
            // Reached after any later lookup fails. For example, with bodyText absent, childId
            // holds R.id.bodyText, so the message names bodyText rather than contentLayout.
            id = childId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static NoticeItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached so bind sees the item's own root; when attachToParent is true,
        // viewGroup must be non-null.
        View root = layoutInflater.inflate(R.layout.oss_listitem, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public NoticeItemView getRootItem() {
        return this.rootItem;
    }
}
