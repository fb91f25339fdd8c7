/*
 * Card row for ItemStyle Middle (view type 2); its value views and label come from the header of
 * an item header row layout.
 */
package com.lanretix.android.welsavio.activities.aui.detail;

import app.ui.binding.ItemHeaderRowBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public class MiddleItemHolder extends DetailViewHolder {

    private MiddleItemHolder(ItemHeaderRowBinding binding ) {

        super( binding.getRoot(), binding.header );
    }

    static MiddleItemHolder create( LayoutInflater inflater, ViewGroup parent ) {

        return new MiddleItemHolder( ItemHeaderRowBinding.inflate( inflater, parent, false ));
    }
}
