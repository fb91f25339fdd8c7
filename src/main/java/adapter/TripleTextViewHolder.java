/*
 * Holds the three-text header row. One label goes into an included action view and two into plain
 * text fields. They are set at creation and again by bind when the adapter rebinds the holder.
 */
package adapter;

import app.ui.binding.TwoTextRowBinding;
import app.datamove.adapter.BaseViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TripleTextViewHolder extends BaseViewHolder {
    final TwoTextRowBinding binding;

    TripleTextViewHolder(TwoTextRowBinding twoTextRowBinding, String actionLabel, String firstLabel, String secondLabel) {
        super(twoTextRowBinding.getRoot());
        this.binding = twoTextRowBinding;
        bind(actionLabel, firstLabel, secondLabel);
    }

    static TripleTextViewHolder create(LayoutInflater inflater, ViewGroup root, String actionLabel, String firstLabel, String secondLabel, View.OnClickListener onClickListener) {
        TwoTextRowBinding binding = TwoTextRowBinding.inflate(inflater, root, false);
        binding.getRoot().setOnClickListener(onClickListener);
        return new TripleTextViewHolder(binding, actionLabel, firstLabel, secondLabel);
    }

    /**
     * Arguments fill fields in order, so the adapter's firstText lands in actionText, secondText
     * in firstText and thirdText in secondText.
     */
    void bind(String actionLabel, String firstLabel, String secondLabel) {
        this.binding.actionInclude.actionText.setText(actionLabel);
        this.binding.firstText.setText(firstLabel);
        this.binding.secondText.setText(secondLabel);
    }
}
