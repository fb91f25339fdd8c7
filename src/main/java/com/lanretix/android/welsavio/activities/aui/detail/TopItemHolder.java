package com.lanretix.android.welsavio.activities.aui.detail;

import app.ui.binding.MessageRowBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Row for ItemStyle Top (view type 1). The item name goes into rowBinding.messageText, and the value
 * views come from the header.
 */
public class TopItemHolder extends DetailViewHolder {

    final MessageRowBinding rowBinding;

    private TopItemHolder( MessageRowBinding rowBinding ) {

        super( rowBinding.getRoot(), rowBinding.header );
        this.rowBinding = rowBinding;
    }

    static TopItemHolder create( LayoutInflater inflater, ViewGroup parent ) {

        return new TopItemHolder( MessageRowBinding.inflate( inflater, parent, false ));
    }
}
