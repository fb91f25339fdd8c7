/*
 * Holds a contact row in the plain list. The adapter sets its label from the row's display name,
 * and taps go to the listener given at creation.
 */
package adapter;

import app.ui.binding.ImageTextLinearBinding;
import app.datamove.adapter.BaseViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class ItemViewHolder extends BaseViewHolder {
    final ImageTextLinearBinding binding;

    private ItemViewHolder(ImageTextLinearBinding imageTextLinearBinding) {
        super(imageTextLinearBinding.getRoot());
        this.binding = imageTextLinearBinding;
    }

    /**
     * Inflates without attaching to the parent and wires the click listener before the holder is
     * returned.
     */
    static ItemViewHolder create(LayoutInflater inflater, ViewGroup viewGroup, View.OnClickListener onClickListener) {
        ImageTextLinearBinding binding = ImageTextLinearBinding.inflate(inflater, viewGroup, false);
        binding.getRoot().setOnClickListener(onClickListener);
        return new ItemViewHolder(binding);
    }
}
