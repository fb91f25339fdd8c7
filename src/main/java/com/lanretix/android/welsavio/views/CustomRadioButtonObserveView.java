/*
 * LinearLayout that makes its direct CustomRadioButtonView children act as one single-choice group
 * and reports changes through RadioButtonCallback. After inflation, setupRadioButtons collects
 * those children, keeps at most one of them checked and routes each child's clicks to
 * checkRadioButton. That method checks the matching button, unchecks the rest and records
 * checkedId. The callback fires only when a click changes the selection.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.commons.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustomRadioButtonObserveView extends LinearLayout {
	/**
	 * Id of the checked button, or -1 while none is checked.
	 */
	private int checkedId = -1;
	private RadioButtonCallback listener;
	private List radioButtonViews;
	
	public interface RadioButtonCallback {
		public abstract void onRadioButtonPressed(int resourceId);
	}
	
	public CustomRadioButtonObserveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void onRadioButtonClicked(View view) {
		Logger.debug("radio button pressed");
		
        int id = view.getId();
        if (checkRadioButton(id)) {
        	listener.onRadioButtonPressed(id);
        }
    }

	/**
	 * Only direct children are scanned, so buttons nested deeper are not grouped. The first child
	 * that is checked, enabled and visible keeps its check, and every later checked child is
	 * cleared: for checked children A then B, A stays checked and B is unchecked.
	 */
	private void setupRadioButtons() {
		int childCount = getChildCount();

		Logger.debug("childCount = " + childCount);
		
		radioButtonViews = new ArrayList();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			
			if (view instanceof CustomRadioButtonView) {
                CustomRadioButtonView radioButton = (CustomRadioButtonView) view;
				if (radioButton.isChecked()) {
					if (checkedId == -1 && radioButton.isEnabled() && 
							radioButton.getVisibility() == View.VISIBLE) {
						checkedId = radioButton.getId();
					} else {
						radioButton.setChecked(false);
					}
				}
				
				// This replaces any click listener the child already had.
				radioButton.setOnClickListener(v ->
						CustomRadioButtonObserveView.this.onRadioButtonClicked(v));
				
				radioButtonViews.add(radioButton);
			}
		}
		
		Logger.debug("radioButtonViewCount = " + radioButtonViews.size());
	}

	public boolean isRadioChecked(int id) {
		return checkedId == id;
	}

	/**
	 * Returns false when id is already checked or matches no collected button. It relies on
	 * onFinishInflate having filled radioButtonViews.
	 */
	public boolean checkRadioButton(int id) {
		Logger.trace("current=" + checkedId + " press=" + id);

		if (checkedId == id) {
			return false;
		}

		boolean ret = false;
		
		for (Object obj : radioButtonViews) {
            CustomRadioButtonView radioButton = (CustomRadioButtonView) obj;
			
			if (radioButton.getId() == id) {
				ret = true;
    			radioButton.setChecked(true);
    			checkedId = id;
			} else {
				radioButton.setChecked(false);
			}
		}
		return ret;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		setupRadioButtons();
	}

	public void setRadioButtonCallBack(RadioButtonCallback l) {
		listener = l;
	}

	public CustomRadioButtonObserveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
