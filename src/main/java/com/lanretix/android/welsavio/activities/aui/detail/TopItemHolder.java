package com.lanretix.android.welsavio.activities.aui.detail;

import app.ui.binding.MessageRowBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Row for ItemStyle Top (view type 1). The item name goes into binding2.messageText, and the value
 * views come from the header.
 */
public class TopItemHolder extends DetailViewHolder {

    final MessageRowBinding binding2;

    private TopItemHolder( MessageRowBinding binding2 ) {

        super( binding2.getRoot(), binding2.header );
        this.binding2 = binding2;
    }

    static TopItemHolder create( LayoutInflater inflater, ViewGroup parent ) {

        return new TopItemHolder( MessageRowBinding.inflate( inflater, parent, false ));
    }
}
