/*
 * Base row view of a section that exposes a selection icon and a date text once a subclass
 * supplies them through bindViews. Both getters return null until then.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.annotation.Nullable;

public abstract class BaseSectionItemView extends LinearLayout {

    static class SectionViews {
        final CheckableImageView selectedIcon;
        final TextView dateText;

        SectionViews(CheckableImageView selectedIcon, TextView dateText) {
            this.selectedIcon = selectedIcon;
            this.dateText = dateText;
        }
    }

    @Nullable
    SectionViews bind = null;

    protected void bindViews(SectionViews view) {
        bind = view;
    }

    public BaseSectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSectionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    public TextView getTextDate() {
        return bind == null ? null : bind.dateText;
    }

    @Nullable
    public CheckableImageView getViewSelectedSection() {
        return bind == null ? null : bind.selectedIcon;
    }
}
