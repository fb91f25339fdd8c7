/*
 * Holds a search result row. The adapter fills its title and subtitle and may hide the subtitle,
 * and taps go to the listener given at creation.
 */
package adapter;

import app.ui.binding.IconRowBinding;
import app.datamove.adapter.BaseViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class SearchViewHolder extends BaseViewHolder {
    final IconRowBinding binding;

    private SearchViewHolder(IconRowBinding iconRowBinding) {
        super(iconRowBinding.getRoot());
        this.binding = iconRowBinding;
    }

    static SearchViewHolder create(LayoutInflater inflater, ViewGroup viewGroup, View.OnClickListener onClickListener) {
        IconRowBinding binding = IconRowBinding.inflate(inflater, viewGroup, false);
        binding.getRoot().setOnClickListener(onClickListener);
        return new SearchViewHolder(binding);
    }
}
