/*
 * Compound input field that inflates a layout holding a required/optional label, a title, an edit
 * box, and an error icon and text, then forwards most editing calls to the inner EditText. Borders
 * are GradientDrawables built fresh on each change: a thin border for the labels, a 2-pixel border
 * on white for normal input, and a 2-pixel red border for errors. Error display comes either from
 * the emptiness checks in updateErrorState and updateErrorVisibility or directly from
 * settingError. The error message is built from the current title, and setTitle rebuilds it.
 */
package com.lanretix.www.idpwmanagement.widget;

import com.lanretix.android.welsavio.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

public class CustomEditText extends ConstraintLayout {
    /**
     * Used when inflated from XML; both constructors run the same initView.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Optional-label background: 1-pixel border, 2-pixel corner radius, optional-label fill.
     */
    private GradientDrawable createDefaultBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, ContextCompat.getColor(getContext(), R.color.edit_text_border));
        drawable.setCornerRadius(Float.parseFloat("2"));
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.label_optional_background));
        return drawable;
    }

    /**
     * Normal input background, also used to clear an error: 2-pixel border on a white fill.
     */
    private GradientDrawable createFocusedBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(2, ContextCompat.getColor(getContext(), R.color.edit_text_border));
        drawable.setCornerRadius(Float.parseFloat("2"));
        drawable.setColor(ContextCompat.getColor(getContext(), (android.R.color.white)));
        return drawable;
    }

    /**
     * Same shape as the normal input background but with a red 2-pixel border.
     */
    private GradientDrawable createErrorBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(2, ContextCompat.getColor(getContext(), (android.R.color.holo_red_light)));
        drawable.setCornerRadius(Float.parseFloat("2"));
        drawable.setColor(ContextCompat.getColor(getContext(), (android.R.color.white)));
        return drawable;
    }

    /**
     * Required-label background: 1-pixel border with the required-label fill.
     */
    private GradientDrawable createRequiredBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, ContextCompat.getColor(getContext(), R.color.edit_text_border));
        drawable.setCornerRadius(Float.parseFloat("2"));
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.label_required_background));
        return drawable;
    }

    private TextView requiredMark;
    private TextView titleView;
    private EditText editText;
    private ImageView errorIcon;
    private TextView errorText;

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to this layout and returns this
        // view, so the lookups below search the new children.
        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.view_custom_edit_text, this);
        requiredMark = view.findViewById(R.id.custom_edit_text_required);
        titleView = view.findViewById(R.id.custom_edit_text_title);
        editText = view.findViewById(R.id.custom_edit_text_input);
        errorIcon = view.findViewById(R.id.custom_edit_text_error_icon);
        errorText = view.findViewById(R.id.custom_edit_text_error_text);

        // Starts in the non-error look with the error icon and text hidden.
        editText.setBackground(createFocusedBackground());
        errorIcon.setVisibility(GONE);
        errorText.setVisibility(GONE);
    }


    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public boolean updateErrorState() {
        boolean error = true;
        // Only a non-null, empty text counts as an error: "" shows the error, "a" clears it, and a
        // null Editable is treated as valid.
        if (editText.getText() == null || editText.getText().toString().length() > 0) {
            error = false;
        }
        if (error) {
            updateErrorMessage();
            editText.setBackground(createErrorBackground());
            errorIcon.setVisibility(VISIBLE);
            errorText.setVisibility(VISIBLE);
        } else {
            editText.setBackground(createFocusedBackground());
            errorIcon.setVisibility(GONE);
            errorText.setVisibility(GONE);
        }
        // Returns true when the field is valid, the reverse of the error flag.
        return !error;
    }

    public boolean updateErrorVisibility() {
        boolean error = true;
        if (editText.getText() == null || editText.getText().toString().length() > 0) {
            error = false;
        }
        if (error) {
            updateErrorMessage();
            editText.setBackground(createErrorBackground());
            errorIcon.setVisibility(VISIBLE);
            errorText.setVisibility(VISIBLE);
        } else {
            // Same check as updateErrorState, but the valid branch only hides the icon and text
            // and leaves the current background in place, so an earlier red border stays until
            // something else replaces it.
            errorIcon.setVisibility(GONE);
            errorText.setVisibility(GONE);
        }
        return !error;
    }

    public String getText() {
        // Returns the current contents as a String snapshot; later edits do not change it.
        return editText.getText().toString();
    }

    @Override
    public void setAutofillHints(String... autofillHints) {
        editText.setAutofillHints(autofillHints);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner EditText changes; super is not called, so the container's own enabled
        // state stays as it was.
        editText.setEnabled(enabled);
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Cursor visibility follows focusability; a non-focusable field loses its background
        // entirely, and turning focus back on restores the normal border.
        editText.setFocusable(focusable);
        editText.setCursorVisible(focusable);
        if (!focusable) {
            editText.setBackground(null);
        } else {
            editText.setBackground(createFocusedBackground());
        }

    }

    public void setHint(int hintId) {
        editText.setHint(hintId);
    }

    public void setInputType(int commonPasswordInputType) {
        editText.setInputType(commonPasswordInputType);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every existing input filter with a single length filter, so any filters set
        // before are dropped.
        InputFilter[] inputFilter = {
                new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(inputFilter);
    }

    public void setMaxLines(int maxLines) {
        editText.setMaxLines(maxLines);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // The listener is attached to the inner EditText, so the View it receives is that
        // EditText, not this container.
        editText.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setRequiredState(RequiredState requiredState) {
        // NONE hides the label and pulls the title to the start edge; REQUIRED and ANY set text,
        // fill and colour but do not touch visibility, so they do not bring back a label hidden by
        // NONE.
        switch (requiredState) {
            case NONE:
                requiredMark.setVisibility(GONE);
                ((MarginLayoutParams) titleView.getLayoutParams())
                        .setMarginStart(0);
                break;
            case REQUIRED:
                requiredMark.setText(R.string.label_required);
                requiredMark.setBackground(createRequiredBackground());
                // From API 23 the theme-aware getColor overload is used; older versions fall back
                // to the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requiredMark.setTextColor(getResources().getColor(R.color.label_required_text, getContext().getTheme()));
                } else {
                    requiredMark.setTextColor(getResources().getColor(R.color.label_required_text));
                }
                break;
            case ANY:
                requiredMark.setText(R.string.label_optional);
                requiredMark.setBackground(createDefaultBackground());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requiredMark.setTextColor(getResources().getColor(R.color.label_optional_text, getContext().getTheme()));
                } else {
                    requiredMark.setTextColor(getResources().getColor(R.color.label_optional_text));
                }
                break;
        }
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setTextColor(ColorStateList textColor) {
        editText.setTextColor(textColor);
    }

    public void setTitle(int titleId) {
        this.titleView.setText(titleId);
        // The empty-field message embeds the title, so it is rebuilt whenever the title changes.
        updateErrorMessage();
    }

    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
        updateErrorMessage();
    }

    public void setTitleVisible(boolean isVisible) {
        if (isVisible) {
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setVisibility(GONE);
        }
    }

    public void settingError(boolean error) {
        // Uses the invalid-value suffix instead of the empty one and writes the text in both
        // branches, overwriting the message set by the emptiness checks.
        errorText.setText(titleView.getText().toString() + getContext().getString(R.string.error_invalid_suffix));
        if (error) {
            editText.setBackground(createErrorBackground());
            errorIcon.setVisibility(VISIBLE);
            errorText.setVisibility(VISIBLE);
        } else {
            editText.setBackground(createFocusedBackground());
            errorIcon.setVisibility(GONE);
            errorText.setVisibility(GONE);
        }
    }

    public void settingErrorBorder(boolean error) {
        // true selects the normal border and false the red one.
        if (error) {
            editText.setBackground(createFocusedBackground());
        } else {
            editText.setBackground(createErrorBackground());
        }
    }


    public enum RequiredState {
        NONE,
        REQUIRED,
        ANY,
    }

    public void setHint(CharSequence hint) {
        this.editText.setHint(hint);
    }

    private void updateErrorMessage() {
        // The message is the title text followed by the empty-field suffix.
        errorText.setText(titleView.getText().toString()
                + getContext().getString(R.string.error_empty_suffix));
    }

}
