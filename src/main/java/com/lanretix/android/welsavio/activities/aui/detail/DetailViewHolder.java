/*
 * Base for the card rows: keeps the shared texts binding and orders its six value views as bindRow
 * fills them from CardSchema.COLUMNS, so reordering the array changes which column each view
 * shows.
 */
package com.lanretix.android.welsavio.activities.aui.detail;

import app.ui.binding.StatusTextsBinding;

import android.view.View;
import android.widget.TextView;

import app.datamove.adapter.BaseViewHolder;

public abstract class DetailViewHolder extends BaseViewHolder {

    final StatusTextsBinding binding;
    final TextView[] valueViews;

    DetailViewHolder( final View itemView, final StatusTextsBinding binding ) {

        super( itemView );
        this.binding = binding;

        valueViews = new TextView[] {
            binding.firstText,
            binding.secondText,
            binding.thirdText,
            binding.fourthText,
            binding.fifthText,
            binding.sixthText,
        };
    }
}
