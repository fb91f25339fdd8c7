/*
 * Spacer row for ItemStyle DummyTop (view type 4), inflated from a plain root layout; bindRow
 * skips it, so it carries no cursor data.
 */
package com.lanretix.android.welsavio.activities.aui.detail;

import app.ui.binding.SimpleRootBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.datamove.adapter.BaseViewHolder;

public class DummyTopHolder extends BaseViewHolder {

    DummyTopHolder( View itemView ) {

        super( itemView );
    }

    static DummyTopHolder create( LayoutInflater inflater, ViewGroup parent ) {

        return new DummyTopHolder( SimpleRootBinding.inflate( inflater, parent, false ).getRootView() );
    }
}
