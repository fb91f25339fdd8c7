/*
 * Base layout for lists of NewsItem rows. Subclasses call addItem to inflate one titled row per
 * item into a container. Clicking a row posts an ItemEvent carrying that item through
 * SingletonHolder's shared instance, so receivers get the item without needing a reference to this
 * view.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.TitleTextBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.NewsItem;
import com.lanretix.android.welsavio.commons.SingletonHolder;

public abstract class BaseInformationLayout extends FrameLayout {

    public BaseInformationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseInformationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Inflates a row for the item, adds it to the container and adds a bottom margin if requested */
    protected void addItem(ViewGroup container, NewsItem item, boolean addHr) {
        TitleTextBinding itemBinding = TitleTextBinding.inflate(
                LayoutInflater.from(getContext()), container, false);
        View itemRoot = itemBinding.getRoot();
        // The tag lets code holding only the row view get its NewsItem back.
        itemRoot.setTag(item);
        itemRoot.setOnClickListener(view -> postItemSelected(item, view));
        itemBinding.titleText.setText(item.getTitle());
        container.addView(itemRoot);

        if (addHr) {
            // The cast requires the container to be a LinearLayout. The params come from addView,
            // so with any other container this throws ClassCastException. Only the bottom margin
            // is set.
            final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) itemRoot.getLayoutParams();
            param.setMargins(
                    0, 0, 0,
                    (int) getResources().getDimension(R.dimen.CmnParts_double_view_margin));
        }
    }

    private static void postItemSelected(NewsItem as, View v) {
        // Each click creates a new event that wraps the row's item.
        SingletonHolder.getInstance().post(new ItemEvent(as));
    }

    /** Event posted when an item row is clicked */
    public static class ItemEvent {
        private final NewsItem item;

        ItemEvent(NewsItem item) {
            this.item = item;
        }

        public NewsItem getItem() {
            return this.item;
        }
    }
}
