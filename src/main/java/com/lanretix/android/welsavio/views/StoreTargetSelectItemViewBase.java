/*
 * An abstract row base that adds a checkbox, a check-change listener, a state text and a text
 * button to TargetSelectItemViewBase. bindHolder records the holder as itemHolder and makes a tap
 * on the row root toggle the checkbox. Programmatic changes go through applyCheckBox, which forces
 * disabled boxes off and can report the result to the listener registered by bindTarget. getState
 * turns the shared brInfo into the single display state that subclasses switch on.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.ModuleInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;

/**
 * itemHolder is the bound holder as an ItemHolder. It is null until bindHolder receives one, and
 * every accessor here tolerates null.
 */
abstract public class StoreTargetSelectItemViewBase extends TargetSelectItemViewBase {

    /**
     * Replaced on every bindTarget call. When it is null, check changes are applied but not
     * reported.
     */
    protected CheckChangeListener checkedListener;
    ItemHolder itemHolder = null;

    public StoreTargetSelectItemViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreTargetSelectItemViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A tap toggles through setCheckBox, so the listener is notified with the new value.
     */
    private void onViewClicked(View view) {
        toggleCheckBox();
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        super.bindHolder(holder);
        // Any other holder type is logged rather than thrown, and itemHolder is left as it was.
        if (holder instanceof ItemHolder) {
            itemHolder = (ItemHolder) holder;
            itemHolder.root.setOnClickListener((v) ->
                onViewClicked(v)
            );
        } else {
            DebugLog.error(new IllegalArgumentException("Unknown bind class=" + holder.getClass().getName()));
        }
    }

    /**
     * The checkbox is set directly with setChecked rather than through applyCheckBox, so
     * checkedListener is not called and the box's enabled state is not consulted during binding.
     */
    protected void bindTarget(ModuleInfo target, boolean isOnSave, CheckChangeListener listener) {
        super.setTarget(target);

        this.checkedListener = listener;

        ItemHolder holder = this.itemHolder;
        if (holder != null) {
            holder.checkBox.setChecked(isOnSave);
        }

        setTextStateVisibility(GONE);
    }

    /**
     * True only while the text button is not GONE and its label equals the select_history_keep
     * string.
     */
    public boolean hasMatchingTextButton() {
        if (itemHolder != null && itemHolder.textButtonView.getVisibility() != View.GONE && itemHolder.stateText.getText().equals(
                getResources().getString(R.string.select_history_keep))) {
            return true;
        }
        return false;
    }

    /**
     * isNormal wins. Otherwise the first non-normal state, in enum declaration order, that this.brInfo
     * reports is returned, so reordering the enum changes priority. A null this.brInfo or no match
     * gives STATE_NORMAL.
     */
    public BRInfo.BRInfoState getState() {
        if (this.brInfo != null) {
            if (this.brInfo.isNormal()) {
                DebugLog.debug(target.toModuleType().name() + " is Normal State");
                return BRInfo.BRInfoState.STATE_NORMAL;
            }

            BRInfo.BRInfoState[] states = BRInfo.BRInfoState.values();
            for (BRInfo.BRInfoState state : states) {
                if (state == BRInfo.BRInfoState.STATE_NORMAL) {
                    continue;
                }
                if (this.brInfo.hasState(state)) {
                    DebugLog.debug("target : " + target.toModuleType().name() + " state : " + state.name());
                    return state;
                }
            }
        }

        DebugLog.debug("this.brInfo is null");
        return BRInfo.BRInfoState.STATE_NORMAL;
    }

    public boolean isCheckBoxChecked() {
        ItemHolder holder = this.itemHolder;
        return holder != null && holder.checkBox.isChecked();
    }

    public boolean isSelectionLocked() {
        return false;
    }

    /**
     * Both views must exist and be VISIBLE. INVISIBLE or GONE on either one gives false.
     */
    public boolean isSizeCountVisible() {
        ViewHolder holder = this.itemHolder;
        return holder != null && holder.labelView != null && holder.detailView != null &&
                holder.labelView.getVisibility() == View.VISIBLE && holder.detailView.getVisibility() == View.VISIBLE;
    }

    /**
     * Reports the checkbox's value after the change, not the value that was requested.
     */
    protected void notifyCheckChanged(CheckBox checkBox) {
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(checkBox.isChecked());
        }
    }

    public void toggleCheckBox() {
        setCheckBox(!isCheckBoxChecked());
    }

    public void applyCheckBox(boolean checked, boolean notify) {
        if (itemHolder != null) {
            // A disabled box always ends up unchecked. For example, with checked true and the box
            // disabled, it is set to false, and with notify true the listener receives false.
            itemHolder.checkBox.setChecked(itemHolder.checkBox.isEnabled() && checked);
            if (notify) {
                notifyCheckChanged(itemHolder.checkBox);
            }
        }
    }

    public void setCheckBox(boolean checked) {
        applyCheckBox(checked, true);
    }

    public void setEnableTextButton(boolean enable) {
        // Skipped while the button is GONE. The setEnabled override below updates the button
        // regardless of its visibility.
        if (itemHolder != null && itemHolder.textButtonView.getVisibility() != View.GONE) {
            itemHolder.textButtonView.setEnabled(enable);
            itemHolder.textButtonView.setClickable(enable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (itemHolder != null) {
            itemHolder.textButtonView.setEnabled(enabled);
            itemHolder.textButtonView.setClickable(enabled);
        }
    }

    /**
     * labelView and detailView are checked separately because either one may be null in the
     * holder.
     */
    protected void setSizeCountCheckVisibility(int visibility) {
        ViewHolder holder = this.itemHolder;
        if (holder != null) {
            if (holder.labelView != null) {
                holder.labelView.setVisibility(visibility);
            }

            if (holder.detailView != null) {
                holder.detailView.setVisibility(visibility);
            }
        }
    }

    public void setTextButtonClickListener(OnClickListener onClickListener) {
        if (itemHolder != null) {
            itemHolder.textButtonView.setOnClickListener(onClickListener);
        }
    }

    public void setViewProgress(boolean show) {

    }

    public interface CheckChangeListener {
        void onCheckedChanged(boolean checked);
    }

    /**
     * Extends the base holder with the checkbox, the state text and the text-button container.
     * Those fields are final and set only through this constructor.
     */
    protected static abstract class ItemHolder extends ViewHolder {
        final CheckBox checkBox;
        final TextView stateText;
        final View textButtonView;

        public ItemHolder(View root,
                          View indentView,
                          View dividerView,
                          ImageView iconView,
                          TextView nameView,
                          TextView detailView,
                          TextView labelView,
                          TextView stateView,
                          CheckBox checkBox,
                          TextView stateText,
                          View textButtonView) {
            super(root,
                indentView,
                dividerView,
                iconView,
                nameView,
                detailView,
                labelView,
                stateView);
            this.checkBox = checkBox;
            this.stateText = stateText;
            this.textButtonView = textButtonView;
        }
    }
}
