package com.lanretix.android.welsavio.activities.aui.detail;

import app.ui.binding.StatusRowBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Default row (view type 0), also used for unknown styles. The item name goes into
 * rowBinding.statusText.
 */
public class ItemHolder extends DetailViewHolder {

    final StatusRowBinding rowBinding;

    private ItemHolder( StatusRowBinding rowBinding ) {

        super( rowBinding.getRoot(), rowBinding.header);
        this.rowBinding = rowBinding;
    }

    static ItemHolder create( LayoutInflater inflater, ViewGroup parent ) {

        return new ItemHolder( StatusRowBinding.inflate( inflater, parent, false ));
    }
}
