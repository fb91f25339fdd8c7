package com.lanretix.android.welsavio.activities.aui.detail;

import app.ui.binding.StatusRowBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Default row (view type 0), also used for unknown styles. The item name goes into
 * binding3.statusText.
 */
public class ItemHolder extends DetailViewHolder {

    final StatusRowBinding binding3;

    private ItemHolder( StatusRowBinding binding3 ) {

        super( binding3.getRoot(), binding3.header);
        this.binding3 = binding3;
    }

    static ItemHolder create( LayoutInflater inflater, ViewGroup parent ) {

        return new ItemHolder( StatusRowBinding.inflate( inflater, parent, false ));
    }
}
