/*
 * Toolbar whose buttons, texts and title come from a ToolbarBinding layout and whose clicks are
 * reported as ToolbarButton values to one ToolbarListener. onFinishInflate binds the layout and
 * calls setupClickListeners. That method centres the bound title, clears the Toolbar's built-in
 * title and gives each clickable view a lambda that forwards to notifyToolbarListener. Until the
 * binding exists, the setters do nothing and isBackButtonVisible reports false. Setters reach
 * views either through getButtonView by enum value or by naming one binding view directly.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.ToolbarBinding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.welsavio.R;

public class DataDefenderToolbar extends Toolbar {
	public enum ToolbarButton {BACK, TUTORIAL, REFRESH, HELP, NOTICE, TRASH, RIGHT_TEXT, LEFT_TEXT};

	/**
	 * Stays null until onFinishInflate, and every method that touches views checks it first.
	 */
	ToolbarBinding binding = null;
	private ToolbarListener toolbarListener = null;

	/** The listener we are to notify when a toolbar button is clicked. */
	public interface ToolbarListener {
		/**
		 * Called when a ToolbarButton is clicked.
		 *
		 * @param btn The button type
		 */
		void onToolbarButtonClicked(ToolbarButton btn);
	}

	public DataDefenderToolbar(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	/**
	 * Maps a button to its view. NOTICE has no entry and returns null, so the generic setters
	 * ignore it; setBadgeCount controls that layout instead.
	 */
	private View getButtonView(ToolbarButton type) {
		if (binding == null) {
			return null;
		}
		if (ToolbarButton.REFRESH.equals(type)) {
			return binding.fourthLayout;
		}

		if (ToolbarButton.TUTORIAL.equals(type)) {
			return binding.firstImage;
		}

		if (ToolbarButton.BACK.equals(type)) {
			return binding.firstLayout;
		}

		if (ToolbarButton.HELP.equals(type)) {
			return binding.secondLayout;
		}

		if (ToolbarButton.TRASH.equals(type)) {
			return binding.fifthLayout;
		}

		if (ToolbarButton.RIGHT_TEXT.equals(type)) {
			return binding.secondText;
		}

		if (ToolbarButton.LEFT_TEXT.equals(type)) {
			return binding.firstText;
		}
		return null;
	}

	private void setupClickListeners() {
		if (binding == null) {
			return;
		}

		// The cast assumes the title text sits directly in this Toolbar with Toolbar.LayoutParams.
		// Horizontal-centre gravity centres it within the toolbar.
		Toolbar.LayoutParams params = (Toolbar.LayoutParams) binding.thirdText.getLayoutParams();
		params.gravity = Gravity.CENTER_HORIZONTAL;
		binding.thirdText.setLayoutParams(params);

		// A sample title string is set only in the layout editor preview.
		if (isInEditMode()) {
			binding.thirdText.setText(R.string.pay_for_recovery_navigation_title);
		}
		// Clearing the built-in title leaves the bound text as the only visible title. super is
		// called because this class's setTitle methods write to the bound text instead.
		super.setTitle("");

		binding.firstLayout.setOnClickListener(v -> DataDefenderToolbar.this.onBackClicked(v));
		binding.firstImage.setOnClickListener(v -> DataDefenderToolbar.this.onTutorialClicked(v));
		binding.fourthLayout.setOnClickListener(v -> DataDefenderToolbar.this.onRefreshClicked(v));
		binding.secondLayout.setOnClickListener(v -> DataDefenderToolbar.this.onHelpClicked(v));
		binding.thirdLayout.setOnClickListener(v -> DataDefenderToolbar.this.onNoticeClicked(v));
		binding.fifthLayout.setOnClickListener(v -> DataDefenderToolbar.this.onTrashClicked(v));

		binding.secondText.setOnClickListener(v -> DataDefenderToolbar.this.onRightTextClicked(v));
		binding.firstText.setOnClickListener(v -> DataDefenderToolbar.this.onLeftTextClicked(v));
	}

	private void onBackClicked(View v) {
		notifyToolbarListener(ToolbarButton.BACK);
	}

	private void onTutorialClicked(View v) {
		notifyToolbarListener(ToolbarButton.TUTORIAL);
	}

	private void onRefreshClicked(View v) {
		notifyToolbarListener(ToolbarButton.REFRESH);
	}

	private void onHelpClicked(View v) {
		notifyToolbarListener(ToolbarButton.HELP);
	}

	private void onNoticeClicked(View v) {
		notifyToolbarListener(ToolbarButton.NOTICE);
	}

	private void onTrashClicked(View view) {
		notifyToolbarListener(ToolbarButton.TRASH);
	}

	private void onRightTextClicked(View view) {
		notifyToolbarListener(ToolbarButton.RIGHT_TEXT);
	}

	private void onLeftTextClicked(View view) {
		notifyToolbarListener(ToolbarButton.LEFT_TEXT);
	}

	private void setViewVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void notifyToolbarListener(ToolbarButton buttonType) {
		// The field is read once into a local, so the null check and the call use the same value.
		ToolbarListener listener = toolbarListener;
		if (listener != null) {
			listener.onToolbarButtonClicked(buttonType);
		}
	}

	public boolean isBackButtonVisible() {
		return binding != null && (binding.firstLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * Does nothing unless the mapped view is a TextView. The id is a string resource.
	 */
	public void setButtonText(ToolbarButton type, int id) {
		View v = getButtonView(type);
		if (v instanceof TextView) {
			((TextView) v).setText(id);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		binding = ToolbarBinding.bind(this);

		this.setupClickListeners();
	}

	/**
	 * Takes a raw View visibility constant, so INVISIBLE is possible here. setButtonVisible, by
	 * contrast, maps false to GONE.
	 */
	public void setButtonVisibility(ToolbarButton type, int visibility) {
		View v = getButtonView(type);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	public void setButtonVisible(ToolbarButton type, boolean visible) {
		View v = getButtonView(type);
		if (v != null) {
			setViewVisible(v, visible);
		}
	}

	/**
	 * visible switches the whole notice layout between VISIBLE and GONE, while count drives only
	 * the badge inside it. A count of 5 shows "5". A count of 0 or less hides the badge as
	 * INVISIBLE, which keeps its space.
	 */
	public void setBadgeCount(boolean visible, int count) {
		if (binding == null) {
			return;
		}

		setViewVisible(binding.thirdLayout, visible);
		if (count > 0) {
			binding.sixthLayout.setVisibility(View.VISIBLE);
			binding.fourthText.setText(String.valueOf(count));
		} else {
			binding.sixthLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void setBackButtonIcon(int iconId) {
		if (binding != null) {
			binding.secondImage.setImageResource(iconId);
		}
	}

	public void setBackButtonVisible(boolean visible) {
		if (binding != null) {
			setViewVisible(binding.firstLayout, visible);
		}
	}

	public void setHelpButtonVisible(boolean visible) {
		if (binding != null) {
			setViewVisible(binding.secondLayout, visible);
		}
	}

	/**
	 * Only the first non-null listener is kept, and later calls are ignored once one is set.
	 */
	public void setOnToolbarListener(ToolbarListener listener) {
		if (this.toolbarListener == null) {
			toolbarListener = listener;
		}
	}

	public void setRefreshButtonVisible(boolean visible) {
		if (binding != null) {
			setViewVisible(binding.fourthLayout, visible);
		}
	}

	public void setRightTextColorStateList(ColorStateList colorStateList) {
		if (binding != null) {
			binding.secondText.setTextColor(colorStateList);
		}
	}

	public void setTitle(String title) {
		if (binding != null) {
			binding.thirdText.setText(title);
		}
	}

	@Override
	public void setTitle(int resId) {
		// The string is resolved here and written to the bound text, bypassing the Toolbar's own
		// title.
		if (binding != null) {
			binding.thirdText.setText(getResources().getString(resId));
		}
	}

	@Override
	public void setTitleTextColor(int color) {
		if (binding != null) {
			binding.thirdText.setTextColor(color);
		}
	}

	public void setTrashButtonVisible(boolean visible) {
		if (binding != null) {
			setViewVisible(binding.fifthLayout, visible);
		}
	}

	public void setTutorialButtonVisible(boolean visible) {
		if (binding != null) {
			setViewVisible(binding.firstImage, visible);
		}
	}

	public DataDefenderToolbar(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}
}
