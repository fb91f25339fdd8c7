/*
 * Spinner that mutes its item-selection callbacks until it is activated. setOnItemSelectedListener
 * wraps the caller's listener in ItemSelectedDelegate. The wrapper's enabled flag starts from
 * activatedFlag and then follows every setActivated call. onWindowFocusChanged activates the
 * spinner, so selection events raised before the window's focus first changes are dropped.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
	private ItemSelectedDelegate itemSelectedDelegate;
	private boolean activatedFlag = false;

	/**
	 * Forwards both callbacks only while enabled. While disabled they are discarded, not queued.
	 */
	public static class ItemSelectedDelegate implements AdapterView.OnItemSelectedListener {
		private final AdapterView.OnItemSelectedListener delegate;
		private boolean enabled;

		public ItemSelectedDelegate(
				AdapterView.OnItemSelectedListener delegate, boolean enabled) {
			this.delegate = delegate;
			this.enabled = enabled;
		}

		public void setEnabledFlag(boolean b) {
			enabled = b;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (enabled) {
				delegate.onItemSelected(parent, view, position, id);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			if (enabled) {
				delegate.onNothingSelected(parent);
			}
		}
	}

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// This runs on gaining and on losing focus, so either change enables delivery.
		setActivated(true);
	}

	@Override
	public void setActivated(boolean activated) {
		this.activatedFlag = activated;

		if (itemSelectedDelegate != null) {
			itemSelectedDelegate.setEnabledFlag(activated);
		}
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		// A null listener clears the delegate, so later setActivated calls have nothing to update.
		this.itemSelectedDelegate =
				(listener != null) ? new ItemSelectedDelegate(listener, activatedFlag) : null;
		super.setOnItemSelectedListener(itemSelectedDelegate);
	}
}
