/*
 * Holds a one-caption header row. Its text is set when the holder is created and set again through
 * bind each time the adapter rebinds it, so a reused holder shows the latest text.
 */
package adapter;

import app.ui.binding.CaptionBinding;
import app.datamove.adapter.BaseViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SingleTextViewHolder extends BaseViewHolder {
    final CaptionBinding binding;

    SingleTextViewHolder(CaptionBinding captionBinding, String text) {
        super(captionBinding.getRoot());
        this.binding = captionBinding;
        bind(text);
    }

    static SingleTextViewHolder create(LayoutInflater inflater, ViewGroup root, String text, View.OnClickListener onClickListener) {
        CaptionBinding binding = CaptionBinding.inflate(inflater, root, false);
        binding.getRoot().setOnClickListener(onClickListener);
        return new SingleTextViewHolder(binding, text);
    }

    /**
     * Called by the adapter on rebind with its current searchText.
     */
    void bind(String text) {
        this.binding.caption.setText(text);
    }
}
