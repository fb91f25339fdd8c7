/*
 * Base row for an AuiHistoryItem. It stores the item for getAddressId and, once a subclass has
 * supplied an ItemViewHolder through setViewHolder, writes the item's date into the holder's date
 * view. The pattern comes from a string resource with a Japanese locale, and one formatter is
 * shared by every row.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryItem;

public abstract class ViewAuiHistoryBaseItem extends LinearLayout {
    ItemViewHolder viewHolder = null;
    protected AuiHistoryItem data = null;

    public ViewAuiHistoryBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewAuiHistoryBaseItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void setViewHolder(ItemViewHolder holder) {
        this.viewHolder = holder;
    }

    public String getAddressId() {
        return this.data == null ? null : this.data.getAddressId();
    }

    /**
     * Built once from the first row's resources, so later resource or configuration changes do not
     * alter the pattern.
     */
    private static SimpleDateFormat dateFormat;

    public synchronized void setData(AuiHistoryItem data) {
        this.data = data;

        // Without a holder the item is still stored, so getAddressId already works.
        if (this.viewHolder == null) {
            return;
        }

        Resources res = this.getResources();

        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(res.getString(R.string.format_date_aui_history_item), Locale.JAPANESE);
        }

        this.viewHolder.dateView.setText(dateFormat.format(data.getDate()));

    }

    protected static class ItemViewHolder {
        final TextView dateView;
        final TextView countView;

        ItemViewHolder(TextView dateView, TextView countView) {
            this.dateView = dateView;
            this.countView = countView;
        }
    }
}
