/*
 * CVPBFontTextView that also holds a BackupTarget, which callers set and read; the view itself
 * never uses it.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.preferences.BackupTarget;

public class CVPBFontTextViewImpl extends CVPBFontTextView {

    public CVPBFontTextViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CVPBFontTextViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Null until setTarget is called.
     */
    private BackupTarget target;

    public BackupTarget getTarget() {
        return target;
    }

    public void setTarget(BackupTarget id) {
        this.target = id;
    }
}
