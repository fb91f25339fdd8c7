/*
 * A "select all" row with a toggle that reports the toggle's state to one Listener when the user
 * acts on it. A tap on the second row flips the toggle in code and then dispatches. A tap on the
 * toggle itself dispatches the state the toggle already switched to. setSwitchValue changes the
 * toggle without any dispatch, because dispatch runs only from the click handlers and toggle().
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.SwitchSelectAllBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchSelectAllItemView extends LinearLayout {

    public interface Listener {
        void onChanged(boolean isChecked);
    }

    SwitchSelectAllBinding binding = null;

    protected Listener listener;

    /**
     * True only while setSwitchValue is running, so change listeners on the toggle can read
     * isProgrammaticChange to tell code-driven changes from user ones.
     */
    protected boolean updatingProgrammatically = false;

    public SwitchSelectAllItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchSelectAllItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void onToggleClicked(final View view) {
        toggle();
    }

    /**
     * The toggle's own click has already flipped its state, so only the notification is needed
     * here.
     */
    private void onSwitchClicked(View v) {
        notifyListener();
    }

    public boolean isProgrammaticChange() {
        return updatingProgrammatically;
    }

    /**
     * Flips first and then dispatches, so the listener sees the new state: if the toggle was on,
     * the listener receives false.
     */
    public void toggle() {
        if (binding == null) return;
        binding.toggle.setChecked(!binding.toggle.isChecked());
        dispatchChange(binding.toggle);
    }

    public void notifyListener() {
        if (binding != null) {
            dispatchChange(binding.toggle);
        }
    }

    /**
     * Reports the switch's state at the moment of the call, which is after any flip.
     */
    protected void dispatchChange(SwitchCompat v) {
        if (listener != null) {
            listener.onChanged(v.isChecked());
        }
    }

    @Override
    public boolean isSelected() {
        return binding != null && binding.toggle.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding = SwitchSelectAllBinding.bind(this);
        binding.secondRow.setOnClickListener(v -> onToggleClicked(v));
        binding.toggle.setOnClickListener(v -> onSwitchClicked(v));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The flag covers only the setChecked call. Because this method never calls dispatchChange,
     * the Listener is not told of the change.
     */
    public void setSwitchValue(boolean isChecked) {
        updatingProgrammatically = true;
        if (binding != null) {
            binding.toggle.setChecked(isChecked);
        }
        updatingProgrammatically = false;
    }
}
