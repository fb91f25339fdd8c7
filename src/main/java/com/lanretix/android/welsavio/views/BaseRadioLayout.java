/*
 * Layout holding two radio buttons kept in the same checked state. Subclasses pass them to
 * bindViews with an initial value. After that, setChecked updates both buttons and isChecked reads
 * the secondary one. Before bindViews, isChecked returns false and setChecked does nothing.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

public class BaseRadioLayout extends RelativeLayout {
    RadioViews views;

    /**
     * Radio Button Display View
     */
    protected static class RadioViews {
        final RadioButton primaryButton;
        final RadioButton secondaryButton;

        public RadioViews(RadioButton primaryButton, RadioButton secondaryButton) {
            this.primaryButton = primaryButton;
            this.secondaryButton = secondaryButton;
        }
    }

    public BaseRadioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRadioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void bindViews(RadioViews views, boolean checked) {
        this.views = views;
        views.primaryButton.setChecked(checked);
        views.secondaryButton.setChecked(checked);
    }

    public boolean isChecked() {
        // Only the secondary button is read; the two agree only as long as they are changed
        // through this class.
        return views != null && views.secondaryButton.isChecked();
    }

    public void setChecked(boolean checked) {
        if (views == null) {
            return;
        }
        views.secondaryButton.setChecked(checked);
        views.primaryButton.setChecked(checked);
    }
}
