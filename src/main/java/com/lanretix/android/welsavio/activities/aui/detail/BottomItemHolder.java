/*
 * Card row for ItemStyle Bottom (view type 3); its six value views and label come from the
 * statusSection of a section container layout.
 */
package com.lanretix.android.welsavio.activities.aui.detail;

import app.ui.binding.SectionContainerBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public class BottomItemHolder extends DetailViewHolder {

    private BottomItemHolder( SectionContainerBinding binding ) {

        super( binding.getRoot(), binding.statusSection );
    }

    static BottomItemHolder create( LayoutInflater inflater, ViewGroup parent ) {

        return new BottomItemHolder( SectionContainerBinding.inflate( inflater, parent, false ));
    }
}
