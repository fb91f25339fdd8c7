/*
 * Wraps a section header row's views in one holder: the caller builds the Views group, and its
 * root is handed to BaseViewHolder.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.view.View;
import android.widget.TextView;

import com.lanretix.android.welsavio.views.CheckableImageView;

import app.datamove.adapter.BaseViewHolder;

/**
 * Holder of a media grid's section header row: the month label and the section's check.
 */
public class SectionViewHolder extends BaseViewHolder {

    public static class Views {
        public final View root;
        public final TextView label;
        public final CheckableImageView check;

        public Views(View root, TextView label, CheckableImageView check) {
            this.root = root;
            this.label = label;
            this.check = check;
        }
    }

    /**
     * Public so binding code can reach the label and check without looking them up again.
     */
    public final Views views;

    public SectionViewHolder(Views views) {
        super(views.root);
        this.views = views;
    }
}
