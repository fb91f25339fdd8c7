/*
 * Builds the footer action row's holder, which inflates a plain layout and sends taps to the given
 * listener.
 */
package adapter;

import app.ui.binding.SimpleLinearBinding;
import app.datamove.adapter.BaseViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActionViewHolder extends BaseViewHolder {
    private ActionViewHolder(View view) {
        super(view);
    }

    /**
     * attachToRoot is false because RecyclerView attaches holder views itself.
     */
    static ActionViewHolder create(LayoutInflater inflater, ViewGroup root, View.OnClickListener onClickListener) {
        View view = SimpleLinearBinding.inflate(inflater, root, false).getRoot();
        view.setOnClickListener(onClickListener);
        return new ActionViewHolder(view);
    }
}
