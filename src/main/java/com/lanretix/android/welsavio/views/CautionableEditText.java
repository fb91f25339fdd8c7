/*
 * Wraps an edit text and a caption view, bound through EditTextBinding once inflation finishes, to
 * show an optional caution caption with a clickable link and to report the entered text to one
 * callback. Most setters do nothing until onFinishInflate has bound the views. The exception is
 * setText, which parks its value in pendingText, and onFinishInflate applies it at bind time. The
 * callback fires when the inner edit text loses focus, through the listener installed in
 * onFinishInflate, or when notifyTextChanged is called directly.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.EditTextBinding;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.commons.StringUtils;

import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.R;

public class CautionableEditText extends LinearLayout {
    /**
     * Null until onFinishInflate binds the child views, so each public method checks it before
     * touching them.
     */
    EditTextBinding binding = null;
    private TextChangeCallback callback;

    public interface TextChangeCallback {
        void onTextChanged(String text);
    }

    public CautionableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only focus loss notifies, so the callback receives the text once the user leaves the field
     * rather than on every keystroke.
     */
    private void handleFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            notifyTextChanged();
        }
    }

    /**
     * An empty caption restores the normal background and hides the caption. Otherwise the caution
     * background is shown, and when a link text is given, its first occurrence inside the caption
     * becomes a blue clickable span.
     */
    public void setCaution(String caption, String link, String linkUrl) {
        if (binding == null) {
            return;
        }
        if (StringUtils.isEmpty(caption)) {
            binding.editText.setBackgroundResource(R.drawable.edit_text_background);
            binding.captionText.setVisibility(GONE);
        } else {
            binding.editText.setBackgroundResource(R.drawable.edit_text_background_caution);
            binding.captionText.setVisibility(VISIBLE);

            if (StringUtils.isNotEmpty(link)) {

                Spannable spannableTermsText = Spannable.Factory.getInstance().newSpannable(caption);
                // Example: caption "Read the terms here" with link "terms" gives start 9, so the
                // span covers characters 9 to 14.
                int start = caption.indexOf(link);
                spannableTermsText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens linkUrl with the view's own context when the span is tapped.
                        StorageUtils.openCustomTab(getContext(), linkUrl);
                    }
                }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableTermsText.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + link.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                binding.captionText.setText(spannableTermsText);
                // A ClickableSpan only receives taps through LinkMovementMethod; the plain branch
                // resets it to null so a caption that previously had a link stops handling clicks.
                binding.captionText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                binding.captionText.setText(caption);
                binding.captionText.setMovementMethod(null);
            }
        }
    }

    /**
     * Lets callers push the current text without a focus change; it does nothing before binding or
     * while no callback is set.
     */
    public void notifyTextChanged() {
        if (callback != null && binding != null) {
            callback.onTextChanged(binding.editText.getText().toString());
        }
    }

    /**
     * Returns null before inflation, even if setText has already buffered a pending value.
     */
    public String getText() {
        Editable editable = binding == null ? null : binding.editText.getText();

        return (editable != null) ? editable.toString() : null;
    }

    public int getTextLength() {
        return binding == null ? 0 : binding.editText.getText().length();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        binding = EditTextBinding.bind(this);

        // A null or empty pending value is skipped, leaving the edit text as inflated.
        if (StringUtils.isNotEmpty(pendingText)) {
            binding.editText.setText(pendingText);
            pendingText = null;
        }

        // This listener drives the callback; the setOnFocusChangeListener override below replaces
        // it on the inner edit text.
        binding.editText.setOnFocusChangeListener((v, hasFocus) -> handleFocusChange(v, hasFocus));
    }

    public void setCallback(TextChangeCallback callback) {
        this.callback = callback;
    }

    public void setEditEnable(boolean enabled) {
        if (binding != null) {
            binding.editText.setEnabled(enabled);
        }
    }

    public void setInputType(int input) {
        if (binding != null) {
            binding.editText.setInputType(input);
        }
    }

    /**
     * Routes the listener to the inner edit text, replacing the focus-loss notification; before
     * binding the call is dropped rather than passed to the layout.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        if (binding != null) {
            binding.editText.setOnFocusChangeListener(l);
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        if (binding != null) {
            binding.editText.setOnKeyListener(l);
        }
    }

    // Text set before inflation finishes; applied in onFinishInflate
    private String pendingText;

    /**
     * Before inflation the value is buffered, and a later call overwrites the buffered one;
     * afterwards it goes straight to the edit text.
     */
    public void setText(String text) {
        if (binding == null) {
            pendingText = text;
        } else {
            binding.editText.setText(text);
        }
    }

    public CautionableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
