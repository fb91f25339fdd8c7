/*
 * Spacer row for ItemStyle DummyBottom (view type 5). bindRow binds no data into it, so the
 * inflated view is shown unchanged.
 */
package com.lanretix.android.welsavio.activities.aui.detail;

import app.ui.binding.RootViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.datamove.adapter.BaseViewHolder;

public class DummyBottomHolder extends BaseViewHolder {

    DummyBottomHolder( View itemView ) {

        super( itemView );
    }

    static DummyBottomHolder create( LayoutInflater inflater, ViewGroup parent ) {

        return new DummyBottomHolder( RootViewBinding.inflate( inflater, parent, false ).getRootView() );
    }
}
