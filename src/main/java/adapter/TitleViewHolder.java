/*
 * Holds a section title row. Its caption is left empty at creation and filled by the adapter from
 * the section name on bind, and taps go to the header listener.
 */
package adapter;

import app.ui.binding.CaptionBinding;
import app.datamove.adapter.BaseViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class TitleViewHolder extends BaseViewHolder {
    final CaptionBinding binding;

    private TitleViewHolder(CaptionBinding captionBinding) {
        super(captionBinding.getRoot());
        this.binding = captionBinding;
    }

    static TitleViewHolder create(LayoutInflater inflater, ViewGroup viewGroup, View.OnClickListener onClickListener) {
        CaptionBinding binding = CaptionBinding.inflate(inflater, viewGroup, false);
        binding.getRoot().setOnClickListener(onClickListener);
        return new TitleViewHolder(binding);
    }
}
